/*
 * Drives the chat screens end to end under Robolectric against a local stub server. family() makes
 * three linked accounts, and a second PubNub client aimed at the stub plays the other caregivers:
 * it publishes their messages, reads channel history and lists a device's push channels. The
 * screen helpers log a user in, open Home's Chat tab, the new-message screen and the caregiver
 * picker, then read list rows back as plain strings for comparison. Every started activity is
 * recorded so that closeScreens can take each one down after the test, along with the second
 * client.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miriro.whtk.beans.ChatMessageHistoryBean;
import com.miriro.whtk.fragment.ChatFragment;
import com.miriro.whtk.ui.ChatCareGiverOption;
import com.miriro.whtk.ui.ChatIndividualWindow;
import com.miriro.whtk.ui.ChatNewActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.Preference;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.ParsePosition;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat between the caregivers of one family: Ann on the app's screens, Ben and Cat through their own PubNub client. */
public class ChatJobsTest extends AppTestBase {

	/**
	 * Each controller that start() builds, in start order, so closeScreens can run each one's
	 * lifecycle to its end.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Second client shared by send, history and pushChannels; it is null until family() runs,
	 * which closeScreens checks before shutting it down.
	 */
	private Pubnub other;
	private Account ann, ben, cat;
	/**
	 * Ann's private channel with Ben, read from the first entry of her chat list; the group test
	 * reads Cat's channel at index 1 of the same list.
	 */
	private String benChannel;

	@After
	public void closeScreens() {
		// Pausing, stopping and destroying each screen runs its teardown callbacks before the next
		// test starts.
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		if (other != null)
			other.shutdown();
	}

	/** Ann (primary) and Ben and Cat, two caregivers she added who then signed up. */
	private void family() throws Exception {
		other = client();
		ann = newPrimary("Ann");
		ben = newSecondary(ann, "Ben");
		cat = newSecondary(ann, "Cat");
		// Taking index 0 as Ben's channel relies on the server listing caregivers in the order
		// they were added, with Ben before Cat.
		benChannel = call("caretaker/list_caretakers_chat", auth(ann)).getJSONArray("DATA").getJSONObject(0)
				.getString("vChannel");
	}

	static Pubnub client() {
		Pubnub pubnub = new Pubnub("pub-local", "sub-local");
		// Cache busting is turned off so the client keeps the fixed origin set below instead of
		// varying it.
		pubnub.setCacheBusting(false);
		// Origin and domain are joined with a dot into the host, so "127" and "0.0.1:port"
		// together name the stub server on the loopback address.
		pubnub.setOrigin("127");
		pubnub.setDomain("0.0.1:" + server.getPort());
		return pubnub;
	}

	/** Publishes as the app does (its pn_gcm part) and returns the message's timetoken. */
	private long send(Account from, String to, String channel, String text) throws Exception {
		// Same fields the app sends; for a group, iReceiverID holds the other members' ids joined
		// by commas.
		JSONObject data = new JSONObject().put("type", "A").put("iSenderID", from.userId).put("iReceiverID", to)
				.put("message", text).put("cid", channel);
		// A publish reply is a JSON array whose third element is the timetoken as a string, so
		// index 2 is parsed as a long for later clock() checks.
		return Long.parseLong(((JSONArray) reply(cb -> other.publish(channel,
				new JSONObject().put("pn_gcm", new JSONObject().put("data", data)), cb))).getString(2));
	}

	/** The channel's stored messages, oldest first, as "senderId: text". */
	private List<String> history(String channel) throws Exception {
		// The first element of a history reply is the message array, oldest first; the count of
		// 100 caps it at the newest 100 messages.
		JSONArray messages = ((JSONArray) reply(cb -> other.history(channel, 100, cb))).getJSONArray(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			// Every stored message must carry pn_gcm.data; one without it throws a JSONException
			// and fails the test.
			JSONObject data = messages.getJSONObject(i).getJSONObject("pn_gcm").getJSONObject("data");
			out.add(data.getString("iSenderID") + ": " + data.getString("message"));
		}
		return out;
	}

	private interface Call {
		void run(Callback callback) throws Exception;
	}

	/** Waits for the reply without running the main looper: what reaches the screens meanwhile waits there. */
	private static Object reply(Call call) throws Exception {
		// Only successCallback completes the future, so a failed request surfaces as a
		// TimeoutException after 15 seconds.
		CompletableFuture<Object> reply = new CompletableFuture<>();
		call.run(new Callback() {
			@Override
			public void successCallback(String channel, Object message) {
				reply.complete(message);
			}
		});
		return reply.get(15, TimeUnit.SECONDS);
	}

	/** True while a PubNub long-poll waits on the stub server: a subscription is live. */
	private static boolean polling() {
		// Scans every live thread for one whose top frame is a wait call made directly from the
		// stub's subscribe handler, which means a long-poll is parked on the server.
		for (StackTraceElement[] at : Thread.getAllStackTraces().values())
			if (at.length > 1 && at[0].getMethodName().startsWith("wait")
					&& at[1].getClassName().endsWith("stub.PubNubService") && at[1].getMethodName().equals("subscribe"))
				return true;
		return false;
	}

	/** The channels the stub server has this device's pushes on for, as a JSON array. */
	private String pushChannels(String device) {
		try {
			// The array's text is compared as a whole by the callers, so both the set of channels
			// and their order matter.
			return reply(cb -> other.requestPushNotificationEnabledChannelsForDeviceRegistrationId(device, cb)).toString();
		} catch (Exception e) {
			// Rethrown unchecked so the method can sit inside the boolean lambdas passed to
			// waitFor.
			throw new RuntimeException(e);
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails here when a screen launched a different activity than the test expects, instead of
		// starting the wrong one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume; keeping the controller lets
		// closeScreens finish it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Logs the account in on this device and opens the drawer's Chat entry. */
	private ChatFragment openChatTab(Account account) {
		storeSession(account);
		android.content.Context app = RuntimeEnvironment.getApplication();
		new Preference(app).savePreferences(app.getString(R.string.pref_show_welcome_dialog), true);
		new Preference(app).savePreferences(app.getString(R.string.pref_show_sec_dialog), true);
		HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the start's swap to Home, 300 ms on
		// Index 3 of the drawer is the Chat entry.
		home.onNavigationDrawerItemSelected(3);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // then the tab's, as a user taps it
		// The fragment swap is committed asynchronously, so the container is polled until it holds
		// the ChatFragment.
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
		return (ChatFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Conversation rows as "name|last message|time". */
	private static List<String> conversations(ListView list) {
		List<String> rows = new ArrayList<>();
		// The adapter is null before the first load, and the loop then returns no rows; getView
		// with no recycled view inflates a fresh row, so rows are read whether or not they are on
		// screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.textview_name) + "|" + text(row, R.id.textview_details) + "|"
					+ text(row, R.id.textview_time));
		}
		return rows;
	}

	/** Chat bubbles as "me: text" for one's own, else "sender: text". */
	private static List<String> bubbles(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Own messages hide the sender label, so any state other than VISIBLE counts as "me".
			boolean mine = row.findViewById(R.id.message_sender).getVisibility() != View.VISIBLE;
			rows.add((mine ? "me" : text(row, R.id.message_sender)) + ": " + text(row, R.id.message_text));
		}
		return rows;
	}

	/** The message box (the bubbles carry the same id). */
	private static EditText box(Activity screen) {
		// Searching only inside the send button's parent finds the input, not a bubble that shares
		// its id.
		return ((View) screen.findViewById(R.id.send_message).getParent()).findViewById(R.id.message_text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String clock(long timetoken) {
		// Timetokens count 100-nanosecond units, so dividing by 10000 gives milliseconds, e.g.
		// 14500000000000000 becomes 1450000000000 ms.
		return new SimpleDateFormat("h:mm a").format(new Date(timetoken / 10000));
	}

	/** A finger pulling the view down from its top. */
	static void pullDown(View view) {
		// Every event shares one down time, which is what ties the moves and the release into a
		// single gesture.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 20; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 805, 0));
	}

	@Test
	public void browseConversationsShowsEachChannelsLastMessageAndPullRefreshes() throws Exception {
		family();
		// The server returns the new group's channel for Ann, Ben and Cat.
		String group = call("caretaker/group_chat", auth(ann), "all_user_ids", ben.userId + "," + cat.userId)
				.getJSONArray("DATA").getJSONObject(0).getString("vChannel");
		long benTime = send(ben, ann.userId, benChannel, "Pick-up at 5?");
		// Group receivers are the other two members' ids joined by commas.
		long catTime = send(cat, ann.userId + "," + ben.userId, group, "I'll bring snacks");

		ChatFragment chat = openChatTab(ann);
		ListView list = chat.getView().findViewById(R.id.list_message);
		// One row for the private chat with Ben and one for the group.
		waitFor(() -> conversations(list).size() == 2);
		assertEquals(View.VISIBLE, list.getVisibility());
		Map<String, String> rowOf = new HashMap<>();
		// A group row names every member, Ann included, joined by commas.
		rowOf.put(group, "Ann,Ben,Cat|I'll bring snacks|" + clock(catTime));
		rowOf.put(benChannel, "Ben|Pick-up at 5?|" + clock(benTime));
		// The expected order is read from the stored rows, not hard-coded, because both messages
		// can land in the same second.
		List<ChatMessageHistoryBean> stored = new DatabaseHandler(chat.getActivity()).getChatDetails();
		SimpleDateFormat time = new SimpleDateFormat("M/d/yy hh:mm:ss a"); // newest first, as the screen sorts
		// Each comparison parses with a fresh ParsePosition, because parse advances the one it is
		// given.
		stored.sort((a, b) -> time.parse(b.dateTime, new ParsePosition(0)).compareTo(time.parse(a.dateTime, new ParsePosition(0))));
		List<String> expected = new ArrayList<>();
		for (ChatMessageHistoryBean row : stored)
			expected.add(rowOf.get(row.vChannel));
		// Exactly one stored row per channel.
		assertEquals(2, stored.size());
		assertEquals(expected, conversations(list));

		send(ben, ann.userId, benChannel, "Running late");
		pullDown(list);
		// After a new message and a pull, Ben's row shows his latest text; the size check after it
		// proves the row was replaced, not added.
		waitFor(() -> conversations(list).toString().contains("Ben|Running late|"));
		assertEquals(2, conversations(list).size());

		// a new user with nobody to chat with yet: the list is drawn and its spinner stops
		ChatFragment none = openChatTab(newPrimary("Dan"));
		// With no conversations the spinner must still be hidden once loading ends.
		waitFor(() -> none.getView().findViewById(R.id.layout_chat_progress).getVisibility() == View.GONE);

		// PubNub out of reach: each history request fails, and the stored conversations are drawn
		System.setProperty("whtk.pubnub.origin", "127.0.0.1:1");
		ListView offline = openChatTab(ann).getView().findViewById(R.id.list_message);
		// Both rows come from what the earlier loads stored on the device.
		waitFor(() -> conversations(offline).size() == 2);
	}

	@Test
	public void groupChatOpenedFromTheListNamesEachMembersMessages() throws Exception {
		family();
		String group = call("caretaker/group_chat", auth(ann), "all_user_ids", ben.userId + "," + cat.userId)
				.getJSONArray("DATA").getJSONObject(0).getString("vChannel");
		send(ben, ann.userId + "," + cat.userId, group, "Who takes Kim?");
		// Dan publishes into the group channel without being a member; the final assertion shows
		// the window leaves his message out.
		send(newSecondary(ann, "Dan"), ann.userId, group, "Not me"); // Dan is not in the group
		send(cat, ann.userId + "," + ben.userId, group, "I do");
		ChatFragment chat = openChatTab(ann);
		ListView list = chat.getView().findViewById(R.id.list_message);
		waitFor(() -> conversations(list).size() == 1);
		// Clicking row 0 fires the list's item listener, and the activity it starts is captured by
		// the shadow.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatIndividualWindow window = start(ChatIndividualWindow.class, shadowOf(chat.getActivity()).getNextStartedActivity());
		ListView messages = window.findViewById(R.id.chatList);
		// Waiting for the last message before comparing the whole list makes Dan's absence a real
		// exclusion, not a timing effect.
		waitFor(() -> bubbles(messages).contains("Cat: I do"));
		assertEquals(Arrays.asList("Ben: Who takes Kim?", "Cat: I do"), bubbles(messages));
	}

	/** Ann's Chat tab and its new-message button. */
	private ChatNewActivity newMessage() {
		return newMessage(openChatTab(ann));
	}

	private ChatNewActivity newMessage(ChatFragment chat) {
		// Waiting for the spinner to hide makes sure the list has loaded before the button is
		// used.
		waitFor(() -> chat.getView().findViewById(R.id.layout_chat_progress).getVisibility() == View.GONE);
		// The new-message button carries the plain id 1 rather than a resource id.
		chat.getView().findViewById(1).performClick();
		return start(ChatNewActivity.class, shadowOf(chat.getActivity()).getNextStartedActivity());
	}

	/** "To": the picker, the named caregivers ticked, Back; its result goes back to the screen. */
	private ChatCareGiverOption pick(ChatNewActivity screen, String... names) {
		// Tapping "To" starts the picker for a result, which the shadow records.
		screen.findViewById(R.id.layout_sender).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		ChatCareGiverOption picker = start(ChatCareGiverOption.class, pick.intent);
		ListView people = picker.findViewById(R.id.list_message);
		// The picker lists Ben and Cat but not Ann, so two rows mark a finished load;
		// getChildCount counts only rows that have been laid out.
		waitFor(() -> people.getChildCount() == 2);
		// Each row whose name matches is tapped; names not listed are skipped silently.
		for (String name : names)
			for (int i = 0; i < people.getChildCount(); i++)
				if (text(people.getChildAt(i), R.id.textview_name).equals(name))
					people.getChildAt(i).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // the rows redrawn, which stores the picks
		// Back is what sets the picker's result.
		picker.onBackPressed();
		// The result goes back to the screen only if the picker set one, as onActivityResult would
		// receive it.
		if (shadowOf(picker).getResultIntent() != null)
			shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Returned so a caller can check what the picker itself started.
		return picker;
	}

	@Test
	public void newConversationWithOneCaregiverSendsToHim() throws Exception {
		family();
		ChatFragment chat = openChatTab(ann);
		ChatNewActivity screen = newMessage(chat);
		TextView sendButton = screen.findViewById(R.id.send_message);
		EditText box = box(screen);
		assertFalse(sendButton.isEnabled());
		// performClick runs the listener even on a disabled button, so the toast for an empty "To"
		// is shown.
		sendButton.performClick();
		assertEquals("Please add user to chat", ShadowToast.getTextOfLatestToast());

		pick(screen, "Ben");
		assertEquals("Ben", text(screen.getWindow().getDecorView(), R.id.careGiver_list));
		// Text of only spaces counts as empty, though the button is enabled once someone is
		// picked.
		box.setText("   ");
		assertTrue(sendButton.isEnabled());
		sendButton.performClick();
		assertEquals("Please type message.", ShadowToast.getTextOfLatestToast());

		waitFor(ChatJobsTest::polling); // her subscription is live
		box.setText("Lunch at noon?");
		sendButton.performClick();
		ListView messages = screen.findViewById(R.id.chatList);
		// Own bubble shown and the box cleared after sending.
		waitFor(() -> bubbles(messages).equals(Arrays.asList("me: Lunch at noon?")));
		assertEquals("", box.getText().toString());
		// The new-message screen reused the existing private channel, so the message lands in
		// Ben's channel under Ann's id.
		assertEquals(Arrays.asList(ann.userId + ": Lunch at noon?"), history(benChannel));

		send(ben, ann.userId, benChannel, "Sure!");
		waitFor(() -> bubbles(messages).equals(Arrays.asList("me: Lunch at noon?", "Ben: Sure!")));

		// Up; Ben writes while she is away; a new message to him again gets his next one live
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
		send(ben, ann.userId, benChannel, "Where?");
		// Once no long-poll is parked, "Where?" can no longer reach her live.
		waitFor(() -> !polling());
		ChatNewActivity again = newMessage(chat);
		pick(again, "Ben");
		waitFor(ChatJobsTest::polling);
		send(ben, ann.userId, benChannel, "At the park");
		ListView thread = again.findViewById(R.id.chatList);
		// Only "At the park" is shown: the new-message screen loads no history, so "Where?" and
		// the earlier messages are absent.
		waitFor(() -> bubbles(thread).equals(Arrays.asList("Ben: At the park")));
	}

	@Test
	public void newGroupConversationGetsItsChannelAndSendsToAll() throws Exception {
		family();
		// Push registrations are keyed by this id, which the app reads from the PROPERTY_REG_ID
		// preference.
		String device = "device-" + ann.userId;
		new Preference(RuntimeEnvironment.getApplication()).savePreferences("PROPERTY_REG_ID", device);
		ChatFragment chat = openChatTab(ann);
		ChatNewActivity screen = newMessage(chat);
		pick(screen, "Ben", "Cat");
		// Picking two caregivers makes a group, whose label includes Ann herself.
		waitFor(() -> text(screen.getWindow().getDecorView(), R.id.careGiver_list).equals("Ann,Ben,Cat"));
		// The group exists on the server: Cat's own list shows it with all three members.
		JSONObject group = call("caretaker/list_caretakers_chat", auth(cat)).getJSONArray("GROUP").getJSONObject(0);
		String channel = group.getString("vChannel");
		assertEquals(3, group.getJSONArray("user_data").length());

		waitFor(ChatJobsTest::polling); // her subscription is live
		box(screen).setText("Who takes Kim on Friday?");
		screen.findViewById(R.id.send_message).performClick();
		ListView messages = screen.findViewById(R.id.chatList);
		waitFor(() -> bubbles(messages).equals(Arrays.asList("me: Who takes Kim on Friday?")));
		assertEquals(Arrays.asList(ann.userId + ": Who takes Kim on Friday?"), history(channel));

		box(screen).setText("Ben?");
		// Published before Ann taps send; the expected order below places Cat's message ahead of
		// Ann's second one.
		send(cat, ann.userId + "," + ben.userId, channel, "I can"); // on the server, not yet on her screen, as she sends
		screen.findViewById(R.id.send_message).performClick();
		waitFor(() -> bubbles(messages).contains("me: Ben?"));
		assertEquals(Arrays.asList("me: Who takes Kim on Friday?", "Cat: I can", "me: Ben?"), bubbles(messages));

		// Back: the private chats, which kept their pushes, and the group all push; opened again, the group is muted
		String catChannel = call("caretaker/list_caretakers_chat", auth(ann)).getJSONArray("DATA").getJSONObject(1)
				.getString("vChannel");
		screen.onBackPressed();
		// Compared as exact JSON text, so the three channels must appear in this order.
		waitFor(() -> pushChannels(device).equals(new JSONArray(Arrays.asList(benChannel, catChannel, channel)).toString()));
		pick(newMessage(chat), "Ben", "Cat");
		// Reopening the group mutes only its own channel; both private channels keep their pushes.
		waitFor(() -> pushChannels(device).equals(new JSONArray(Arrays.asList(benChannel, catChannel)).toString()));
	}

	@Test
	public void pickerLeftWithoutItsListPicksNobody() throws Exception {
		family();
		ChatNewActivity screen = newMessage();
		// The stored pick is Ben's, yet the two checks below expect an empty channel.
		pick(screen, "Ben"); // her pick stays stored
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Saved so the network can be restored for the second half.
		shadowOf(network).setActiveNetworkInfo(null); // offline the list never comes
		screen.findViewById(R.id.layout_sender).performClick();
		ChatCareGiverOption picker = start(ChatCareGiverOption.class, shadowOf(screen).getNextStartedActivityForResult().intent);
		picker.onBackPressed();
		// Backing out before the list arrives returns an empty ChannelName.
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("ChannelName"));

		shadowOf(network).setActiveNetworkInfo(online);
		call("user/logout/format/json", auth(ann)); // her session ends: the server refuses the list
		screen.findViewById(R.id.layout_sender).performClick();
		ChatCareGiverOption refused = start(ChatCareGiverOption.class, shadowOf(screen).getNextStartedActivityForResult().intent);
		ListView people = refused.findViewById(R.id.list_message);
		// A refused reply still sets an adapter, so its presence marks that the reply was handled.
		waitFor(() -> people.getAdapter() != null);
		refused.onBackPressed();
		// A refused list also returns an empty ChannelName.
		assertEquals("", shadowOf(refused).getResultIntent().getStringExtra("ChannelName"));
	}

	@Test
	public void chatOpenedFromTheListShowsHistoryLiveMessagesAndSends() throws Exception {
		family();
		send(ann, ben.userId, benChannel, "Hi Ben");
		send(ben, ann.userId, benChannel, "Hi Ann");
		ChatFragment chat = openChatTab(ann);
		ListView list = chat.getView().findViewById(R.id.list_message);
		waitFor(() -> !conversations(list).isEmpty());
		assertEquals(1, conversations(list).size());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatIndividualWindow window = start(ChatIndividualWindow.class, shadowOf(chat.getActivity()).getNextStartedActivity());
		ListView messages = window.findViewById(R.id.chatList);
		// History comes oldest first, with Ann's own message shown as "me".
		waitFor(() -> bubbles(messages).equals(Arrays.asList("me: Hi Ben", "Ben: Hi Ann")));
		assertEquals("Ben", window.getSupportActionBar().getTitle());

		waitFor(ChatJobsTest::polling); // her subscription is live
		send(ben, ann.userId, benChannel, "Can you pick up Kim?");
		waitFor(() -> bubbles(messages).contains("Ben: Can you pick up Kim?"));
		box(window).setText("Yes, at 5");
		window.findViewById(R.id.send_message).performClick();
		waitFor(() -> bubbles(messages).contains("me: Yes, at 5"));
		// Index 3 is the fourth message: Hi Ben, Hi Ann, Ben's question, then Ann's reply.
		assertEquals(ann.userId + ": Yes, at 5", history(benChannel).get(3));

		// Up; Ben writes 97 more while she is away; reopened, the chat shows the newest 100 and gets live messages
		shadowOf(window).clickMenuItem(android.R.id.home);
		assertTrue(window.isFinishing());
		// With these 97 the channel holds 4 + 97 = 101 messages, one more than a history load
		// returns.
		for (int i = 1; i <= 97; i++)
			send(ben, ann.userId, benChannel, "Note " + i);
		waitFor(() -> !polling());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ListView thread = start(ChatIndividualWindow.class, shadowOf(chat.getActivity()).getNextStartedActivity())
				.findViewById(R.id.chatList);
		// Waits for both the full page and a live subscription before checking live delivery.
		waitFor(() -> bubbles(thread).size() == 100 && polling());
		// The newest 100 drop the oldest message, "Hi Ben", so "Hi Ann" comes first and "Note 97"
		// is at index 99.
		assertEquals("Ben: Hi Ann", bubbles(thread).get(0));
		assertEquals("Ben: Note 97", bubbles(thread).get(99));
		send(ben, ann.userId, benChannel, "Home now");
		waitFor(() -> bubbles(thread).contains("Ben: Home now"));
	}

	@Test
	public void chatOpensFromANotificationAndFromThePicker() throws Exception {
		family();
		send(ben, ann.userId, benChannel, "Call me");
		storeSession(ann);
		String device = "device-" + ann.userId;
		new Preference(RuntimeEnvironment.getApplication()).savePreferences("PROPERTY_REG_ID", device);
		// Ben's message reaches Ann's phone as the GCM push PubNub makes of it (its pn_gcm data); she taps it
		NotificationJobsTest.push("type", "A", "message", "Call me", "cid", benChannel, "iReceiverID", ann.userId,
				"iSenderID", ben.userId, "CaregiverName", "Ann");
		// The notification is looked up by Ben's user id as a number.
		Intent tapped = NotificationJobsTest.tap(shadowOf(NotificationJobsTest.notifications())
				.getNotification(Integer.parseInt(ben.userId)));
		// Opening the window straight from the tapped notification's intent.
		ChatIndividualWindow window = start(ChatIndividualWindow.class, tapped);
		ListView messages = window.findViewById(R.id.chatList);
		waitFor(() -> bubbles(messages).equals(Arrays.asList("Ben: Call me")));
		assertEquals("Ben", window.getSupportActionBar().getTitle());
		// Up: the channel's pushes, muted while the chat was open, are on again
		shadowOf(window).clickMenuItem(android.R.id.home);
		// Only Ben's channel is checked; other channels may be registered too.
		waitFor(() -> pushChannels(device).contains("\"" + benChannel + "\""));
		DataSource.getInstance().getPubnub().shutdown(); // the client that window made for itself

		ChatNewActivity screen = newMessage();
		ChatCareGiverOption picker = pick(screen, "Ben");
		Intent opened = shadowOf(picker).getNextStartedActivity();
		// The picker itself started the chat window, carrying Ben's existing channel.
		assertEquals(benChannel, opened.getStringExtra("ChannelName"));
		window = start(ChatIndividualWindow.class, opened);
		ListView thread = window.findViewById(R.id.chatList);
		waitFor(() -> bubbles(thread).equals(Arrays.asList("Ben: Call me")));
		waitFor(ChatJobsTest::polling); // her subscription is live
		box(window).setText("Calling now");
		send(ben, ann.userId, benChannel, "Or text me"); // on the server, not yet on her screen, as she sends
		window.findViewById(R.id.send_message).performClick();
		waitFor(() -> bubbles(thread).contains("me: Calling now"));
		// Ben's second message, published before Ann sends, sits ahead of hers in the list.
		assertEquals(Arrays.asList("Ben: Call me", "Ben: Or text me", "me: Calling now"), bubbles(thread));
	}
}
