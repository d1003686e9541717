/*
 * Shows one chat channel, one-to-one or group, and keeps it live over PubNub: onCreate reads the
 * user ID and calls initializeUI, whose getExtras step reads the intent, sets up the PubNub
 * client, finds the views and subscribes to the channel. Past messages come from PubNub's history
 * call and become rows in ParseHistory. Live messages from the subscription go through notifyUser
 * and addNewMessage into the same messageArrayList the adapter reads. When opened from a
 * notification, the caregiver list is fetched over HTTP first, and ParserSingleChat fills in the
 * names before history loads. onClick publishes one message carrying GCM, APNS and plain fields,
 * and push for the channel stays off until onBackPressed.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pubnub.api.Callback;
import com.pubnub.api.PnApnsMessage;
import com.pubnub.api.PnGcmMessage;
import com.pubnub.api.PnMessage;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.ChatIndividualAdapter;
import com.miriro.whtk.beans.ChatMessageBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.IonRefreshListener;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.PullToUpdateListView;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives HTTP replies through httpResponse, keyed by the request codes below, and the send
 * button click through onClick.
 */
public class ChatIndividualWindow extends WHTKBaseActivity implements View.OnClickListener, HTTPResponseUpdator {
	private Toolbar toolbar;
	private TextView btn_sendMessage;
	private EditText edt_messageText;
	private ArrayList<ChatMessageBean> messageArrayList;
	private ChatIndividualAdapter chatIndividualAdapter;
	private PostRequestParam mPostRequestParam = null;
	/**
	 * _StrChannelName is the PubNub channel used for subscribe, history, publish and push
	 * toggling; _StrMessage holds the text of the latest live message.
	 */
	private String _StrChannelName, _StrMessage;
	/**
	 * _StrCaregiver is the toolbar title and the label for other people's messages in one-to-one
	 * chats; for groups opened from a notification it becomes the comma-joined member names.
	 */
	private String _StrCaregiver, _StrCaregiverID, _StrSenderID,
			_StrNotification;
	/**
	 * True from a send until this user's own message comes back through the subscription, which
	 * then clears the input box.
	 */
	private boolean state;
	private String _StrUserID;
	private boolean isFromNotif = false;
	Context context;

	private Preference mPreference;
	/**
	 * True when the caregiver ID extra holds a comma, meaning a group chat; rows are then labelled
	 * by looking the sender up in CaregiverIdArray.
	 */
	private boolean chatType;
	private WHTKUtility mWHTKUtility;
	/**
	 * Parallel arrays: the name at index k belongs to the ID at index k, so any reordering of one
	 * must be matched in the other.
	 */
	private String[] CaregiverIdArray;
	private String[] CaregiverNameArray;
	public PullToUpdateListView listView_chatList;
	public SwipeRefreshLayout chat_swipe_refresh_layout;

	private URLFactory mUrlFactory;

	/**
	 * Request codes passed to HttpTaskExecutor and handed back to httpResponse to choose how the
	 * reply is handled.
	 */
	private final int HTTP_REQ_FETCHCAREGIVERCHATLIST = 1;
	private final int HTTP_REQ_FETCHSUBSCRIBERCHANNEL = 2;

	DatabaseHandler databaseHandler;
	Pubnub pubnub;
	/**
	 * No-op publish callback, replaced on each subscribeChannel call and used by onClick.
	 */
	private Callback callback;
	/**
	 * Choose which payloads onClick attaches; onClick sets all three true before every send.
	 */
	boolean gcm, nativ, apns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar color call exists only from API 21, and the bar's background is drawn by
		// the app only with translucency cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.colorPrimaryDark));
		}

		setContentView(R.layout.chat_individual_layout);
		messageArrayList = new ArrayList<ChatMessageBean>();
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(ChatIndividualWindow.this);
		mUrlFactory = new URLFactory();
		context = ChatIndividualWindow.this;

		// Read before initializeUI because message parsing compares sender IDs against it.
		_StrUserID = mPreference.getStringValue(getString(R.string.pref_userId));
		initializeUI();
	}

	/**
	 * Everything after reading the extras, including finding views and setting up PubNub, runs
	 * only when the intent carries extras.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_StrCaregiver = extras.getString("CaregiverName", "");
			_StrChannelName = extras.getString("ChannelName", "");
			_StrCaregiverID = extras.getString("CaregiverID", "");
			_StrSenderID = extras.getString("SenderID", "");
			_StrNotification = extras.getString("Notification", "");
			isFromNotif = extras.getBoolean("fromNotification", false);

			String _StrchatType = extras.getString("ChatType", "");

			// A non-empty ChatType sends a broadcast with the CloseNewChatWindow action, for any
			// new-chat screen listening for it to close.
			if (!TextUtils.isEmpty(_StrchatType)) {
				Intent intent = new Intent("CloseNewChatWindow");
				sendBroadcast(intent);
			}

			// PubNub must be ready before the push and subscribe calls below.
			initializePubNub();
			edt_messageText = (EditText) findViewById(R.id.message_text);
			btn_sendMessage = (TextView) findViewById(R.id.send_message);
			btn_sendMessage.setOnClickListener(this);

			listView_chatList = (PullToUpdateListView) findViewById(R.id.chatList);

			chat_swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_refresh_layout);
			chat_swipe_refresh_layout.setColorSchemeResources(R.color.orange,
					R.color.text_green_light, R.color.blue);
			chat_swipe_refresh_layout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A fresh list is created so the reloaded history does not append to
							// the rows already shown.
							messageArrayList = new ArrayList<ChatMessageBean>();
							FetchChatHistory();
						}
					});

			listView_chatList.setPullMode(PullToUpdateListView.MODE.UP_ONLY);
			listView_chatList.setOnRefreshListener(new IonRefreshListener() {
				@Override
				public void onRefreshUp() {
				}

				@Override
				public void onRefeshDown() {
					listView_chatList.onRefreshDownComplete(null);

					messageArrayList = new ArrayList<ChatMessageBean>();
					FetchChatHistory();
				}
			});
			// Push for this device's registration ID is turned off while the chat is open and
			// turned back on in onBackPressed.
			try {
				pubnub.disablePushNotificationsOnChannel(_StrChannelName,
						mPreference.getStringValue("PROPERTY_REG_ID"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			subscribeChannel(_StrChannelName);

			// Without a notification the names come in the extras alongside the IDs, in the same
			// order, and history loads in initializeUI.
			if (TextUtils.isEmpty(_StrNotification)) {
				if (_StrCaregiverID.contains(",")) {
					CaregiverIdArray = _StrCaregiverID.trim().split(",");
					CaregiverNameArray = _StrCaregiver.trim().split(",");
					chatType = true;

				}
			} else {
				if (_StrCaregiverID.contains(",")) {
					chatType = true;
					CaregiverIdArray = _StrCaregiverID.trim().split(",");
					// IDs are sorted as strings, so "7,12" becomes ["12", "7"]; the names array
					// starts empty and ParserSingleChat fills it by matching IDs, so it follows
					// the sorted order.
					Arrays.sort(CaregiverIdArray);

					CaregiverNameArray = new String[CaregiverIdArray.length];

				}
				// The caregiver list reply supplies the names used for the title and the row
				// labels.
				if (!mWHTKUtility.haveNetworkConnection(context)) {
					mWHTKUtility.internetConnectionPopup(context);
				} else {
					FetchCaregiverChatList(true);
				}

			}
		}

	}

	/**
	 * Asks the server, over GET, to subscribe the channel using the subscriber key and access
	 * token; the reply arrives at httpResponse, which then subscribes the channel on PubNub.
	 */
	public void subscribeChannelForNotification() {

		String subscriberPubNubKey = context.getResources().getString(
				R.string.pubNub_SubscriberKey);

		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
				ChatIndividualWindow.this, HTTP_REQ_FETCHSUBSCRIBERCHANNEL, HttpTaskExecutor.GET,
				false);
		httpTaskExecutor.execute(mUrlFactory.getSubscribeChannel(
				subscriberPubNubKey, accessToken, _StrChannelName));
	}

	/**
	 * getExtras must run first: it sets the title text, the views and the PubNub client that the
	 * history fetch below uses.
	 */
	private void initializeUI() {
		getExtras();
		toolbar = (Toolbar) findViewById(R.id.app_bar);

		toolbar.setTitleTextColor(context.getResources()
				.getColor(R.color.white));
		toolbar.setTitle(_StrCaregiver);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The back arrow drawable is tinted white to match the title text.
		Drawable upArrow = getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		// From a notification the history is loaded once ParserSingleChat has found the names.
		if (!mWHTKUtility.haveNetworkConnection(context)) {
			mWHTKUtility.internetConnectionPopup(context);
		} else if (TextUtils.isEmpty(_StrNotification)) {
			FetchChatHistory();
		}
	}

	/**
	 * Loads the newest 100 past messages with timetokens. ParseHistory runs on the UI thread, as
	 * it changes the list the adapter reads; the refresh indicator stops on any reply.
	 */
	private void FetchChatHistory() {

		pubnub.history(_StrChannelName,                // Channel Name
				true,                         // Include Timetoken
				100,                          // Limit
				new Callback() {

					@Override
					public void successCallback(String channel, final Object response) {
						runOnUiThread(new Runnable() {
							public void run() {
								chat_swipe_refresh_layout.setRefreshing(false);
								ParseHistory(response.toString());
							}
						});

						super.successCallback(channel, response);
					}

					@Override
					public void successCallback(String channel, Object message,
							String timetoken) {
						super.successCallback(channel, message, timetoken);
					}

					// On error no rows change; only the refresh indicator stops.
					@Override
					public void errorCallback(String channel, PubnubError error) {
						runOnUiThread(new Runnable() {
							public void run() {
								chat_swipe_refresh_layout.setRefreshing(false);
							}
						});
						super.errorCallback(channel, error);
					}

				}) ;
	}

	/**
	 * Builds headers from the API key, access token and user ID, then issues a GET for the
	 * caregiver chat list; showProgress is passed to the executor, and the reply reaches
	 * ParserSingleChat through httpResponse.
	 */
	private void FetchCaregiverChatList(boolean showProgress) {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(
						mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
				ChatIndividualWindow.this, null, null, tableHeader, HTTP_REQ_FETCHCAREGIVERCHATLIST, HttpTaskExecutor.GET,
				showProgress);
		httpTaskExecutor.execute(mUrlFactory.getCaregiverChatList());
	}

	/**
	 * From a notification, a new client is built with the publish and subscribe keys and stored in
	 * the DataSource singleton; otherwise the client stored there earlier is reused.
	 */
	private void initializePubNub() {
		try {
			if (isFromNotif) {
				String ORIGIN = "pubsub";
				pubnub = new Pubnub(context.getResources().getString(
						R.string.pubNub_PublishKey), context.getResources()
						.getString(R.string.pubNub_SubscriberKey));
				pubnub.setCacheBusting(false);
				pubnub.setOrigin(ORIGIN);
				String stub = System.getProperty("whtk.pubnub.origin"); // "host:port"; the client's URL is origin + "." + domain
				// When the property is set, the text before its first dot becomes the origin and
				// the rest becomes the domain, replacing the origin set above.
				if (stub != null) { pubnub.setOrigin(stub.substring(0, stub.indexOf('.'))); pubnub.setDomain(stub.substring(stub.indexOf('.') + 1)); }
				DataSource.getInstance().setPubnub(pubnub);
			} else {
				pubnub = DataSource.getInstance().getPubnub();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up leaves as Back does.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subscribes to the channel and routes each received message to notifyUser; connection events
	 * and errors are ignored, and a PubnubException is caught with no action.
	 */
	public void subscribeChannel(String channel) {

		try {
			pubnub.subscribe(channel, new Callback() {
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
				public void successCallback(String channel, Object message) {
					notifyUser(message);
				}

				@Override
				public void errorCallback(String channel, PubnubError error) {
				}
			});
		} catch (PubnubException e) {
		}

		// The publish callback is recreated on each call here.
		callback = new Callback() {
			@Override
			public void successCallback(String channel, Object response) {
			}

			@Override
			public void errorCallback(String channel, PubnubError error) {
			}
		};

	}

	/**
	 * Only JSONObject messages change the screen; the work runs on the UI thread because it
	 * touches the list, the adapter and the input box.
	 */
	private void notifyUser(final Object message) {
		try {
			if (message instanceof JSONObject) {
				final JSONObject obj = (JSONObject) message;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The MessageSent preference is set on every JSON message, whoever sent
						// it.
						mPreference.savePreferences("MessageSent", true);

						try {
							// Handles payloads with pn_gcm.data, the shape onClick publishes; a
							// missing key throws and skips ahead to the aps block.
							JSONObject jobj = obj.getJSONObject("pn_gcm")
									.getJSONObject("data");
							_StrMessage = jobj.getString("message");
							String iSenderID = jobj.getString("iSenderID");

							// A 12-hour time with seconds and no AM/PM marker.
							DateFormat df = new SimpleDateFormat(
									"M/d/yy hh:mm:ss");

							String currentDateandTime = df
									.format(new Date());

							
							// The stored chat summary gets the latest text and time under this
							// chat's caregiver IDs, names and channel.
							databaseHandler = new DatabaseHandler(ChatIndividualWindow.this);
							databaseHandler.updateChatDetail(_StrCaregiverID, _StrCaregiver, _StrChannelName, _StrMessage, currentDateandTime);
							databaseHandler.close();


							// A message shows as Mine when its sender is this user, else under the
							// sender's name.
							if (!chatType) {

								if (iSenderID.equalsIgnoreCase(_StrUserID)) {
									addNewMessage(new ChatMessageBean(
											_StrMessage, true, "Mine"));
								} else {
									addNewMessage(new ChatMessageBean(
											_StrMessage, false,
											_StrCaregiver));

								}
							} else {
								// In a group, the sender's index in CaregiverIdArray picks its
								// name; a sender not in the array gets no row, and an ID listed
								// twice adds the row twice.
								for (int j = 0; j < CaregiverIdArray.length; j++) {

									if (CaregiverIdArray[j]
											.equalsIgnoreCase(jobj
													.getString("iSenderID"))) {
										if (CaregiverIdArray[j].equalsIgnoreCase(_StrUserID)) {
											addNewMessage(new ChatMessageBean(
													_StrMessage, true, "Mine"));
										} else {
											addNewMessage(new ChatMessageBean(
													_StrMessage, false,
													CaregiverNameArray[j]));
										}

									}
								}
							}

							// Only the sender's own echo ends the pending send state, so a message
							// from someone else leaves the box alone.
							if (state && iSenderID.equalsIgnoreCase(_StrUserID)) {
								edt_messageText.setText("");
								state = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Runs apart from the block above: a top-level aps object is shown
							// from its alert text, labelled as this user's when a send is pending
							// and under _StrCaregiver otherwise.
							JSONObject iosobj = obj.getJSONObject("aps");

							_StrMessage = iosobj.getString("alert");

							if (state) {
								edt_messageText.setText("");
								state = false;
								addNewMessage(new ChatMessageBean(_StrMessage,
										true, "Mine"));
							} else {
								addNewMessage(new ChatMessageBean(_StrMessage,
										false, _StrCaregiver));

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (message instanceof String) {

				final String s = (String) message;

				runOnUiThread(new Runnable() {
					public void run() {
					}
				});

			} else if (message instanceof JSONArray) {
				final JSONArray array = (JSONArray) message;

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
	 * Adds the message at the end, refreshes the adapter and scrolls to the last row; the fifth
	 * message, for example, selects position 4.
	 */
	private void addNewMessage(ChatMessageBean newMessage) {
		messageArrayList.add(newMessage);
		// An empty history never creates the adapter
		if (chatIndividualAdapter == null) {
			chatIndividualAdapter = new ChatIndividualAdapter(context,
					messageArrayList);
			listView_chatList.setAdapter(chatIndividualAdapter);
		}
		chatIndividualAdapter.notifyDataSetChanged();
		listView_chatList.setSelection(messageArrayList.size() - 1);

	}

	/**
	 * Checks the channel and the text, then publishes one message carrying a GCM payload, an APNS
	 * payload and plain top-level fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_message:
			String newMessage = edt_messageText.getText().toString().trim();

			if (TextUtils.isEmpty(_StrChannelName)) {
				Toast.makeText(ChatIndividualWindow.this,
						"Please add user to chat", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newMessage)) {
				Toast.makeText(ChatIndividualWindow.this,
						"Please type message.", Toast.LENGTH_SHORT).show();
			} else {
				// With all three set, the first branch below is taken, and the message carries
				// both the APNS and the GCM payloads.
				gcm = true;
				apns = true;
				nativ = true;
				// A 12-hour time to the minute with an AM/PM marker, sent as datetime.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:aa");
			
				String currentDateandTime = df
						.format(new Date());
				PnGcmMessage gcmMessage = new PnGcmMessage();
				PnApnsMessage apnsMessage = new PnApnsMessage();

				try {
					// The receiving side reads pn_gcm.data, so iSenderID and message must keep
					// these keys for notifyUser and ParseHistory to show the row.
					JSONObject obj = new JSONObject();
					obj.put("type", "A");
					obj.put("iSenderID", _StrUserID);
					obj.put("iReceiverID", _StrCaregiverID);
					obj.put("message", newMessage);
					obj.put("cid", _StrChannelName);

					obj.put("datetime", currentDateandTime);
					obj.put("CaregiverName", _StrCaregiver);

					JSONArray jsonArray = new JSONArray();
					jsonArray.put(obj);

					gcmMessage.setData(obj);
					// The APNS alert is the raw text, with type, channel and both IDs added as
					// extra keys.
					apnsMessage.setApsAlert(newMessage);

					try {
						apnsMessage.put("type", "A");
						apnsMessage.put("cid", _StrChannelName);
						apnsMessage.put("iSenderID", _StrUserID);
						apnsMessage.put("iReceiverID", _StrCaregiverID);

					} catch (JSONException e) {
					}

					PnMessage message = null;

					if (apns && gcm) {
						message = new PnMessage(pubnub, _StrChannelName,
								callback, apnsMessage, gcmMessage);
					} else if (apns) {
						message = new PnMessage(pubnub, _StrChannelName,
								callback, apnsMessage);
					} else if (gcm) {
						message = new PnMessage(pubnub, _StrChannelName,
								callback, gcmMessage);
					}

					if (message == null) {
						message = new PnMessage(pubnub, _StrChannelName,
								callback);
					}

					// Plain top-level fields for receivers that read the message without the push
					// wrappers.
					if (nativ) {
						try {
							message.put("cid", _StrChannelName);
							message.put("iSenderID", _StrUserID);
							message.put("iReceiverID", _StrCaregiverID);
							message.put("type", "A");
							message.put("message", newMessage);
						} catch (JSONException e) {
						}
					}

					// The callback, channel and client are set again after construction, before
					// publishing.
					message.setCallback(callback);
					message.setChannel(_StrChannelName);
					message.setPubnub(pubnub);

					try {
						// The box is cleared right after a successful publish; a PubnubException
						// skips the clear.
						message.publish();

						edt_messageText.setText("");
					} catch (PubnubException e) {
						switch (e.getPubnubError().errorCode) {
						// Handle the error based on your app design

						}

					}

					// Set even if publish threw. When this user's own message comes back the box
					// is cleared and this is reset.
					state = true;
				} catch (JSONException e) {

				}
			}
			break;
		}
	}

	/**
	 * Called on the UI thread from the history callback; it appends one row per entry to
	 * messageArrayList, so callers reset the list first to avoid duplicates.
	 */
	public void ParseHistory(String output) {
		ChatMessageBean model = new ChatMessageBean();
		try {
			JSONArray responseArray = new JSONArray(output);
			// History replies are an array whose first element is the array of entries, each the
			// message with its timetoken. Every message must hold pn_gcm.data, and the first one
			// that does not stops parsing of the rest.
			JSONArray arrobj = responseArray.getJSONArray(0);
			for (int i = 0; i < arrobj.length(); i++) {
				// A group message whose sender is not in CaregiverIdArray gets no row.
				model = null;
				// Rows follow the same sender rules as notifyUser: the user's own ID shows as
				// Mine, others show the caregiver name, and in groups the name at the sender's
				// index.
				JSONObject obj = arrobj.getJSONObject(i).getJSONObject("message");
				JSONObject jobj = obj.getJSONObject("pn_gcm").getJSONObject(
						"data");

				if (!chatType) {

					if (jobj.getString("iSenderID").equalsIgnoreCase(_StrUserID)) {
						// The constructor gets false, and message and isSenderMessage are then set
						// directly on the fields.
						model = new ChatMessageBean(false,
								jobj.getString("message"), "Mine");
						model.message = jobj.getString("message");
						model.isSenderMessage = true;
					} else {
						model = new ChatMessageBean(false,
								jobj.getString("message"), _StrCaregiver);
						model.message = jobj.getString("message");
						model.isSenderMessage = false;

					}
				} else {
					for (int j = 0; j < CaregiverIdArray.length; j++) {
						if (CaregiverIdArray[j].equalsIgnoreCase(jobj
								.getString("iSenderID"))) {
							if (CaregiverIdArray[j].equalsIgnoreCase(_StrUserID)) {
								model = new ChatMessageBean(false,
										jobj.getString("message"), "Mine");
								model.message = jobj.getString("message");
								model.isSenderMessage = true;
							} else {

								model = new ChatMessageBean(false,
										jobj.getString("message"),
										CaregiverNameArray[j]);
								model.message = jobj.getString("message");
								model.isSenderMessage = false;
							}

						}

					}

				}

				if (model != null)
					messageArrayList.add(model);

				// On the UI thread this runs at once, so each entry builds a new adapter over the
				// whole list; three entries make three adapters, and the last one shows all three
				// rows.
				runOnUiThread(new Runnable() {

					public void run() {

						chatIndividualAdapter = new ChatIndividualAdapter(
								context, messageArrayList);
						listView_chatList.setAdapter(chatIndividualAdapter);

						chat_swipe_refresh_layout.setRefreshing(false);

						// Past eight rows, the list keeps the newest row at the bottom and scrolls
						// on additions.
						if (listView_chatList.getCount() > 8) {
							listView_chatList
									.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

							listView_chatList.setStackFromBottom(true);
						}

					}
				});

			}

		} catch (Exception e) {
			// A malformed entry ends the loop, but rows already added stay shown.
			e.printStackTrace();
		}

	}

	
	/**
	 * Dispatches by request code: the caregiver list goes to ParserSingleChat, and the subscribe
	 * reply triggers a PubNub subscribe.
	 */
	@Override
	public void httpResponse(String response,int requestCode) {
		
		switch (requestCode) {
		case HTTP_REQ_FETCHCAREGIVERCHATLIST:
			ParserSingleChat(response);
			break;
		
		case HTTP_REQ_FETCHSUBSCRIBERCHANNEL:
			subscribeChannel(_StrChannelName);
			break;

		}
	}

	/**
	 * Parses the caregiver list reply. For one-to-one chats, the name of the DATA entry matching
	 * the caregiver or sender ID becomes _StrCaregiver, and the last match wins. The names then
	 * title the chat and label the history, which is loaded here.
	 */
	public void ParserSingleChat(String output) {
		StringBuilder groupUserNameSb = new StringBuilder();
		StringBuilder groupChannelSb = new StringBuilder();
		try {
			String prefix = "";
			JSONObject obj = new JSONObject(output);
			JSONArray priarr = obj.getJSONArray("DATA");

			for (int i = 0; i < priarr.length(); i++) {
				JSONObject priobj = priarr.getJSONObject(i);

				// The DATA scan only applies to one-to-one chats; group names come from GROUP
				// below.
				if (!_StrCaregiverID.contains(",")) {
					if (priobj.getString("iUserID").equalsIgnoreCase(
							_StrCaregiverID)
							|| priobj.getString("iUserID").equalsIgnoreCase(
									_StrSenderID)) {

						_StrCaregiver = priobj.getString("vUserName");

					}
				}

			}
			JSONArray gparr = obj.getJSONArray("GROUP");
			for (int i = 0; i < gparr.length(); i++) {
				JSONObject gpobj = gparr.getJSONObject(i);

				// Only the GROUP entry for this channel is used, and its user_data members are
				// matched to CaregiverIdArray by ID.
				if (_StrChannelName.equalsIgnoreCase(gpobj
						.getString("vChannel"))) {
					JSONArray gpdarr = gpobj.getJSONArray("user_data");

					for (int j = 0; j < gpdarr.length(); j++) {
						JSONObject gpdobj = gpdarr.getJSONObject(j);
						for (int k = 0; k < CaregiverIdArray.length; k++) {

							if (gpdobj.getString("iUserID").equalsIgnoreCase(CaregiverIdArray[k])) {
								// The name goes to the same index as its ID, so IDs ["12", "7"]
								// and a member with ID 7 fill index 1, which is where sender
								// lookups find it.
								CaregiverNameArray[k] = gpdobj
										.getString("vUserName");

								// prefix is empty for the first name, so the list has no leading
								// comma.
								groupUserNameSb.append(prefix);

								prefix = ",";
								groupUserNameSb.append(gpdobj
										.getString("vUserName"));
							}
						}
					}
					// Names are joined in user_data order, not in ID order.
					_StrCaregiver = groupUserNameSb.toString();
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Runs even when parsing failed, so history still loads with whatever names were found.
		chat_swipe_refresh_layout.setRefreshing(false);
		toolbar.setTitle(_StrCaregiver);
		FetchChatHistory();
	}

	/**
	 * Skips when a refresh is already showing, so repeated calls do not start overlapping history
	 * loads; otherwise it clears the list and reloads.
	 */
	public void swipeDownRefresh(int lastVisibleElement) {
		if (chat_swipe_refresh_layout.isRefreshing() == false) {
			chat_swipe_refresh_layout.setRefreshing(true);
			messageArrayList = new ArrayList<ChatMessageBean>();

			FetchChatHistory();
		}
	}

	/**
	 * Push for the channel is turned back on and its subscription ended before leaving; from a
	 * notification, HomeActivity is started on a cleared task instead of returning to whatever
	 * was behind.
	 */
	@Override
	public void onBackPressed() {
		// Uses the same registration ID preference as the disable call in getExtras.
		try {
			pubnub.enablePushNotificationsOnChannel(_StrChannelName,
					mPreference.getStringValue("PROPERTY_REG_ID"));
			pubnub.unsubscribe(_StrChannelName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isFromNotif) {
			Intent intent = new Intent(ChatIndividualWindow.this,
					HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		finish();
		super.onBackPressed();
	}
}
