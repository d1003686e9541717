/*
 * Shows the signed-in user's appointments as a list grouped by date, loaded from the
 * appointment-list endpoint or, when offline, from a cached response of the same URL, and lets the
 * user open, hand off or delete entries. onCreateView reads stored preferences, starts the badge
 * reset and list fetch, then inflates the views, and every server reply returns through
 * httpResponse, which picks a branch by request code. List replies are parsed, merged into
 * mAppointmentHistoryTable, then setAPPTList sorts the date groups through a TreeMap and flattens
 * them into header rows and appointment rows for the adapter. The onCreateRunned flag makes the
 * first onResume after onCreateView skip a second fetch, while later resumes, swipes and
 * notifications replace the history table before refetching.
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
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.AppointmentListViewAdapter;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.AppointmentMainBean;
import com.miriro.whtk.beans.ForgotPasswordDetailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customfonts.GothamRegularTextView;
import com.miriro.whtk.customviews.Appointment_Dialog;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.interfaces.ApptListInterface;
import com.miriro.whtk.listener.HTTPCacheResponseUpdator;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.AppointmentParser;
import com.miriro.whtk.parser.ForgotpasswordParser;
import com.miriro.whtk.task.HTTPCachedResponseTask;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.ReadBadgeCountManager;
import com.miriro.whtk.util.SortDate;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class AppointmentFragment extends Fragment implements HTTPResponseUpdator, View.OnClickListener,
		ApptListInterface, HTTPCacheResponseUpdator {
	/**
	 * Request codes handed to each task and echoed back to httpResponse or httpCachedResponse; the
	 * cached-list code 4 is forwarded to the code 1 branch so both sources share one parsing path.
	 */
	private final int HTTP_REQ_FETCHAPPTLIST = 1;
	private final int HTTP_REQ_FETCHAPPT_CACHELIST = 4;
	private final int HTTP_REQ_DELETE_APPOINTMENT = 2;
	private final int HTTP_REQ_RESETBADGE = 3;
	Context context;
	private WHTKUtility mWHTKUtility;
	public ListView mAppointmentListview;
	private URLFactory mUrlFactory;
	private PostRequestParam mPostRequestParam = null;
	/**
	 * Date-keyed map from the latest parsed list response; replaced on every list reply and merged
	 * into the history table.
	 */
	private HashMap<String, ArrayList> mAppointmentTable;
	private Preference mPreference;
	/**
	 * Set at the end of onCreateView setup and cleared by the next onResume, so that resume does
	 * not repeat the fetch onCreateView already started.
	 */
	private boolean onCreateRunned = false;
	private LinearLayout mLayout_Fab;
	private FloatingActionButton mRightLowerButton;
	private int mLastVisibleElement;
	/**
	 * Beans held while a delete or hand-off dialog is open, taken from the tapped view's tag.
	 */
	private AppointmentDetailBean mAppointmentDetailBeanToBeDeleted;
	private AppointmentDetailBean mAppointmentDetailBeanToBeHandoff;
	private AppointmentMainBean apptMainList;
	/**
	 * Id given to the floating add button; onClick compares view ids against this value, 1.
	 */
	private final int BUTTON_ACTION_ID = 1;
	private ArrayList<AppointmentDetailBean> appointmentDetailBeanList;
	/**
	 * Accumulated appointments keyed by the server's date string; the only source setAPPTList
	 * builds rows from.
	 */
	private HashMap<String, ArrayList> mAppointmentHistoryTable;
	/**
	 * The same lists keyed by parsed Date and ordered by the SortDate comparator, rebuilt on each
	 * setAPPTList call.
	 */
	private Map<Date, ArrayList<AppointmentDetailBean>> mAppointmentTableDateWise;

	private ImageView fabIconNew = null;
	public GothamRegularTextView txtDateHeader;
	/**
	 * Scroll position passed to setSelectionFromTop after each list rebuild, then reset to 0 and
	 * 0.
	 */
	int index = 0;
	int top = 0;

	/**
	 * Paging values passed as strings, "0" and "1000" with these defaults, to
	 * getAppointmentListParam.
	 */
	int appt_fetch_count = 1000;
	int appt_prev_count = 0;

	public SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set by the swipe listener; the list-response branch stops the spinner and clears it, and
	 * while true the fetch task is built with its seventh argument false.
	 */
	public boolean isPullDownRefreshOn = false;
	public boolean isPullUpRefreshOn = false;
	/**
	 * True only when the stored user type equals "Primary", ignoring case; gates the add button
	 * and deletion.
	 */
	private boolean isUserPrimary;

	ViewGroup contentView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		context = getActivity();
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(getActivity());
		mUrlFactory = new URLFactory();

		// Any other stored user type leaves isUserPrimary false, hiding the floating menu and
		// blocking deletes.
		if (mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary")) {
			isUserPrimary = true;
		}
		onCreateRunned = true;

		// Created before any request so the merge in the list branch always has a map to add to.
		mAppointmentHistoryTable = new HashMap<String, ArrayList>();

		// Offline: show the connection popup and replay the cached list response; online: reset
		// the appointment badge and fetch the list from the server.
		if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
			mWHTKUtility.internetConnectionPopup(getActivity());
			fetchAllApptListFromCache();
		} else {
			resetBadgeCountTask();
			fetchAllAppointmentTask();
		}


		// initUI must run before a list reply is handled, because setAPPTList and the spinner
		// reset use the views it looks up.
		contentView = (ViewGroup) inflater.inflate(R.layout.fragment_appt1, container, false);
		initUI(contentView);
		if (isUserPrimary) {
			setCircularMenu();
		}
		return contentView;
	}

	/**
	 * Finds the header, list, floating-button container and swipe layout; a swipe sets
	 * isPullDownRefreshOn before refreshing, so the list reply knows to stop the spinner.
	 */
	private void initUI(View contentView) {
		txtDateHeader = (GothamRegularTextView) contentView.findViewById(R.id.txtDateHeader);
		mAppointmentListview = (ListView) contentView.findViewById(R.id.scroll_appt_list);
		mLayout_Fab = (LinearLayout) contentView.findViewById(R.id.layout_Fab);
		mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.text_green_light, R.color.blue);
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isPullDownRefreshOn = true;
				refreshContentOnSwipe();
			}
		});
	}

	/**
	 * Builds the same headers as the network fetch and runs HTTPCachedResponseTask on the same URL
	 * with code 4; its result arrives through httpCachedResponse.
	 */
	public void fetchAllApptListFromCache() {

		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));

		String timestamp = mPreference.getStringValue(getString(R.string.pref_apptList_Timestamp));
		// An empty stored timestamp is replaced by the all-zero date-time before the header is
		// built; a null one passes through unchanged.
		if (timestamp != null && timestamp.length() <= 0) {
			timestamp = "0000-00-00 00:00:00";
		}

		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchAPPTListHeader(mPreference
				.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID, timestamp);

		HTTPCachedResponseTask httpCachedResponseTask = new HTTPCachedResponseTask(this, HTTP_REQ_FETCHAPPT_CACHELIST,
				tableHeader);
		httpCachedResponseTask.execute(mUrlFactory.getAppointmentListURL_v1());
	}

	/**
	 * GET request for the list, answered through httpResponse with HTTP_REQ_FETCHAPPTLIST.
	 */
	public void fetchAllAppointmentTask() {

		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));

		String timestamp = mPreference.getStringValue(getString(R.string.pref_apptList_Timestamp));
		if (timestamp != null && timestamp.length() <= 0) {
			timestamp = "0000-00-00 00:00:00";
		}

		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchAPPTListHeader(mPreference
				.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID, timestamp);

		// With the default fields this builds paging values "0" and "1000".
		mPostRequestParam.getAppointmentListParam(appt_prev_count + "", appt_fetch_count + "");

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_REQ_FETCHAPPTLIST,
				HttpTaskExecutor.GET, isPullDownRefreshOn ? false : true, 1);
		httpTaskExecutor.execute(mUrlFactory.getAppointmentListURL_v1());
	}

	/**
	 * POSTs the "appointment" badge-reset parameter using the child-list header, which carries no
	 * timestamp; a success reply triggers the unread-count fetch.
	 */
	private void resetBadgeCountTask() {

		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));

		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);

		List<NameValuePair> params = mPostRequestParam.getResetBadgeParam("appointment");

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_RESETBADGE,
				HttpTaskExecutor.POST, false);
		httpTaskExecutor.execute(mUrlFactory.getresetBadgeURL());
	}

	/**
	 * Maps the cached-list code onto the network list code so both share the parsing and merge
	 * branch; other codes are ignored.
	 */
	@Override
	public void httpCachedResponse(String response, int requestCode) {
		switch (requestCode) {
		case HTTP_REQ_FETCHAPPT_CACHELIST:
			httpResponse(response, HTTP_REQ_FETCHAPPTLIST);
			break;
		}
	}

	@Override
	public void httpResponse(String response, int requestCode) {

		// Returns when the fragment is no longer attached, since every branch uses getString, the
		// context or the views.
		if (!isAdded()) {
			return;
		}

		AddChildParser deleteAppointment;
		SignUpBean bean;

		switch (requestCode) {

		case HTTP_REQ_FETCHAPPTLIST:

			if (isPullDownRefreshOn) {
				mSwipeRefreshLayout.setRefreshing(false);
				isPullDownRefreshOn = false;
			}

			// An empty reply stores the all-zero timestamp, so the next request header carries
			// that value.
			if (response != null && (response.equalsIgnoreCase("") || response.length() == 0)) {
				mPreference.savePreferences(getString(R.string.pref_apptList_Timestamp), "0000-00-00 00:00:00");
			}

			apptMainList = new AppointmentMainBean();
			AppointmentParser appointmentParser = new AppointmentParser();
			apptMainList = appointmentParser.AppointmentSDetailResponse(response);
			mAppointmentTable = new LinkedHashMap<String, ArrayList>();
			mAppointmentTable = apptMainList.apptnDateAppListHashMap;

			// Iterates the map just parsed; the field set above holds the same map.
			LinkedHashMap<String, ArrayList> mAppointmentTable = apptMainList.apptnDateAppListHashMap;
			if (mAppointmentTable != null && mAppointmentTable.size() > 0) {
				Set<String> keys = mAppointmentTable.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					String dateKey = iterator.next();

					// Merges into the history table: beans for a date already present are appended
					// to its list, and new dates take the parsed list itself. Appends are not
					// checked for duplicates, so every refresh path replaces the history table
					// before fetching.
					if (mAppointmentHistoryTable.containsKey(dateKey)) {
						ArrayList<AppointmentDetailBean> listAPP = mAppointmentHistoryTable.get(dateKey);
						ArrayList<AppointmentDetailBean> newList = mAppointmentTable.get(dateKey);
						// A date is extended only when both lists exist and the new one is
						// non-empty; otherwise the stored entry is left as it was.
						if (listAPP != null && newList != null && newList.size() > 0) {
							for (AppointmentDetailBean appBean : newList) {
								listAPP.add(appBean);
							}
							mAppointmentHistoryTable.put(dateKey, listAPP);
						}
					} else {
						mAppointmentHistoryTable.put(dateKey, mAppointmentTable.get(dateKey));
					}
				}
			}
			// The list is rebuilt from the whole history table after each reply, not just from the
			// new data.
			setAPPTList();
			break;

		// On success==1 the list is reloaded through onResume, local notifications are refetched
		// and a toast confirms; otherwise the server's message is shown.
		case HTTP_REQ_DELETE_APPOINTMENT:
			deleteAppointment = new AddChildParser();
			bean = new SignUpBean();
			bean = deleteAppointment.parseChildResponse(response);
			if (bean.success == 1) {
				deteteAPPT();
				getLocalNotificationTask();
				Toast.makeText(context, "Appointment Deleted Successfully", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, bean.message, Toast.LENGTH_SHORT).show();
			}
			break;

		case HTTP_REQ_RESETBADGE:

			ForgotPasswordDetailBean forgotPasswordDetailBean = new ForgotPasswordDetailBean();
			ForgotpasswordParser forgotpasswordParser = new ForgotpasswordParser();
			forgotPasswordDetailBean = forgotpasswordParser.parseForgotResponse(response);

			if (forgotPasswordDetailBean.success == 1) {
				getReadBadgeCountTask();
			}
			break;
		}
	}

	/**
	 * Flattens the history into adapter rows: for history {"d1": [a, b], "d2": [c]} in SortDate
	 * order d1 then d2, the rows are [header(d1), a, b, header(d2), c], each header taking
	 * only_date from its group's first bean.
	 */
	private void setAPPTList() {

		// No dates at all hides both the list and the sticky date header.
		if (mAppointmentHistoryTable == null || mAppointmentHistoryTable.size() == 0) {
			mAppointmentListview.setVisibility(View.GONE);
			txtDateHeader.setVisibility(View.GONE);
			mLastVisibleElement = 0;
			return;
		}

		// The TreeMap with SortDate fixes the group order, which the HashMap history table does
		// not keep.
		mAppointmentTableDateWise = new TreeMap<Date, ArrayList<AppointmentDetailBean>>(new SortDate());
		copyAppointBeanDateWise();

		appointmentDetailBeanList = new ArrayList<AppointmentDetailBean>();
		Set<Date> keys = mAppointmentTableDateWise.keySet();
		Iterator<Date> iterator = keys.iterator();
		while (iterator.hasNext()) {
			Date date = iterator.next();

			ArrayList<AppointmentDetailBean> listBeanDateWise = mAppointmentTableDateWise.get(date);

			if (listBeanDateWise != null && listBeanDateWise.size() > 0) {

				// Counts beans within one date group so a header row goes in front of each group's
				// first bean; empty or null groups add no rows.
				int index = 0;

				for (AppointmentDetailBean bean : listBeanDateWise) {
					if (index == 0) {
						AppointmentDetailBean dateHeaderBean = new AppointmentDetailBean();
						dateHeaderBean.headerdate = bean.only_date;
						dateHeaderBean.isDateHeader = true;
						appointmentDetailBeanList.add(dateHeaderBean);
					}
					appointmentDetailBeanList.add(bean);
					index++;
				}
			}
		}

		// Each non-empty group adds at least two rows, so this hides the list when no date has any
		// bean.
		if (appointmentDetailBeanList == null || appointmentDetailBeanList.size() <= 1) {
			mAppointmentListview.setVisibility(View.GONE);
			txtDateHeader.setVisibility(View.GONE);
			mLastVisibleElement = 0;
		} else {

			// save the timestamp of the first appointment for the next list refresh
			mPreference.savePreferences(getString(R.string.pref_apptList_Timestamp),
					appointmentDetailBeanList.get(1).mTimeStamp);

			mAppointmentListview.setVisibility(View.VISIBLE);
			txtDateHeader.setVisibility(View.VISIBLE);
			// The adapter gets this fragment for row callbacks and is also installed as the list's
			// scroll listener.
			AppointmentListViewAdapter adapter = new AppointmentListViewAdapter(this, appointmentDetailBeanList);
			mAppointmentListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Restores the saved scroll position and then resets it, so later rebuilds start at
			// the top unless index and top are set again.
			mAppointmentListview.setSelectionFromTop(index, top);
			index = 0;
			top = 0;
			mAppointmentListview.invalidate();
			mAppointmentListview.setOnScrollListener(adapter);
		}
	}

	/**
	 * Parses each date string through TimeUtil and stores its list under the resulting Date; keys
	 * that SortDate compares equal collapse into one entry, the later put winning.
	 */
	private void copyAppointBeanDateWise() {

		TimeUtil timeUtil = new TimeUtil();
		Set<String> keys = mAppointmentHistoryTable.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String strDate = iterator.next();

			Date date = timeUtil.convertInDateObject(strDate);
			mAppointmentTableDateWise.put(date, mAppointmentHistoryTable.get(strDate));
		}
	}

	/**
	 * Dispatches by view id: the floating button opens the add dialog, layout_info carries an
	 * Integer row position, and the hand-off and delete views carry the bean itself as their tag.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case BUTTON_ACTION_ID:
			showDialog();
			break;
		case R.id.layout_info:
			AppointmentDetailBean appointmentDetailBean = new AppointmentDetailBean();
			// The tag is a position in the flattened list, header rows included, and taps on
			// header rows do nothing.
			appointmentDetailBean = appointmentDetailBeanList.get((Integer) v.getTag());
			if (!appointmentDetailBean.isDateHeader) {
				Intent intent = new Intent(context, AppointmentEditDeleteItemActivity.class);
				// The bean reaches the edit activity through the DataSource singleton, not through
				// intent extras.
				DataSource.getInstance().setmAppointmentDetailBean(appointmentDetailBean);
				startActivity(intent);
			}
			break;
		case R.id.handsoff:
			mAppointmentDetailBeanToBeHandoff = (AppointmentDetailBean) v.getTag();

			String loggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));

			// The hand-off dialog opens only when the utility accepts the logged-in user against
			// the creator and both user ids.
			if (mWHTKUtility.isValidForHandsOffDialog(loggedInUserId, mAppointmentDetailBeanToBeHandoff.creator,
					mAppointmentDetailBeanToBeHandoff.iUserID, mAppointmentDetailBeanToBeHandoff.iUserID_2)) {
				apptHandsoffDialog(mAppointmentDetailBeanToBeHandoff);
			}
			break;

		case R.id.delete_appt:

			if (isUserPrimary) {
				mAppointmentDetailBeanToBeDeleted = (AppointmentDetailBean) v.getTag();
				deleteAppointmentDialog(mAppointmentDetailBeanToBeDeleted);
			} else {
				// Non-primary users get an alert instead of a delete dialog.
				WHTKUtility.AlertBox("Only Primary Caregivers can delete appointments.", context);
			}
			break;
		}
	}

	/**
	 * Picks the option list by the user's role: creator, or both iUserID and iUserID_2, gets three
	 * options; only iUserID gets the drop-off array; only iUserID_2 gets the pick-up array;
	 * otherwise no items are set.
	 */
	public void apptHandsoffDialog(AppointmentDetailBean mAppointmentDetailBeanToBeHandoff) {
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
		builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));
		builderSingle.title("Hand-off what, exactly?");
		builderSingle.content("We need to know what you'd like to hand-off, and to whom.");

		String loggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));

		if (mAppointmentDetailBeanToBeHandoff.creator.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items(R.array.appt_handoff_alert_type_3options);
		} else if (mAppointmentDetailBeanToBeHandoff.iUserID.equalsIgnoreCase(loggedInUserId)
				&& mAppointmentDetailBeanToBeHandoff.iUserID_2.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items(R.array.appt_handoff_alert_type_3options);
		} else if (mAppointmentDetailBeanToBeHandoff.iUserID.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items(R.array.appt_handoff_alert_type_Dropoff);
		} else if (mAppointmentDetailBeanToBeHandoff.iUserID_2.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items(R.array.appt_handoff_alert_type_Pickup);
		}

		builderSingle.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

				// Maps the chosen label to ePersonCat as "drop", "pick" or "entire"; any other
				// label leaves the field unchanged, and the hand-off dialog opens either way.
				String strName = (String) text;
				if (strName.equalsIgnoreCase("Drop-off")) {
					mAppointmentDetailBeanToBeHandoff.ePersonCat = "drop";
				}
				if (strName.equalsIgnoreCase("Pick-up")) {
					mAppointmentDetailBeanToBeHandoff.ePersonCat = "pick";
				}
				if (strName.equalsIgnoreCase("Entire appointment")) {
					mAppointmentDetailBeanToBeHandoff.ePersonCat = "entire";
				}
				showCreateHandoffDialog(mAppointmentDetailBeanToBeHandoff);
				return true;
			}
		});
		builderSingle.show();
	}

	/**
	 * Opens HandOff_Dialog with the bean and the "appointment" type under the "dialog" tag.
	 */
	public void showCreateHandoffDialog(AppointmentDetailBean mAppointmentDetailBeanToBeHandoff) {
		HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
		uiDialogMessage.setApptData(mAppointmentDetailBeanToBeHandoff, "appointment");
		uiDialogMessage.show(getFragmentManager(), "dialog");

	}

	/**
	 * Calls onResume directly: once onCreateRunned is false this clears the history and refetches,
	 * otherwise it only clears the flag.
	 */
	private void deteteAPPT() {
		onResume();
	}

	/**
	 * Same navigation as a layout_info tap, but the scroll listener is removed first.
	 */
	public void editChild(AppointmentDetailBean appointmentDetailBean) {
		if (!appointmentDetailBean.isDateHeader) {
			mAppointmentListview.setOnScrollListener(null);
			Intent intent = new Intent(context, AppointmentEditDeleteItemActivity.class);
			DataSource.getInstance().setmAppointmentDetailBean(appointmentDetailBean);
			startActivity(intent);
		}
	}

	/**
	 * Hands this fragment to the add dialog so it can call back into it.
	 */
	private void showDialog() {
		Appointment_Dialog uiDialogMessage = Appointment_Dialog.newInstance();
		uiDialogMessage.setFragment(AppointmentFragment.this);
		uiDialogMessage.show(getFragmentManager(), "dialog");
	}

	/**
	 * Builds the floating add button with its icon and background, then moves it from the parent
	 * the builder attached it to into mLayout_Fab.
	 */
	public void setCircularMenu() {

		fabIconNew = new ImageView(getActivity());
		fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));

		FloatingActionButton.LayoutParams layoutParam = new FloatingActionButton.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mRightLowerButton = new FloatingActionButton.Builder(getActivity()).setContentView(fabIconNew)
				.setLayoutParams(layoutParam).setBackgroundDrawable(R.drawable.fab_bg).build();

		// remove the newly added layout from its parent and add it as a
		// child to the full screen LinearLayout container
		ViewParent view = mRightLowerButton.getParent();
		((ViewGroup) view).removeView(mRightLowerButton);
		mLayout_Fab.addView(mRightLowerButton);
		// The id makes taps land in the BUTTON_ACTION_ID case of onClick.
		mRightLowerButton.setId(new Integer(BUTTON_ACTION_ID));
		mRightLowerButton.setOnClickListener(this);
	}

	/**
	 * Both paths replace the history table before reloading, so a refresh shows only the newly
	 * returned data.
	 */
	public void refreshContentOnSwipe() {
		if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
			mWHTKUtility.internetConnectionPopup(getActivity());
			mAppointmentHistoryTable = new HashMap<String, ArrayList>();
			fetchAllApptListFromCache();
		} else {
			// Refreshes start from an empty history so the merge does not duplicate rows.
			mAppointmentHistoryTable = new HashMap<String, ArrayList>();
			fetchAllAppointmentTask();
		}
	}

	/**
	 * The first resume after onCreateView only clears onCreateRunned; later resumes, such as
	 * returning from the edit screen, reset mLastVisibleElement, clear the history and reload from
	 * network or cache.
	 */
	public void onResume() {

		super.onResume();

		if (!onCreateRunned) {
			mLastVisibleElement = 0;

			if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
				mWHTKUtility.internetConnectionPopup(getActivity());
				mAppointmentHistoryTable = new HashMap<String, ArrayList>();
				fetchAllApptListFromCache();
			} else {
				mAppointmentHistoryTable = new HashMap<String, ArrayList>();
				fetchAllAppointmentTask();
			}
		} else {
			onCreateRunned = false;
		}
	}

	/**
	 * Only sets the edit activity's static refresh flag; nothing is reloaded here.
	 */
	@Override
	public void refreshApptList() {
		AppointmentEditDeleteItemActivity.isRefreshOn = true;
	}

	/**
	 * For a repeating appointment (vAlertRepeat not "0") the user picks option 0, only_current
	 * "y", or option 1, "n", each checking the network first; otherwise the positive button
	 * deletes with "y" without a network check.
	 */
	private void deleteAppointmentDialog(final AppointmentDetailBean bean) {
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
		builderSingle.title("Delete for real?");
		builderSingle.content("Are you absolutely sure you want to delete this appointment?");
		if (!bean.vAlertRepeat.equalsIgnoreCase("0")) {
			builderSingle.items(R.array.deleteAppointmentOptions);
			builderSingle.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

				@Override
				public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					String only_current;
					if (which == 0) {
						only_current = "y";
						if (!mWHTKUtility.haveNetworkConnection(context)) {
							mWHTKUtility.internetConnectionPopup(context);
						} else {
							deleteAppointmentTask(bean.iAppointmentID, only_current, bean.is_main);
						}
					}
					if (which == 1) {
						only_current = "n";
						if (!mWHTKUtility.haveNetworkConnection(context)) {
							mWHTKUtility.internetConnectionPopup(context);
						} else {
							deleteAppointmentTask(bean.iAppointmentID, only_current, bean.is_main);
						}
					}
					return true;
				}
			});
		} else {
			builderSingle.callback(new MaterialDialog.ButtonCallback() {
				String only_current = "y";

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					deleteAppointmentTask(bean.iAppointmentID, only_current, bean.is_main);
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
				}
			});
		}
		// Colours and button labels apply to both branches of the dialog.
		builderSingle.titleColorRes(R.color.dialog_pink);
		builderSingle.positiveColorRes(R.color.dialog_pink);
		builderSingle.neutralColorRes(R.color.text_grey);
		builderSingle.contentColorRes(R.color.black);

		builderSingle.positiveText("YES, FOR REALLY REAL");
		builderSingle.neutralText("NOPE");

		builderSingle.show();
	}

	/** Server call to delete appointment */
	private void deleteAppointmentTask(String iAppointmentID, String only_current, String is_main) {
		// POSTs the appointment id, only_current flag and is_main with the child-list header; the
		// reply returns with HTTP_REQ_DELETE_APPOINTMENT.
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));

		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);

		List<NameValuePair> params = mPostRequestParam.getDeleteAppointmentParam(iAppointmentID, only_current, is_main);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
				HTTP_REQ_DELETE_APPOINTMENT, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getDeleteAppointmentURL());
	}

	/**
	 * Public reload entry point; follows the same onCreateRunned rule as deteteAPPT.
	 */
	public void updateAppointmentList() {
		onResume();
	}

	/**
	 * Refetches local notifications after a delete so reminders track the remaining appointments.
	 */
	private void getLocalNotificationTask() {
		LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
		localNotificationManagement.fetchLocalNotificationTask();
	}

	/**
	 * Fetches the unread badge count after a successful reset.
	 */
	private void getReadBadgeCountTask() {
		ReadBadgeCountManager readBadgeCountManager = new ReadBadgeCountManager(context);
		readBadgeCountManager.getUnreadCountTask();
	}

	public void onDestroy() {

		super.onDestroy();
	}

	public void onStop() {

		super.onStop();
	}

	/**
	 * Resets mLastVisibleElement and reuses the swipe refresh path; isPullDownRefreshOn is not set
	 * here, so the reply stops the spinner only if a swipe is already pending.
	 */
	public void refreshListOnNotification() {

		mLastVisibleElement = 0;
		refreshContentOnSwipe();
	}
}
