/*
 * Shows the user's chat conversations in a list. onCreateView sets up PubNub, the views and a
 * floating new-chat button, then fetches the group list over HTTP. httpResponse parses the groups
 * and asks PubNub for one history message per channel; each successful reply also subscribes to
 * that channel and enables push for it. Each history reply that arrives while the fragment is
 * attached raises count, and renderChatList draws only once count equals the group total. It loads
 * rows from DatabaseHandler and sorts them newest first. Swipe, pull and onResume restart the
 * fetch with count reset.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.ChatHistoryAdapter;
import com.miriro.whtk.beans.ChatDataBean;
import com.miriro.whtk.beans.ChatGroupBean;
import com.miriro.whtk.beans.ChatMessageHistoryBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ChatHistoryParser;
import com.miriro.whtk.parser.ChatListParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.ChatIndividualWindow;
import com.miriro.whtk.ui.ChatNewActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.IonRefreshListener;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.PullToUpdateListView;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * WHTK Android Application
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
        HTTPResponseUpdator, AdapterView.OnItemClickListener {
    /**
     * Static, so the list is shared by every ChatFragment instance and outlives a recreated
     * fragment. onItemClick indexes into it by list position.
     */
    static ArrayList<ChatMessageHistoryBean> messageList = new ArrayList<ChatMessageHistoryBean>();

    /**
     * Receives the latest database read, which renderChatList then assigns to messageList, so
     * afterwards both names refer to one list.
     */
    static ArrayList<ChatMessageHistoryBean> messageListTemp = new ArrayList<ChatMessageHistoryBean>();
    private PullToUpdateListView listview;
    DatabaseHandler databaseHandler;
    private LinearLayout mLayout_Fab;
    private FloatingActionButton mRightLowerButton;
    private WHTKUtility mWHTKUtility;
    private PostRequestParam mPostRequestParam = null;
    private Preference mPreference;
    private URLFactory mUrlFactory;
    /**
     * Request codes routed back through httpResponse. Only code 1 has a case there, so
     * subscribe-channel replies (code 2) fall to default and are ignored.
     */
    private final int HTTP_REQ_FETCHCAREGIVERCHATLIST = 1;
    private final int HTTP_REQ_FETCHSUBSCRIBERCHANNEL = 2;
    ArrayList<ChatGroupBean> groupChatList;
    ArrayList<ChatDataBean> chatUserList;
    /**
     * Number of history callbacks, success or error, finished since the last fetch began.
     * initiateChatListFetching resets it to zero.
     */
    private int count = 0;
    private ImageView fabIconNew = null;
    /**
     * Used as the floating button's view id, so onClick can match it.
     */
    private final int BUTTON_ACTION_ID = 1;
    private Context context;
    private LinearLayout layoutProgress;
    ChatHistoryAdapter chatHistoryAdapter;
    private TextView tvNodata;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewGroup contentView = null;
    private Pubnub pubnub;
    private String registrationId;
    /**
     * Set only by the swipe gesture, so httpResponse knows to stop the swipe spinner.
     */
    private boolean isPullDownRefreshOn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_chat, container, false);
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(getActivity());
        mUrlFactory = new URLFactory();
        // context is read inside initializePubNub and the history callbacks, so it must be set
        // before either runs.
        context = getActivity();

        registrationId = mPreference.getStringValue("PROPERTY_REG_ID");
        // PubNub must exist before the fetch, because httpResponse calls pubnub.history on it.
        initializePubNub();
        initializeUI(contentView);
        initiateChatListFetching(true);
        // Runs after initializeUI, which looks up mLayout_Fab, the layout the button is added to.
        setCircularMenu();
        return contentView;
    }

    /**
     * Method to initialize pubNub object
     */
    private void initializePubNub() {
        try {
            String ORIGIN = "pubsub";
            // Publish and subscribe keys are read from string resources.
            pubnub = new Pubnub(context.getResources().getString(R.string.pubNub_PublishKey), context.getResources().getString(R.string.pubNub_SubscriberKey));
            pubnub.setCacheBusting(false);
            pubnub.setOrigin(ORIGIN);
            String stub = System.getProperty("whtk.pubnub.origin"); // "host:port"; the client's URL is origin + "." + domain
            // When the system property is present, the text before its first '.' becomes the
            // origin and the rest becomes the domain: "a.b.c" gives origin "a" and domain "b.c". A
            // value with no '.' makes substring throw, and the catch below swallows it before
            // DataSource receives the client.
            if (stub != null) { pubnub.setOrigin(stub.substring(0, stub.indexOf('.'))); pubnub.setDomain(stub.substring(stub.indexOf('.') + 1)); }
            // Shares this client through the DataSource singleton. onDestroy shuts the client down
            // and nulls only this fragment's field.
            DataSource.getInstance().setPubnub(pubnub);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add the floating action button that opens a new chat.
     */
    public void setCircularMenu() {
        fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
        FloatingActionButton.LayoutParams layoutParam = new FloatingActionButton.LayoutParams(FloatingActionButton.LayoutParams.WRAP_CONTENT,
                FloatingActionButton.LayoutParams.WRAP_CONTENT);

        mRightLowerButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(fabIconNew)
                .setLayoutParams(layoutParam)
                .setBackgroundDrawable(R.drawable.fab_bg)
                .build();

        // The builder attaches the button to a parent view. Android will not add a view that
        // already has a parent, so the button is detached before going into mLayout_Fab.
        ViewParent view = mRightLowerButton.getParent();
        ((ViewGroup) view).removeView(mRightLowerButton);

        mLayout_Fab.addView(mRightLowerButton);
        mRightLowerButton.setId(Integer.valueOf(BUTTON_ACTION_ID));
        mRightLowerButton.setOnClickListener(this);
    }

    /**
     * Check internet connection
     * initiate FetchCaregiverChatList
     *
     * @param showProgress for showing progress bar
     */
    private void initiateChatListFetching(boolean showProgress) {
        // Without a connection only a popup is shown; count and the list stay as they are.
        if (mWHTKUtility.haveNetworkConnection(getActivity())) {
            count = 0;
            this.FetchCaregiverChatList(showProgress);
        } else
            mWHTKUtility.internetConnectionPopup(getActivity());
    }

    /**
     * Method Call to Fetch CaregiverChatList
     * @param showProgress to show progress dialog
     */
    private void FetchCaregiverChatList(boolean showProgress) {
        // Headers carry the stored API key, access token and user id. showProgress is passed on to
        // decide whether progress is shown.
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam
                .getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                        accessToken, userID);

        // The reply comes back to httpResponse with HTTP_REQ_FETCHCAREGIVERCHATLIST as its request
        // code.
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null,
                tableHeader, HTTP_REQ_FETCHCAREGIVERCHATLIST, HttpTaskExecutor.GET, showProgress);
        httpTaskExecutor.execute(mUrlFactory.getCaregiverChatList());
    }

    /**
     * Initialize UI Components
     */
    private void initializeUI(View contentView) {
        tvNodata = (TextView) contentView.findViewById(R.id.textView_noData_found);
        /*
         * Pull to refresh
		 */
        listview = (PullToUpdateListView) contentView.findViewById(R.id.list_message);
        listview.setOnItemClickListener(this);
        mLayout_Fab = (LinearLayout) contentView.findViewById(R.id.layout_Fab);
        layoutProgress = (LinearLayout) contentView.findViewById(R.id.layout_chat_progress);
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.text_green_light, R.color.blue);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Marks the refresh as swipe-driven and fetches without the progress view,
                        // since the swipe spinner is already showing.
                        isPullDownRefreshOn = true;
                        initiateChatListFetching(false);
                    }
                });

        // Only onRefeshDown does work; onRefreshUp is left empty.
        listview.setPullMode(PullToUpdateListView.MODE.UP_ONLY);
        listview.setOnRefreshListener(new IonRefreshListener() {
            @Override
            public void onRefreshUp() {
            }

            @Override
            public void onRefeshDown() {
                // The pull indicator closes at once, before the fetch starts, not when data
                // arrives.
                listview.onRefreshDownComplete(null);
                initiateChatListFetching(false);

            }
        });
    }

    /**
     * Open the chat window of the selected conversation
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent i = new Intent(getActivity(), ChatIndividualWindow.class);
        // position indexes the static messageList, which is the sorted list given to the adapter
        // in renderChatList.
        i.putExtra("CaregiverName", messageList.get(position).senderReceiverName);
        i.putExtra("CaregiverID", messageList.get(position).id);
        i.putExtra("ChannelName", messageList.get(position).vChannel);
        i.putExtra("Notification", "");
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button carries id BUTTON_ACTION_ID; clicks with any other id do
        // nothing.
        switch (v.getId()) {
            case BUTTON_ACTION_ID:
                Intent i = new Intent(getActivity(), ChatNewActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * HttpResponse
     * this method used to update response to the method from where api request made
     *
     * @param response    response from server
     * @param requestCode request code
     */
    @Override
    public void httpResponse(String response, int requestCode) {
        // Replies that arrive after the fragment has left its activity are dropped, since
        // getActivity and the views would no longer be usable.
        if (isAdded())
            switch (requestCode) {
                case HTTP_REQ_FETCHCAREGIVERCHATLIST:
                    // Only a swipe-started refresh has its spinner stopped here.
                    if (isPullDownRefreshOn) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        isPullDownRefreshOn = false;
                    }
                    groupChatList = new ArrayList<ChatGroupBean>();
                    chatUserList = new ArrayList<ChatDataBean>();
                    ChatListParser chatListParser = new ChatListParser();
                    groupChatList = chatListParser.chatListParseResponse(response);
                    for (int i = 0; i < groupChatList.size(); i++) {
                        final int finalI = i;
                        // Asks PubNub for at most one history message per group channel. Each
                        // reply, whichever group it belongs to, adds to the shared count.
                        pubnub.history(groupChatList.get(i).vChannel, 1,
                                new Callback() {
                                    @Override
                                    public void successCallback(String historyChannel,
                                                                final Object message) {
                                        // A reply that arrives after the fragment has left its
                                        // activity is dropped, as in httpResponse.
                                        if (!isAdded())
                                            return;
                                        // finalI fixes the index for this callback, so it reads
                                        // the group the request was made for.
                                        String channel = groupChatList.get(finalI).vChannel;
                                        // Subscribes through the server, then enables push for
                                        // this device's registrationId. The empty callbacks ignore
                                        // whether push was enabled.
                                        subscribeChannel(channel);
                                        pubnub.enablePushNotificationsOnChannel(channel, registrationId, new Callback() {
                                            @Override
                                            public void successCallback(String channel, Object message) {

                                            }

                                            @Override
                                            public void errorCallback(String channel, PubnubError error) {

                                            }
                                        });
                                        // renderChatList draws only when count reaches the group
                                        // total. With 3 groups, only the third reply renders.
                                        count++;
                                        ChatHistoryParser chatParser = new ChatHistoryParser();
                                        // The parser gets the context and the group list.
                                        // renderChatList takes its rows from
                                        // DatabaseHandler.getChatDetails, not from this call.
                                        chatParser.chatHistoryParseResponse(message.toString(), context, groupChatList);
                                        renderChatList();
                                    }

                                    @Override
                                    public void errorCallback(String channel, PubnubError error) {
                                        // A failed request is counted too, so the list is still
                                        // drawn from what is stored.
                                        if (!isAdded())
                                            return;
                                        count++;
                                        renderChatList();
                                    }

                                });
                    }
                    // With no groups no callback runs, so the (empty) list is drawn here.
                    if (groupChatList.isEmpty())
                        renderChatList();

                    break;

                default:
                    break;
            }
    }

    /**
     * Method to show list of chat messages
     */
    private void renderChatList() {
        // count and groupChatList are read as they are at the time of the call; each new fetch
        // resets count and replaces the list.
        if (count == groupChatList.size()) {
            // renderChatList is reached from the history callbacks as well as from httpResponse,
            // so view updates are posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The fragment may have left its activity since this was posted.
                    if (!isAdded())
                        return;

                    layoutProgress.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                    // Rows come from the local database, not straight from the network replies.
                    databaseHandler = new DatabaseHandler(getActivity());
                    messageListTemp = databaseHandler.getChatDetails();
                    // clear empties the old list object before the static field is pointed at the
                    // fresh database list.
                    messageList.clear();
                    messageList = messageListTemp;
                    databaseHandler.close();
                    if (messageList.size() > 0) {
                        // Sorted newest first by NameComparator before the adapter is built on the
                        // same list.
                        Collections.sort(messageList, new NameComparator());
                        chatHistoryAdapter = new ChatHistoryAdapter(getActivity(), messageList, true);
                        listview.setAdapter(chatHistoryAdapter);
                        chatHistoryAdapter.notifyDataSetChanged();
                    } else {
                        // With no rows, both the progress view and the list are hidden; tvNodata
                        // is not changed here.
                        layoutProgress.setVisibility(View.GONE);
                        listview.setVisibility(View.GONE);
                    }
                    // Covers refreshes whose spinner was not already stopped in httpResponse.
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Orders chat rows by the time parsed from dateTime ("M/d/yy hh:mm:ss a"), not by name.
     */
    public class NameComparator implements Comparator<ChatMessageHistoryBean> {
        /**
         * hh with a means a 12-hour clock plus an AM/PM marker, so hour 01 with PM parses as
         * 13:00.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("M/d/yy hh:mm:ss a");

        @Override
        public int compare(ChatMessageHistoryBean left, ChatMessageHistoryBean right) {
            // Reversed operands give descending time order, so the newest conversation comes
            // first.
            try {
                // If right is one hour later than left, the result is positive and left sorts
                // after right.
                return format.parse(right.dateTime).compareTo(format.parse(left.dateTime));
            } catch (ParseException e) {
                // A dateTime that does not fit the pattern makes the pair count as equal.
                return 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the PubNub client made in onCreateView. The field is then nulled, but DataSource
        // still holds the same object.
        if (pubnub != null)
            pubnub.shutdown();
        pubnub = null;
        super.onDestroy();
    }

    /**
     * on Resume State
     */
    @Override
    public void onResume() {
        // Runs each time the fragment resumes, including right after it is first created, so the
        // list is fetched again without the progress view.
        initiateChatListFetching(false);
        super.onResume();
    }

    public void subscribeChannel(String channel) {
        String subscriberPubNubKey = context.getResources().getString(R.string.pubNub_SubscriberKey);
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));

        // The subscribe key, access token and channel all go into the URL. The reply returns to
        // httpResponse as HTTP_REQ_FETCHSUBSCRIBERCHANNEL, which has no case there.
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, HTTP_REQ_FETCHSUBSCRIBERCHANNEL, HttpTaskExecutor.GET, false);
        httpTaskExecutor.execute(mUrlFactory.getSubscribeChannel(subscriberPubNubKey, accessToken, channel));
    }

    /**
     * on stop state
     */
    @Override
    public void onStop() {

        super.onStop();
    }

}
