/*
 * Checks the rules beneath the chat screens without driving full conversations: WHTKUtility's time
 * conversions and ChatHistoryAdapter's time column, the conversation list's comparator,
 * ChatListParser and ChatHistoryParser on broken or partial replies, and two failure paths on the
 * screens. Those are a group the server refuses and a pull-to-refresh on a chat with no history or
 * with PubNub out of reach. Tests that need PubNub put a client aimed at the stub server into
 * DataSource's shared slot and shut it down themselves, since nothing here tracks started screens.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miriro.whtk.adapter.ChatHistoryAdapter;
import com.miriro.whtk.beans.ChatGroupBean;
import com.miriro.whtk.beans.ChatMessageHistoryBean;
import com.miriro.whtk.fragment.ChatFragment;
import com.miriro.whtk.parser.ChatHistoryParser;
import com.miriro.whtk.parser.ChatListParser;
import com.miriro.whtk.ui.ChatIndividualWindow;
import com.miriro.whtk.ui.ChatNewActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.WHTKUtility;
import com.pubnub.api.Pubnub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the chat screens: stored chat times and how they show, and the chat replies' failure branches. */
public class ChatRulesTest extends AppTestBase {

	@Test
	public void chatTimesConvertAndShowAsTimeYesterdayOrDate() throws Exception {
		// The default zone is saved and set to UTC so the converted times are fixed; the finally
		// block restores it for other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// a history timetoken / 10^7 (seconds) as stored, then as the conversation list reads it
			assertEquals("12/13/15 09:46:40 AM", WHTKUtility.TimeStampConversion("1450000000"));
			assertEquals("12/13/15 9:46 AM", WHTKUtility.ChatDateTimeConversion("12/13/15 09:46:40 AM"));
			assertEquals("12/13/15 3:05 PM", WHTKUtility.ChatDateTimeConversion("12/13/15 03:05:00 PM"));
			// what the chat screens store for a live message: 12-hour clock without AM/PM, read as AM
			assertEquals("12/13/15 3:05 AM", WHTKUtility.ChatDateTimeConversion("12/13/15 03:05:00"));
			// Text that does not parse becomes an empty string in both conversions.
			assertEquals("", WHTKUtility.ChatDateTimeConversion("yesterday"));
			assertEquals("", WHTKUtility.TimeStampConversion("soon"));
		} finally {
			TimeZone.setDefault(zone);
		}

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 15);
		today.set(Calendar.MINUTE, 5);
		Calendar yesterday = (Calendar) today.clone();
		// Adding -1 to the day of year also steps back across a year boundary, so "yesterday"
		// holds on any date.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		SimpleDateFormat stored = new SimpleDateFormat("M/d/yy hh:mm:ss a");
		// a row without a time of its own shows none
		String[] times = {"", stored.format(today.getTime()), stored.format(yesterday.getTime()), "", "12/13/15 09:46:40 AM"};
		ArrayList<ChatMessageHistoryBean> rows = new ArrayList<>();
		for (String time : times) {
			ChatMessageHistoryBean row = new ChatMessageHistoryBean();
			row.dateTime = time;
			rows.add(row);
		}
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		ChatHistoryAdapter adapter = new ChatHistoryAdapter(host.get(), rows, true);
		String[] shown = new String[5];
		// getView is given no parent, so each row is inflated on its own.
		for (int i = 0; i < 5; i++)
			shown[i] = ((TextView) adapter.getView(i, null, null).findViewById(R.id.textview_time)).getText().toString();
		// Today shows its clock time, yesterday the word "Yesterday", an older date just the date,
		// and an empty time nothing.
		assertEquals("|3:05 PM|Yesterday||12/13/15", String.join("|", shown));
		host.destroy();

		// the conversation list: newest first by the stored time, not by its text
		rows.clear();
		// As text "01:00" sorts before "12:59", but as times 1:00 PM is later, so the expected
		// order proves the comparator parses.
		for (String time : new String[]{"1/9/16 03:00:00 PM", "1/15/16 12:59:00 PM", "1/15/16 01:00:00 PM"}) {
			ChatMessageHistoryBean row = new ChatMessageHistoryBean();
			row.dateTime = time;
			rows.add(row);
		}
		// NameComparator is an inner class, so it needs a ChatFragment instance to be created.
		rows.sort(new ChatFragment().new NameComparator());
		List<String> order = new ArrayList<>();
		for (ChatMessageHistoryBean row : rows)
			order.add(row.dateTime);
		assertEquals(Arrays.asList("1/15/16 01:00:00 PM", "1/15/16 12:59:00 PM", "1/9/16 03:00:00 PM"), order);
	}

	@Test
	public void chatListAndHistoryParsersKeepWhatCameBeforeABadEntry() throws Exception {
		ChatListParser lists = new ChatListParser();
		// A reply that is not JSON gives an empty list.
		assertTrue(lists.chatListParseResponse("Service unavailable").isEmpty());
		String ben = "{\"iUserID\":\"3\",\"vUserName\":\"Ben\",\"eType\":\"Secondary\",\"vChannel\":\"whtk_2_3\"}";
		// no GROUP, or an entry without its channel: the entries before stay
		assertEquals(1, lists.chatListParseResponse("{\"DATA\":[" + ben + "]}").size());
		// The second entry lacks vChannel, so parsing stops there: only the first Ben is kept and
		// the third is dropped.
		assertEquals(1, lists.chatListParseResponse("{\"DATA\":[" + ben + ",{\"iUserID\":\"4\"}," + ben + "],\"GROUP\":[]}").size());
		// The result holds the Ben entry at index 0, then the groups in order at 1 and 2.
		List<ChatGroupBean> parsed = lists.chatListParseResponse("{\"DATA\":[" + ben + "],\"GROUP\":[{\"iGroupID\":\"5\","
				+ "\"vChannel\":\"whtk_group_5\",\"user_data\":[{\"iUserID\":\"2\",\"vUserName\":\"Ann\",\"vDeviceToken\":\"\"},"
				+ "{\"iUserID\":\"3\",\"vUserName\":\"Ben\",\"vDeviceToken\":\"\"}]},{\"iGroupID\":\"6\",\"vChannel\":\"whtk_group_6\","
				+ "\"user_data\":[{\"iUserID\":\"4\",\"vUserName\":\"Cat\",\"vDeviceToken\":\"\"}]}]}");
		// A group entry joins its members' names and ids with commas.
		assertEquals("Ann,Ben 2,3", parsed.get(1).vUserName + " " + parsed.get(1).iUserID);
		// each group with its own members
		assertEquals(2, parsed.get(1).chatDataBeanList.size());
		assertEquals(1, parsed.get(2).chatDataBeanList.size());

		Context app = RuntimeEnvironment.getApplication();
		ArrayList<ChatGroupBean> channels = new ArrayList<>(parsed);
		ChatHistoryParser.chatHistoryParseResponse("Service unavailable", app, channels);
		ChatHistoryParser.chatHistoryParseResponse("[[],0,0]", app, channels);
		// Neither a non-JSON reply nor an empty history stores anything.
		assertTrue(new DatabaseHandler(app).getChatDetails().isEmpty());
		// a message without the app's pn_gcm part ends the reply: the one before it is stored
		ChatHistoryParser.chatHistoryParseResponse("[[" + message("whtk_2_3", "First") + ",{\"text\":\"plain\"},"
				+ message("whtk_2_3", "Third") + "],14500000000000000,14500000000000000]", app, channels);
		ChatHistoryParser.chatHistoryParseResponse("[[" + message("whtk_group_5", "All") + "],14500000000000000,0]", app, channels);
		List<ChatMessageHistoryBean> stored = new DatabaseHandler(app).getChatDetails();
		assertEquals(2, stored.size());
		// The sender's id and name are resolved from the channels list, through Ben's entry whose
		// channel matches.
		assertEquals("3 Ben whtk_2_3 First", stored.get(0).id + " " + stored.get(0).senderReceiverName + " "
				+ stored.get(0).vChannel + " " + stored.get(0).message);
		// A group message takes the group's joined ids and names.
		assertEquals("2,3 Ann,Ben All", stored.get(1).id + " " + stored.get(1).senderReceiverName + " " + stored.get(1).message);
		// The stored time comes from the reply's timetoken: 14500000000000000 / 10^7 = 1450000000
		// seconds.
		assertEquals(WHTKUtility.TimeStampConversion("1450000000"), stored.get(0).dateTime);
	}

	private static String message(String channel, String text) {
		// Every message built here is sent by user 3, Ben in the parsed list.
		return "{\"pn_gcm\":{\"data\":{\"type\":\"A\",\"iSenderID\":\"3\",\"cid\":\"" + channel + "\",\"message\":\"" + text + "\"}}}";
	}

	@Test
	public void refusedGroupLeavesNoChannelToSendTo() throws Exception {
		Account ann = newPrimary("Ann");
		// Caregivers added directly; neither signs up.
		String ben = call("caretaker/add", auth(ann), "vUserName", "Ben", "vLastName", "Test", "vEmail", newEmail("ben"),
				"vPhone", "555-555-0000", "eType", "Secondary").getJSONObject("DATA").getString("iUserID");
		String cat = call("caretaker/add", auth(ann), "vUserName", "Cat", "vLastName", "Test", "vEmail", newEmail("cat"),
				"vPhone", "555-555-0000", "eType", "Secondary").getJSONObject("DATA").getString("iUserID");
		storeSession(ann);
		Pubnub pubnub = new Pubnub("pub-local", "sub-local"); // the client the Chat tab shares
		pubnub.setOrigin("127");
		pubnub.setDomain("0.0.1:" + server.getPort());
		// The screen takes its client from DataSource's shared slot.
		DataSource.getInstance().setPubnub(pubnub);
		ActivityController<ChatNewActivity> controller = Robolectric.buildActivity(ChatNewActivity.class).setup();
		ChatNewActivity screen = controller.get();
		// Cat leaves the family while Ann's picker still lists her: the server refuses the group
		call("caretaker/delete", auth(ann), "iUserID", cat);
		screen.findViewById(R.id.layout_sender).performClick();
		// Delivers a picker result for a group of Ben and Cat, as if chosen before Cat was
		// removed.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("CaregiverName", "Ben,Cat").putExtra("CaregiverID", ben + "," + cat)
				.putExtra("ChannelName", "whtk_a,whtk_b").putExtra("ChatType", "group"));
		// A fixed one-second wait gives the group request time to be refused.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		EditText box = ((View) screen.findViewById(R.id.send_message).getParent()).findViewById(R.id.message_text);
		box.setText("Hello");
		// With no channel the button stays disabled even with text in the box.
		assertFalse(screen.findViewById(R.id.send_message).isEnabled());
		screen.findViewById(R.id.send_message).performClick();
		assertEquals("Please add user to chat", ShadowToast.getTextOfLatestToast());
		// Torn down by hand, since this class keeps no list of started screens.
		controller.pause().stop().destroy();
		pubnub.shutdown();
	}

	@Test
	public void chatRefreshStopsOnAnEmptyOrFailedHistory() throws Exception {
		storeSession(newPrimary("Ann"));
		// Port 1 on the loopback address, where the client is not expected to reach a server.
		Pubnub unreachable = new Pubnub("pub-local", "sub-local");
		unreachable.setCacheBusting(false);
		unreachable.setOrigin("127");
		unreachable.setDomain("0.0.1:1");
		// a chat where nothing was said yet, opened with a conversation row's extras; then with PubNub out of reach
		for (Pubnub pubnub : Arrays.asList(ChatJobsTest.client(), unreachable)) {
			DataSource.getInstance().setPubnub(pubnub);
			ActivityController<ChatIndividualWindow> controller = Robolectric.buildActivity(ChatIndividualWindow.class,
					new Intent(RuntimeEnvironment.getApplication(), ChatIndividualWindow.class).putExtra("CaregiverName", "Ben")
							.putExtra("CaregiverID", "3").putExtra("ChannelName", "whtk_new").putExtra("Notification", "")).setup();
			// The screen's field is read directly to reach its refresh layout.
			SwipeRefreshLayout swipe = controller.get().chat_swipe_refresh_layout;
			ChatJobsTest.pullDown(swipe);
			// The 800-pixel pull is enough to start the spinner.
			assertTrue(swipe.isRefreshing());
			// Robolectric draws no frames, so the spinner animation whose end calls the listener never
			// ends: the listener is called as the finished pull would.
			java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
			// Both an empty history and a failed request must stop the spinner.
			waitFor(() -> !swipe.isRefreshing());
			controller.pause().stop().destroy();
			pubnub.shutdown();
		}
	}
}
