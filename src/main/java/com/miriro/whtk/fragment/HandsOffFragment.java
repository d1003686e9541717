/*
 * Shows the user's hand offs as a list grouped by date, lets the user accept or decline one, and
 * opens a detail screen for a tapped row. A fetch starts in onCreateView and on every later
 * resume. It goes to the server when a network connection exists, otherwise through a
 * cached-response task, and both answers reach httpResponse under the same list request code.
 * Parsed results are merged into History_handOffHash, keyed by date string, then setHandsOffList
 * sorts the dates, puts a header row before each date's items and gives the flat list to the
 * adapter. Accept and decline pass from onClick, which stores the row's id and type in fields,
 * through a confirmation dialog to a POST whose success triggers a full reload.
 */
package com.miriro.whtk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.HandoffListViewAdapter;
import com.miriro.whtk.beans.ForgotPasswordDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customfonts.GothamRegularTextView;
import com.miriro.whtk.listener.HTTPCacheResponseUpdator;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ForgotpasswordParser;
import com.miriro.whtk.parser.HandoffAcceptDeclineParser;
import com.miriro.whtk.parser.HandoffListParser;
import com.miriro.whtk.task.HTTPCachedResponseTask;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.ReadBadgeCountManager;
import com.miriro.whtk.util.SortDateHandsOff;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * Silences raw-type warnings for the HashMap<String, ArrayList> fields that hold parsed hand offs.
 */
@SuppressWarnings("rawtypes")
public class HandsOffFragment extends Fragment implements HTTPResponseUpdator,View.OnClickListener,HTTPCacheResponseUpdator {

    public GothamRegularTextView txtDateHeader;
    public ListView mHandoffListview;
    /**
     * Static, so every instance shares it; each onCreateView overwrites it with the current
     * activity, and the dialogs, toasts and badge manager use it.
     */
    private static Context context;

    private URLFactory mUrlFactory;
    private PostRequestParam mPostRequestParam = null;
    private WHTKUtility mWHTKUtility;
    private Preference mPreference;

    /**
     * Rebuilt on every setHandsOffList call from History_handOffHash, with keys parsed into Date
     * so the comparator can order the groups.
     */
    private Map<Date, ArrayList<HandOffDeatailBean>> mHandoffTableDateWise;
    /**
     * Flat rows for the adapter: one header bean per date followed by that date's hand offs.
     */
    private ArrayList<HandOffDeatailBean> handOffDeatailList;
    /**
     * Only ever reset to 0 here, whenever the list is hidden.
     */
    private int mLastVisibleElement;

    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filled by onClick from the tapped row and read later by acceptHandoffTask and
     * declineHandoffTask once the user confirms.
     */
    String detail_view="",handoff_id="",handoff_type="";

    /**
     * Result of the latest parse only; replaced on every list response.
     */
    HashMap<String,ArrayList> handOffHash = new HashMap<>();
    /**
     * All hand offs gathered since the last refresh, keyed by the parser's date string;
     * refreshHANDOFFList and refreshContentOnSwipe empty it before each fetch.
     */
    HashMap<String,ArrayList> History_handOffHash = new HashMap<>();

    /**
     * Request codes let httpResponse tell the answers apart; the executor hands the code back with
     * the response.
     */
    private final int HTTP_REQ_FETCH_HANDOFF_LIST = 1;
    public final int HTTP_REQ_HANDOFF_ACCEPT = 3;
    public final int HTTP_REQ_HANDOFF_DECLINE = 4;
    private final int HTTP_REQ_RESETBADGE = 5;

    private int todo_prev_count = 0;
    private int todo_fetch_count  = 1000;
    /**
     * Used only by the cached task; httpCachedResponse turns it back into
     * HTTP_REQ_FETCH_HANDOFF_LIST.
     */
    private static final int HTTP_REQ_FETCHANDOFF_CACHELIST = 6;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Set in onCreateView so that the onResume which follows does not start a second fetch.
     */
    private boolean onCreateRunned = false;
    private ViewGroup contenView = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                    @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState) {

        contenView = (ViewGroup) inflater.inflate(R.layout.fragment_handsoff,
                        container, false);
        // Must be assigned before Preference is built and before any dialog or toast uses the
        // shared context.
        context  = getActivity();
        mWHTKUtility = new WHTKUtility();

		mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(context);
        mUrlFactory = new URLFactory();

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .resetViewBeforeLoading(true)
                        .build();


        // Raised before the first fetch; onResume clears it on its first run.
        onCreateRunned = true;

        initUI(contenView);

        try {
            // When offline, the user sees the connection popup and the list is filled from the
            // cache instead of the server.
            if(!mWHTKUtility.haveNetworkConnection(getActivity())){
                mWHTKUtility.internetConnectionPopup(getActivity());
                getHandOffListFromCache();
            }else{

                // The badge reset and the list fetch run as separate asynchronous requests, so
                // their answers may reach httpResponse in either order.
                resetBadgeCountTask();
                refreshHANDOFFList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



		return contenView;
	}

    /**
     * Looks up the date header, list and swipe layout; these must exist before any response
     * arrives, since httpResponse and setHandsOffList touch them.
     */
    public void initUI(View contentView){
        txtDateHeader = (GothamRegularTextView) contentView.findViewById(R.id.txtDateHeader);
        mHandoffListview = (ListView) contentView.findViewById(R.id.handoff_list);

        /** Refresh layout created */
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);

        // the refresher's colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange,
                R.color.text_green_light,
                R.color.blue);

        mSwipeRefreshLayout.setRefreshing(false);

        // listener set
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before refreshing, because getHandOffListTask reads it to pick the
                // executor's flag and httpResponse reads it to stop the spinner.
                isPullDownRefreshOn = true;
                refreshContentOnSwipe();
            }
        });
    }

    /**
     * Asks for confirmation before accepting the selected hand off
     */
    private void showAcceptHandoffDialog() {

        // Both dialog buttons only act on YES; NO just closes the dialog and leaves handoff_id and
        // handoff_type as onClick set them.
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.handoff_title_dialog))
                .content(context.getString(R.string.handoff_accept_string))
                .positiveText("YES")
                .negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // Connectivity is checked again at confirm time; offline, only the popup
                        // shows and no request is sent.
                        if(!mWHTKUtility.haveNetworkConnection(context)){
                            mWHTKUtility.internetConnectionPopup(context);
                        }else{
                            // Acts on the handoff_id and handoff_type stored by the latest
                            // onClick, not on a value passed in.
                            acceptHandoffTask();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }

    /**
     * Same flow as the accept dialog, but with the decline text and declineHandoffTask.
     */
    private void showDeclineHandoffDialog() {

        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.handoff_title_dialog))
                .content(context.getString(R.string.handoff_decline_string))
                .positiveText("YES")
                .negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if(!mWHTKUtility.haveNetworkConnection(context)){
                            mWHTKUtility.internetConnectionPopup(context);
                        }else{
                            declineHandoffTask();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }

    /**
     * Sends the request to accept the selected hand off
     */
    private void acceptHandoffTask(){

        // Accept and decline build identical headers and parameters from handoff_id and
        // handoff_type; only the URL and request code differ, and the code decides which branch of
        // httpResponse handles the answer.
        String accessToken  = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getCancelHandoffParam(handoff_id,handoff_type);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_HANDOFF_ACCEPT, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getAccpetHandoffURL());
    }

    private void declineHandoffTask(){

        // Mirrors acceptHandoffTask; only the URL and the request code HTTP_REQ_HANDOFF_DECLINE
        // differ.
        String accessToken  = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getCancelHandoffParam(handoff_id,handoff_type);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_HANDOFF_DECLINE, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getDeclineHandoffURL());
    }


    /**
     * Resets the hand off badge count on the server
     */
    private void resetBadgeCountTask(){

        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID);
        // Asks the server to reset the badge for the "handoff" category only.
        List<NameValuePair> params = mPostRequestParam.getResetBadgeParam("handoff");

        // Its answer is handled in the HTTP_REQ_RESETBADGE branch, which fetches unread counts
        // after a success.
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_RESETBADGE, HttpTaskExecutor.POST,false);
        httpTaskExecutor.execute(mUrlFactory.getresetBadgeURL());

    }



    /**
     * Uses the same headers as getHandOffListTask but runs HTTPCachedResponseTask; its answer
     * comes back through httpCachedResponse so parsing and display are shared with the server
     * path.
     */
    public void getHandOffListFromCache() {
        String accessToken  = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        String timestamp = mPreference.getStringValue(getString(R.string.pref_HandoffList_Timestamp));
        // Only an empty stored string is replaced by the default timestamp; a null value is passed
        // on unchanged.
        if(timestamp != null && timestamp.length() <= 0){
            timestamp = "0000-00-00 00:00:00";
        }

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchAPPTListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID,timestamp);

        HTTPCachedResponseTask httpCachedResponseTask = new HTTPCachedResponseTask(this,HTTP_REQ_FETCHANDOFF_CACHELIST,tableHeader);
        httpCachedResponseTask.execute(mUrlFactory.getHandoffListURL_v2("read"));
    }

    //region Get handoff from server
    /**
     *  Fetches the hand off list from the server
     */
     public void getHandOffListTask(){

        String accessToken  = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        // The timestamp saved by setHandsOffList after the previous load goes into the request
        // headers.
        String  timestamp = mPreference.getStringValue(getString(R.string.pref_HandoffList_Timestamp));

        if(timestamp != null && timestamp.length() <= 0){
            timestamp = "0000-00-00 00:00:00";
        }

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchAPPTListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID,timestamp);

        mPostRequestParam.getHandoffListParam("");

        HttpTaskExecutor httpDownloadTask;

        // The only difference between the two branches is the boolean argument: false when the
        // swipe gesture started the fetch, true otherwise.
        if(isPullDownRefreshOn){
            httpDownloadTask = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_REQ_FETCH_HANDOFF_LIST, HttpTaskExecutor.GET,false,1);
        }else{
            httpDownloadTask = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_REQ_FETCH_HANDOFF_LIST, HttpTaskExecutor.GET,true,1);
        }
        httpDownloadTask.execute(mUrlFactory.getHandoffListURL_v2("read"));
    }

    //endregion


    @Override
    public void httpCachedResponse(String response, int requestCode) {
        // Forwards the cached answer under the server list code so one parsing path serves both
        // sources; any other code is ignored.
        switch (requestCode){
            case HTTP_REQ_FETCHANDOFF_CACHELIST:
                httpResponse(response,HTTP_REQ_FETCH_HANDOFF_LIST);
                break;
        }

    }

    @Override
    public void httpResponse(String response, int requestCode) {

        // Responses may arrive after the fragment is detached; getString and the views would fail
        // then, so such answers are dropped.
        if(isAdded()) {
            switch (requestCode) {
                case HTTP_REQ_FETCH_HANDOFF_LIST:
                    // Stops the swipe spinner and clears both refresh flags before parsing, so
                    // they are reset even when the response is empty.
                    if (isPullDownRefreshOn) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        isPullDownRefreshOn = false;
                    }

                    if (isPullUpRefreshOn) {
                        isPullUpRefreshOn = false;
                    }

                    // An empty, non-null response resets the stored timestamp to the default; a
                    // null response skips this step.
                    if (response != null && (response.equalsIgnoreCase("") || response.length() == 0)) {
                        mPreference.savePreferences(getString(R.string.pref_HandoffList_Timestamp), "0000-00-00 00:00:00");
                    }

                    HandoffListParser handoffListParser = new HandoffListParser();
                    handOffHash = handoffListParser.getHandoffList(response);

                    // A null or empty parse leaves History_handOffHash as it is, but
                    // setHandsOffList still runs and hides the list if nothing is held.
                    if (handOffHash != null && handOffHash.size() > 0) {

                        Set<String> keys = handOffHash.keySet();

                        for (String dateKey : keys) {
                            // Merges by date key: if K already holds [a, b] and the new response
                            // brings K with [c], K becomes [a, b, c]. Nothing is deduplicated, so
                            // a bean received twice appears twice.
                            if (History_handOffHash.containsKey(dateKey)) {

                                ArrayList<HandOffDeatailBean> listAPP = History_handOffHash.get(dateKey);
                                ArrayList<HandOffDeatailBean> newList = handOffHash.get(dateKey);

                                if (listAPP != null && newList != null && newList.size() > 0) {
                                    Iterator<HandOffDeatailBean> appointDescriptionBeanItr = newList.iterator();
                                    HandOffDeatailBean appBean;
                                    while (appointDescriptionBeanItr.hasNext()) {
                                        appBean = appointDescriptionBeanItr.next();
                                        listAPP.add(appBean);
                                    }

                                    // listAPP was changed in place, so this stores the same list
                                    // object again.
                                    History_handOffHash.put(dateKey, listAPP);
                                }

                            } else {

                                // A new date key stores the parser's list object itself.
                                History_handOffHash.put(dateKey, handOffHash.get(dateKey));
                            }
                        }
                    }

                    setHandsOffList();
                    break;

                case HTTP_REQ_HANDOFF_ACCEPT:
                    HandoffAcceptDeclineParser acceptHandoff = new HandoffAcceptDeclineParser();
                    SignUpBean responseBean = new SignUpBean();
                    // On success the list is cleared and fetched again so the accepted hand off
                    // shows its new state; either way the server's message is shown.
                    responseBean = acceptHandoff.parseChildResponse(response);

                    if (responseBean.success == 1) {
                        refreshHANDOFFList();
                        Toast.makeText(context, responseBean.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, responseBean.message, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case HTTP_REQ_HANDOFF_DECLINE:
                    HandoffAcceptDeclineParser declineHandoff = new HandoffAcceptDeclineParser();
                    SignUpBean declineResponseBean = new SignUpBean();
                    // Same handling as accept: success reloads the list, and the server message is
                    // shown in both cases.
                    declineResponseBean = declineHandoff.parseChildResponse(response);

                    if (declineResponseBean.success == 1) {
                        refreshHANDOFFList();
                        Toast.makeText(context, declineResponseBean.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, declineResponseBean.message, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case HTTP_REQ_RESETBADGE:
                    ForgotPasswordDetailBean forgotPasswordDetailBean = new ForgotPasswordDetailBean();
                    ForgotpasswordParser forgotpasswordParser = new ForgotpasswordParser();
                    // The badge answer is read with the forgot-password parser; only its success
                    // field is used, and success leads to a fresh unread-count request.
                    forgotPasswordDetailBean = forgotpasswordParser.parseForgotResponse(response);
                    if (forgotPasswordDetailBean.success == 1) {
                        getReadBadgeCountTask();
                    }
                    break;
            }
        }

    }



    private void setHandsOffList() {

        // The list is only built when at least one date key is held; otherwise the list view and
        // date header are hidden.
        if(History_handOffHash != null && History_handOffHash.size() != 0) {

            // A fresh TreeMap ordered by SortDateHandsOff fixes the order of the date groups; the
            // order of items inside a group is left as merged.
            mHandoffTableDateWise = new TreeMap<>(new SortDateHandsOff());
            copyAppointBeanDateWise();

            Iterator<HandOffDeatailBean> todoTableDescDateWiseIterator;
            ArrayList<HandOffDeatailBean> listBeanDateWise;
            handOffDeatailList = new ArrayList<>();
            HandOffDeatailBean handOffDeatailBean;
            Set<Date> keys = mHandoffTableDateWise.keySet();

            for (Date date : keys) {

                listBeanDateWise = mHandoffTableDateWise.get(date);

                if (listBeanDateWise != null && listBeanDateWise.size() > 0) {

                    // Restarts at 0 for each date, so one header row is inserted before the first
                    // item of every group.
                    int index = 0;

                    todoTableDescDateWiseIterator = listBeanDateWise.iterator();

                    while (todoTableDescDateWiseIterator.hasNext()) {
                        handOffDeatailBean = todoTableDescDateWiseIterator.next();
                        // Example: groups with [a, b] and [c] give rows H1, a, b, H2, c, where
                        // each header copies dtCreated_only from its group's first item.
                        if (index == 0) {
                            HandOffDeatailBean dateHeaderBean = new HandOffDeatailBean();
                            dateHeaderBean.headerdate = handOffDeatailBean.dtCreated_only;
                            dateHeaderBean.isDateHeader = true;
                            handOffDeatailList.add(dateHeaderBean);
                        }
                        handOffDeatailList.add(handOffDeatailBean);
                        index++;
                    }
                }

            }

            // Row 0 is always a date header, so index 1 is the first real hand off in sort order.
            if(handOffDeatailList != null && handOffDeatailList.size() != 1){


                // The catch covers get(1) failing when the list holds fewer than two rows.
                try {
                    mPreference.savePreferences(getString(R.string.pref_HandoffList_Timestamp), handOffDeatailList.get(1).mTimeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandoffListview.setVisibility(View.VISIBLE);
                txtDateHeader.setVisibility(View.VISIBLE);

                HandoffListViewAdapter adapter = new HandoffListViewAdapter(this,handOffDeatailList);
                mHandoffListview.setAdapter(adapter);
                // Uses the index and top fields, not the loop's local index; both start at 0 and
                // nothing in this class changes them, so the list opens at its first row.
                mHandoffListview.setSelectionFromTop(index, top);
                // The adapter also receives the list's scroll events.
                mHandoffListview.setOnScrollListener(adapter);

            }else{
                mHandoffListview.setVisibility(View.GONE);
                txtDateHeader.setVisibility(View.GONE);
                mLastVisibleElement = 0;
            }

        }else{
            mHandoffListview.setVisibility(View.GONE);
            txtDateHeader.setVisibility(View.GONE);
            mLastVisibleElement = 0;
        }
    }

    /**
     * Turns each date-string key into a Date with TimeUtil; keys that the comparator treats as
     * equal share one TreeMap entry, and the later key's list replaces the earlier one.
     */
    private void copyAppointBeanDateWise() {
        TimeUtil timeUtil = new TimeUtil();
        String strDate;
        Date date;
        Set<String> keys = History_handOffHash.keySet();

        for (String key : keys) {
            strDate = key;
            date = timeUtil.convertInDateObject(strDate);
            mHandoffTableDateWise.put(date, History_handOffHash
                            .get(strDate));
        }
    }

    /**
     * Header rows are ignored. "sender" rows open the outgoing detail screen and "recepient" rows
     * the incoming one; any other value does nothing, and a null detail_view throws.
     */
    public void editChild(HandOffDeatailBean handOffDeatailBean) {
        if (!handOffDeatailBean.isDateHeader){
            if(handOffDeatailBean.detail_view.equalsIgnoreCase("sender")){
                Intent intent = new Intent(context, HandOffOutgoingDetailActivity.class);
                // The bean is passed through the DataSource singleton, not the Intent, and is set
                // before the activity starts.
                DataSource.getInstance().setHandOffDeatailBean(handOffDeatailBean);
                startActivity(intent);
            }else if(handOffDeatailBean.detail_view.equalsIgnoreCase("recepient")){
                Intent intent = new Intent(context, HandOffIncomingDetailActivity.class);
                DataSource.getInstance().setHandOffDeatailBean(handOffDeatailBean);
                startActivity(intent);
            }
        }
    }

    public void swipeDownRefresh(int position) {

    }

    /**
     * Scroll position passed to setSelectionFromTop in setHandsOffList.
     */
    int index = 0;
    int top =0;

    /**
     * Clears the loaded hand offs and reloads them from the server, or from the cache when offline
     */
    public void refreshHANDOFFList(){
        // Both maps are emptied first so the coming response replaces the list rather than being
        // appended to stale groups.
        History_handOffHash = new HashMap<>();
        handOffHash = new HashMap<>();
        if(!mWHTKUtility.haveNetworkConnection(getActivity())){
            mWHTKUtility.internetConnectionPopup(getActivity());
            getHandOffListFromCache();
        }else {
            getHandOffListTask();
        }
    }

    /**
     * Pull-down is raised by the swipe listener and cleared in httpResponse; pull-up is only ever
     * cleared here.
     */
    public boolean isPullDownRefreshOn = false;
    public boolean isPullUpRefreshOn = false;

    /**
     * Same steps as refreshHANDOFFList; it is called by the swipe listener after
     * isPullDownRefreshOn has been raised.
     */
    public void refreshContentOnSwipe(){

        History_handOffHash = new HashMap<>();
        handOffHash = new HashMap<>();

        if(!mWHTKUtility.haveNetworkConnection(getActivity())){
            mWHTKUtility.internetConnectionPopup(getActivity());
            getHandOffListFromCache();
        }else {
            getHandOffListTask();
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreateView only clears the flag, since onCreateView has already
        // fetched; every later resume, such as returning from a detail screen, reloads the list.
        if (!onCreateRunned) {
            refreshHANDOFFList();
        }else{
            onCreateRunned = false;
        }
    }



    @Override
    public void onClick(View v) {
        // Both buttons carry their row's bean as the view tag; a tag of another type would throw
        // ClassCastException.
        switch (v.getId()) {

            case R.id.handsoff_handsoff:
                HandOffDeatailBean handOffDeatailBean = new HandOffDeatailBean();
                handOffDeatailBean = (HandOffDeatailBean) v.getTag();

                detail_view = handOffDeatailBean.detail_view;
                handoff_id = handOffDeatailBean.handoff_id;
                // Stored for the task that runs after the user confirms in the dialog.
                handoff_type = handOffDeatailBean.type;

                showAcceptHandoffDialog();
                break;

            case R.id.delete_hands_off:
                HandOffDeatailBean handOffDeatailbean = new HandOffDeatailBean();
                handOffDeatailbean = (HandOffDeatailBean) v.getTag();

                detail_view = handOffDeatailbean.detail_view;
                handoff_id = handOffDeatailbean.handoff_id;
                handoff_type = handOffDeatailbean.type;
                showDeclineHandoffDialog();
                break;

            default:
                break;

        }
    }

    /**
     * Fetches the unread badge counts
     */
    private void getReadBadgeCountTask(){

        // Hands the unread-count request to ReadBadgeCountManager, which runs with the shared
        // context.
        ReadBadgeCountManager readBadgeCountManager = new ReadBadgeCountManager(context);
        readBadgeCountManager.getUnreadCountTask();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
