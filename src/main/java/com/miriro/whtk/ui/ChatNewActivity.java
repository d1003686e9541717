/*
 * Lets the user pick who to message, then sends and shows chat messages over a PubNub channel.
 * Tapping the sender row opens ChatCareGiverOption under request 101. onActivityResult stores the
 * chosen names, ids and channel, then takes one of two paths. A single chat subscribes at once. A
 * group chat posts the group request; its reply in parseGroupResponse sets the channel and
 * registers it with the server through subscribeChannel, and that second reply makes httpResponse
 * subscribe. sendMessage publishes GCM, APNS and native fields to _StrChannelName, and each object
 * received on the subscription passes through notifyUser into messageArrayList, which the adapter
 * shows.
 */
package com.miriro.whtk.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pubnub.api.PnApnsMessage;
import com.pubnub.api.PnGcmMessage;
import com.pubnub.api.PnMessage;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.ChatIndividualAdapter;
import com.miriro.whtk.beans.ChatDataBean;
import com.miriro.whtk.beans.ChatGroupBean;
import com.miriro.whtk.beans.ChatMessageBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatNewActivity extends WHTKBaseActivity implements HTTPResponseUpdator,
        View.OnClickListener {
    private URLFactory mUrlFactory;
    private PostRequestParam mPostRequestParam = null;
    private Preference mPreference;
    /**
     * Client for every publish, subscribe and push call; after initializePubNub it holds the
     * shared client from DataSource.
     */
    Pubnub pubnub;
    private String userID;
    private TextView careGiver_list, careGiver_buttonList;
    private ListView chatList;
    private EditText message_text;
    private TextView send_message;
    Toolbar toolbar;
    private RelativeLayout layout_sender;
    private ArrayList<ChatMessageBean> messageArrayList;
    private ChatIndividualAdapter chatIndividualAdapter;
    private WHTKUtility mWHTKUtility;
    /**
     * Chat type returned by the picker: "single" (in any case) takes the direct path, and any
     * other value, including empty, takes the group path.
     */
    private String _StrChatType = "";
    /**
     * Recipient state from the picker. In group chat the id and name strings are comma-separated
     * lists that parseGroupResponse extends with the current user, and an empty channel name
     * blocks sending.
     */
    private String _StrCaregiverName, _StrCaregiverID, _StrChannelName,
            _StrMessage, _StrDeviceToken;
    ArrayList<ChatGroupBean> groupChatList;
    ArrayList<ChatDataBean> chatUserList;
    /**
     * Replaced on each send; its success and error handlers do nothing, so publish results are not
     * reported back to the screen.
     */
    com.pubnub.api.Callback callback;
    /**
     * These three flags are set true together on each send and read right after to choose which
     * payloads the PnMessage carries.
     */
    private boolean apns;
    private boolean gcm;
    private boolean nativ;
    /**
     * Request codes given to HttpTaskExecutor and passed back to httpResponse so each reply
     * reaches the right handler.
     */
    private final int HTTP_REQ_GROUPCHATRESPONSE = 1, HTTP_REQ_FETCHSUBSCRIBERCHANNEL = 2;
    /**
     * Set true after this user publishes. It is cleared in notifyUser, with the message box, when
     * that message comes back; a message is shown as "Mine" by its sender id alone.
     */
    boolean state = false;
    DatabaseHandler databaseHandler;
    /**
     * False until a non-single chat is picked, then true; notifyUser uses it to choose between one
     * fixed caregiver name and per-sender names from the parallel arrays.
     */
    private boolean chatType;
    /**
     * Parallel arrays built in parseGroupResponse: the name at index j belongs to the id at index
     * j. They stay null until that runs.
     */
    String[] caregiverNameArray;
    String[] caregiverIdArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.chat_new);

        // Create object
        messageArrayList = new ArrayList<>();
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(ChatNewActivity.this);
        mUrlFactory = new URLFactory();
        // context must be set before initializePubNub, which reads the PubNub keys through it, and
        // before the send and subscribe paths use it.
        context = this;

        // The UI is built before the client is set up, and after the helpers, because initializeUI
        // reads mPreference and binds messageArrayList to the adapter.
        initializeUI();
        initializePubNub();

    }



    /**
     * Method to Initialize pubNub
     */
    private void initializePubNub() {
        try {
            String ORIGIN = "gcm-beta";
            pubnub = new Pubnub(context.getResources().getString(R.string.pubNub_PublishKey),
                    context.getResources().getString(R.string.pubNub_SubscriberKey));
            pubnub.setOrigin(ORIGIN);
            // The client built above with its own origin is replaced here by the shared one, so
            // that shared client is what later calls use. If DataSource throws, the exception is
            // only printed and the locally built client stays.
            pubnub = DataSource.getInstance().getPubnub();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to Initialize and bind the View
     */
    private void initializeUI() {
        // Read once here; it is the sender id on published messages and the value that marks
        // received messages as this user's own.
        userID = mPreference.getStringValue(getString(R.string.pref_userId));
        careGiver_list = (TextView) findViewById(R.id.careGiver_list);
        careGiver_buttonList = (TextView) findViewById(R.id.careGiver_buttonList);
        chatList = (ListView) findViewById(R.id.chatList);
        message_text = (EditText) findViewById(R.id.message_text);

        message_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Condition for send button is Enable or not
                if (TextUtils.isEmpty(_StrChannelName) || s.length() == 0) {
                    send_message.setAlpha(0.5f);
                    send_message.setEnabled(false);
                    send_message.setClickable(false);
                } else {
                    send_message.setAlpha(1f);
                    send_message.setEnabled(true);
                    send_message.setClickable(true);
                }
            }

        });

        // Bound after the watcher is attached; this works because the watcher only runs on later
        // text changes.
        send_message = (TextView) findViewById(R.id.send_message);
        send_message.setOnClickListener(this);

        // Starts disabled to match the empty box and the missing channel.
        send_message.setAlpha(0.5f);
        send_message.setEnabled(false);
        send_message.setClickable(false);

        layout_sender = (RelativeLayout) findViewById(R.id.layout_sender);
        layout_sender.setOnClickListener(this);

        // Set Adapter
        chatIndividualAdapter = new ChatIndividualAdapter(this, messageArrayList);
        chatList.setAdapter(chatIndividualAdapter);

        // Set ToolBar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        toolbar.setTitle("New Message");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setUpBackButton tints the up arrow white; it is run again after each later
        // setSupportActionBar call.
        setUpBackButton();
    }

    /**
     * Set Up Back Button
     */
    private void setUpBackButton() {
        try {
            // If the drawable is missing, the exception is printed and the default up indicator
            // stays.
            final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click listener
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.send_message:
                sendMessageButtonClick();
                break;

            case R.id.layout_sender:
                Intent intent_care = new Intent(ChatNewActivity.this, ChatCareGiverOption.class);
                // The picker receives fromNewChat=true; its result comes back under request code
                // 101, which onActivityResult checks.
                intent_care.putExtra("fromNewChat", true);
                startActivityForResult(intent_care, 101);
                break;

            default:
                break;

        }
    }


    /**
     * Method to send message button click
     */
    private void sendMessageButtonClick() {
        // Without a connection only the popup is shown, and nothing is sent or cleared.
        if (!mWHTKUtility.haveNetworkConnection(context)) {
            mWHTKUtility.internetConnectionPopup(context);
        } else {
            sendMessage();

        }
    }

    /**
     * Method for send message
     */
    private void sendMessage() {

        String newMessage = message_text.getText().toString().trim();
        // Checked in order: a channel first, then text. Text made only of spaces counts as empty
        // after the trim.
        if (TextUtils.isEmpty(_StrChannelName)) {
            Toast.makeText(ChatNewActivity.this, "Please add user to chat", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newMessage)) {

            Toast.makeText(ChatNewActivity.this, "Please type message.", Toast.LENGTH_SHORT).show();
        } else {
            // Send message
            gcm = true;
            apns = true;
            nativ = true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:aa");
            String currentDateandTime = sdf.format(new Date());

            PnGcmMessage gcmMessage = new PnGcmMessage();
            PnApnsMessage apnsMessage = new PnApnsMessage();

            try {
                // This object becomes the GCM data payload; notifyUser reads the message and
                // iSenderID keys back from pn_gcm.data, so those key names must match there.
                JSONObject obj = new JSONObject();
                obj.put("type", "A");
                obj.put("iSenderID", userID);
                obj.put("iReceiverID", _StrCaregiverID);
                obj.put("message", newMessage);
                obj.put("cid", _StrChannelName);
                obj.put("datetime", currentDateandTime);
                obj.put("CaregiverName", _StrCaregiverName);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(obj);
                gcmMessage.setData(obj);
                // The APNS alert is the plain message text; notifyUser's second block reads it
                // back from aps.alert.
                apnsMessage.setApsAlert(newMessage);
                try {
                    apnsMessage.put("type", "A");
                    apnsMessage.put("cid", _StrChannelName);
                    apnsMessage.put("iSenderID", userID);
                    apnsMessage.put("iReceiverID", _StrCaregiverID);
                } catch (JSONException e) {
                }

                PnMessage message = null;

                // Instantiate new Callback Object
                callback = new com.pubnub.api.Callback() {

                    @Override
                    public void successCallback(String channel, Object response) {
                    }

                    @Override
                    public void errorCallback(String channel, PubnubError error) {
                    }

                };

                // Add GCM and APNS to the PN Message
                if (apns && gcm) {
                    message = new PnMessage(pubnub, _StrChannelName, callback, apnsMessage, gcmMessage);
                }
                // Only Add the APNS Payload
                else if (apns) {
                    message = new PnMessage(pubnub, _StrChannelName, callback, apnsMessage);

                }
                // Only Add the GCM Payload
                else if (gcm) {
                    message = new PnMessage(pubnub, _StrChannelName, callback, gcmMessage);

                }

                // Default - just a regular JSON message.
                if (message == null) {
                    message = new PnMessage(pubnub, _StrChannelName, callback);
                }

                // Now add the native payload and send out the push.
                if (nativ) {
                    try {
                        message.put("cid", _StrChannelName);
                        message.put("iSenderID", userID);
                        message.put("iReceiverID", _StrCaregiverID);
                        message.put("type", "A");
                        message.put("message", newMessage);
                    } catch (JSONException e) {
                    }
                }


                try {
                    // Send the message.
                    message.publish();
                    // The box is cleared only when publish returns without throwing; on
                    // PubnubException the text stays and the switch takes no action.
                    message_text.setText("");
                } catch (PubnubException e) {
                    switch (e.getPubnubError().errorCode) {
                    }
                }


                // Making boolean value true so the box is cleared when the message comes back
                state = true;

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up leaves as Back does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void httpResponse(String responseBody, int requestType) {
        // Code 2 carries nothing to parse; it only signals that the channel registration finished,
        // so the subscription uses the channel stored by parseGroupResponse.
        switch (requestType) {
            case HTTP_REQ_GROUPCHATRESPONSE:
                parseGroupResponse(responseBody);
                break;

            case HTTP_REQ_FETCHSUBSCRIBERCHANNEL:
                subscribePubNubChannel(_StrChannelName);
                break;
        }
    }

    /**
     * Method to Parsing JSON data
     *
     * @param responseBody
     */
    private void parseGroupResponse(String responseBody) {
        // The channel is reset first, so if the reply fails before vChannel is read, the channel
        // stays empty and sending stays blocked.
        groupChatList = new ArrayList<>();
        chatUserList = new ArrayList<>();
        _StrChannelName = "";
        ChatGroupBean model = new ChatGroupBean();

        try {
            // Expects a DATA array and reads only its first element as the group.
            JSONObject gpobj = new JSONObject(responseBody).getJSONArray("DATA").getJSONObject(0);
            model.iGroupID = gpobj.getString("iGroupID");
            model.vChannel = gpobj.getString("vChannel");
            _StrChannelName = gpobj.getString("vChannel");
            // Runs as soon as the channel is known, before the member list is parsed; its reply
            // later starts the PubNub subscription.
            subscribeChannel();
            JSONArray gparr = gpobj.getJSONArray("user_data");

            for (int i = 0; i < gparr.length(); i++) {

                ChatDataBean detailModel = new ChatDataBean();
                final JSONObject detailobj = gparr.getJSONObject(i);
                detailModel.iUserID = detailobj.getString("iUserID");
                detailModel.vUserName = detailobj.getString("vUserName");
                detailModel.vDeviceToken = detailobj.getString("vDeviceToken");
                chatUserList.add(detailModel);
                // Overwritten for each member, so it ends as the last member's token.
                _StrDeviceToken = detailobj.getString("vDeviceToken");

                // Posted to the UI thread because it changes the toolbar and views. detailobj is
                // final per iteration, so each posted task sees its own member.
                runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            // Prepend the current user to the group title and member lists
                            if (userID.equalsIgnoreCase(detailobj.getString("iUserID"))) {
                                toolbar.setTitle(detailobj.getString("vUserName") + "," + _StrCaregiverName);
                                setSupportActionBar(toolbar);
                                setUpBackButton();
                                careGiver_list.setText(detailobj.getString("vUserName") + "," + _StrCaregiverName);
                                // Example: the picker returned ids "7,9" and names "Bo,Cy", and
                                // the current user 3 is named Ann; this yields ids "3,7,9", names
                                // "Ann,Bo,Cy", and two three-entry arrays that match by index.
                                _StrCaregiverID = detailobj.getString("iUserID") + "," + _StrCaregiverID;
                                _StrCaregiverName = detailobj.getString("vUserName") + "," + _StrCaregiverName;
                                caregiverIdArray = _StrCaregiverID.trim().split(",");
                                caregiverNameArray = _StrCaregiverName.trim().split(",");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
            }

            model.chatDataBeanList(chatUserList);
            groupChatList.add(model);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * onActivityResult For Details
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with RESULT_OK are handled; a cancelled pick keeps any earlier
        // choice.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            _StrCaregiverName = data.getExtras().getString("CaregiverName", "");
            _StrChannelName = data.getExtras().getString("ChannelName", "");
            _StrCaregiverID = data.getExtras().getString("CaregiverID", "");
            _StrChatType = data.getExtras().getString("ChatType", "");
            // A single chat subscribes at once; any other type first goes through the group HTTP
            // request.
            if (_StrChatType.equalsIgnoreCase("single")) {
                toolbar.setTitle(_StrCaregiverName);
                setSupportActionBar(toolbar);
                setUpBackButton();
                careGiver_list.setText(_StrCaregiverName);
                subscribePubNubChannel(_StrChannelName);
            } else {
                chatType = true;
                toolbar.setTitle(_StrCaregiverName);
                setSupportActionBar(toolbar);
                setUpBackButton();
                careGiver_list.setText(_StrCaregiverName);
                initializeGroupChat();
            }
            mPreference.savePreferences("NOPUSH", false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initializeGroupChat
     */
    private void initializeGroupChat() {
        String access_Token = mPreference.getStringValue(getString(R.string.pref_accessToken));
        // userID is read from preferences again before the request headers are built.
        userID = mPreference.getStringValue(getString(R.string.pref_userId));
        // Headers carry the API key, access token and user id; the body is built from the
        // caregiver id list.
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), access_Token, userID);
        List<NameValuePair> params = mPostRequestParam.getGroupChat(_StrCaregiverID);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
                HTTP_REQ_GROUPCHATRESPONSE, HttpTaskExecutor.POST, false);

        // POST to the group-chat URL; the reply arrives in httpResponse under code 1.
        httpTaskExecutor.execute(new String[]{mUrlFactory.getGroupChat()});
    }

    /**
     * Method to subscribe Channel
     *
     * @param strChannelName
     */
    private void subscribePubNubChannel(String strChannelName) {

        try {
            // Push for this channel is turned off for the stored registration id while the screen
            // receives messages live.
            pubnub.disablePushNotificationsOnChannel(strChannelName, mPreference
                    .getStringValue("PROPERTY_REG_ID"));
            // Each received message goes to notifyUser; connection events and errors are ignored.
            // A PubnubException from either call is swallowed, leaving the screen unsubscribed.
            pubnub.subscribe(strChannelName, new com.pubnub.api.Callback() {

                @Override
                public void successCallback(String channel, Object message) {
                    notifyUser(message);
                }

                @Override
                public void connectCallback(String channel, Object message) {
                }

                @Override
                public void disconnectCallback(String channel, Object message) {
                }

                @Override
                public void reconnectCallback(String channel, Object message) {
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                }
            });
        } catch (PubnubException e) {

        }

    }

    /**
     * Method to  add Message in chat list
     *
     * @param message
     */
    private void notifyUser(Object message) {

        try {
            // Only JSONObject messages are shown; String and JSONArray messages reach empty
            // runnables and are dropped.
            if (message instanceof JSONObject) {
                final JSONObject obj = (JSONObject) message;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Saved as true for every received object, before any parsing.
                        mPreference.savePreferences("MessageSent", true);
                        try {
                            // First block: reads the GCM data payload that sendMessage builds,
                            // giving the text and the sender id.
                            JSONObject jobj = obj.getJSONObject("pn_gcm").getJSONObject("data");
                            _StrMessage = jobj.getString("message");
                            String iSenderID = jobj.getString("iSenderID");

                            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy hh:mm:ss");
                            String currentDateandTime = sdf.format(new Date());

                            // A DatabaseHandler is opened and closed for each message; it stores
                            // the latest text and the local time under the picked ids, name and
                            // channel.
                            databaseHandler = new DatabaseHandler(ChatNewActivity.this);
                            databaseHandler.updateChatDetail(_StrCaregiverID, _StrCaregiverName, _StrChannelName, _StrMessage, currentDateandTime);
                            databaseHandler.close();

                            // Single chat: the sender id alone decides between "Mine" and the
                            // caregiver's name.
                            if (!chatType) {
                                if (iSenderID.equalsIgnoreCase(userID)) {
                                    addNewMessage(new ChatMessageBean(_StrMessage, true, "Mine"));
                                } else {
                                    addNewMessage(new ChatMessageBean(_StrMessage, false, _StrCaregiverName));
                                }
                            } else {
                                // Condition applied for match and add Name
                                for (int j = 0; j < caregiverIdArray.length; j++) {
                                    if (caregiverIdArray[j].equalsIgnoreCase(jobj.getString("iSenderID"))) {
                                        if (caregiverIdArray[j].equalsIgnoreCase(userID)) {
                                            addNewMessage(new ChatMessageBean(_StrMessage, true, "Mine"));
                                        } else {
                                            addNewMessage(new ChatMessageBean(_StrMessage, false, caregiverNameArray[j]));
                                        }
                                    }
                                }

                            }
                            // The box is cleared only when this user's own message comes back
                            // while state is set.
                            if (state) {
                                if (iSenderID.equalsIgnoreCase(userID)) {
                                    message_text.setText("");
                                    state = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Second block, in its own try so that a missing pn_gcm key does not stop
                        // the aps payload being read, and the reverse. Here "Mine" is decided by
                        // state alone.
                        try {
                            JSONObject iosobj = obj.getJSONObject("aps");
                            _StrMessage = iosobj.getString("alert");
                            if (state) {
                                message_text.setText("");
                                state = false;
                                addNewMessage(new ChatMessageBean(_StrMessage, true, "Mine"));
                            } else {
                                addNewMessage(new ChatMessageBean(_StrMessage, false, _StrCaregiverName));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else if (message instanceof String) {
                String text = (String) message;
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } else if (message instanceof JSONArray) {
                JSONArray array = (JSONArray) message;

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Method to Add new message in Chat List
     *
     * @param newMessage
     */
    private void addNewMessage(ChatMessageBean newMessage) {
        messageArrayList.add(newMessage);

        // Refreshes the list before the count check, so getCount already includes the new row.
        chatIndividualAdapter.notifyDataSetChanged();

        // Example: the ninth row makes the count 9, so the list pins to the bottom and selects
        // index 8; up to eight rows it stacks from the top.
        if (chatList.getCount() > 8) {
            chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            chatList.setStackFromBottom(true);
            chatList.setSelection(messageArrayList.size() - 1);

        } else {
            chatList.setStackFromBottom(false);
        }
    }

    /**
     * Method to subscribe Channel in Group chat
     */
    public void subscribeChannel() {
        // Needs _StrChannelName set first. The GET registers the channel for the subscribe key and
        // access token, and its reply under code 2 makes httpResponse subscribe.
        String subscriberPubNubKey = context.getResources().getString(R.string.pubNub_SubscriberKey);
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, HTTP_REQ_FETCHSUBSCRIBERCHANNEL, HttpTaskExecutor.GET, false);

        httpTaskExecutor.execute(new String[]{mUrlFactory.getSubscribeChannel(subscriberPubNubKey, accessToken, _StrChannelName)});
    }

    /**
     * Override Method onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Restores the push disabled in subscribePubNubChannel and ends every subscription this
        // screen made before leaving.
        try {
            pubnub.enablePushNotificationsOnChannel(_StrChannelName,mPreference
                    .getStringValue("PROPERTY_REG_ID"));
            pubnub.unsubscribeAllChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish() runs before the superclass back handling.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        // When the static flag is set, it is cleared first so later resumes don't also finish, and
        // this screen then closes; otherwise the title is set back to "New Message".
        if (ChatCareGiverOption.fromNewChat) {
            ChatCareGiverOption.fromNewChat=false;
            finish();
        }else{
            getSupportActionBar().setTitle("New Message");
        }
        super.onResume();
    }
}
