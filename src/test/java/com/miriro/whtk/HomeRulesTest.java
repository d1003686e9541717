/*
 * Checks the rules behind the home screen. It covers the hour rows CalendarUtil builds for a day's
 * items, which date keys WHTKUtility accepts as today or later, and how HomePageParser groups a
 * homescreen reply by day. It also checks what the home, hand-off and badge-count parsers return
 * for failed, empty or partial replies. Dates come from day(), relative to the device clock, and
 * rows from row() as raw JSON, so every case holds whatever day the tests run.
 */
package com.miriro.whtk;

import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.beans.ReadBadgeCountBean;
import com.miriro.whtk.beans.TimeBean;
import com.miriro.whtk.parser.HandoffListParser;
import com.miriro.whtk.parser.HomePageParser;
import com.miriro.whtk.parser.ReadBadgeCountParser;
import com.miriro.whtk.util.CalendarUtil;
import com.miriro.whtk.util.WHTKUtility;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Which days the home screen keeps, how its rows are read, and what a bad reply gives. */
public class HomeRulesTest extends AppTestBase {

	/**
	 * Gives the date key that many days from today, formatted with Locale.US so the digits stay
	 * ASCII under any default locale. For example, day(-1) is yesterday's key, which the parser is
	 * expected to drop.
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** A home row as user/homescreen_v1 sends it, with the given type, time and category. */
	private static String row(String type, String id, String timing, String cat, String children) {
		// only_date is cut from the first ten characters of timing, so timing must start with a
		// yyyy-MM-dd date. children is pasted raw before the closing brace and must begin with a
		// comma when it is not empty.
		return "{\"type\":\"" + type + "\",\"creator\":\"7\",\"iUserID\":\"7\",\"iUserID_2\":\"8\",\"id\":\"" + id
				+ "\",\"vTitle\":\"T" + id + "\",\"vLocation\":\"\",\"is_main\":\"y\",\"is_repeated\":\"n\",\"eRead\":\"n\","
				+ "\"timing\":\"" + timing + "\",\"only_date\":\"" + timing.substring(0, 10) + "\",\"vChildID\":\"\","
				+ "\"caregiver\":\"Ann\",\"ePersonCat\":\"" + cat + "\"" + children + "}";
	}

	/** The calendar's hour rows for a day's items at the given times, the first flagged as today or not. */
	private static String hourRows(boolean today, String... timings) {
		List<HomePageListBean> items = new ArrayList<>();
		for (String timing : timings) {
			HomePageListBean item = new HomePageListBean();
			item.timing = timing;
			items.add(item);
		}
		// Only the first item carries the today flag, and timings must not be empty or get(0)
		// throws.
		items.get(0).isTodayAlreadyExist = today;
		StringBuilder rows = new StringBuilder();
		// Joins each TimeBean's displayString with commas, putting no comma before the first.
		for (TimeBean hour : new CalendarUtil().getHourListToDisplay(items))
			rows.append(rows.length() == 0 ? "" : ",").append(hour.displayString);
		return rows.toString();
	}

	@Test
	public void calendarHourRowsRunThroughTheLastItemsHour() {
		// Uses tomorrow so that the current time cannot clip the first rows.
		String day = day(1);
		// a to-do at 06:50 and an appointment from 22:10 to 22:40: rows from an hour before the first
		assertEquals("5 am,6 am,7 am,8 am,9 am,10 am,11 am,12 pm,1 pm,2 pm,3 pm,4 pm,5 pm,6 pm,7 pm,8 pm,9 pm,10 pm,11 pm",
				hourRows(false, day + " 06:50:00", day + " 22:10:00", day + " 22:40:00"));
		// The first item at 09:15 gives a first row at 8 am, an hour before its hour. The rows
		// still run to 11 pm though the last item is at noon.
		assertEquals("8 am,9 am,10 am,11 am,12 pm,1 pm,2 pm,3 pm,4 pm,5 pm,6 pm,7 pm,8 pm,9 pm,10 pm,11 pm",
				hourRows(false, day + " 09:15:00", day + " 12:00:00"));

		// a row flagged as today, now before its first item: the rows start from now and still reach the last item
		String today = hourRows(true, day + " 06:50:00", day + " 22:40:00");
		// Only the tail is checked, because the first row depends on the time of day the test
		// runs.
		assertTrue(today, today.endsWith(",10 pm,11 pm"));
	}

	@Test
	public void dateKeysFromTodayOnAreKept() {
		assertTrue(WHTKUtility.checkGreaterThanCurrentDate(day(0)));
		assertTrue(WHTKUtility.checkGreaterThanCurrentDate(day(30)));
		assertFalse(WHTKUtility.checkGreaterThanCurrentDate(day(-1)));
		// A key with a time part, an impossible month and null are all refused rather than
		// throwing.
		assertFalse(WHTKUtility.checkGreaterThanCurrentDate(day(0) + " 10:00:00"));
		assertFalse(WHTKUtility.checkGreaterThanCurrentDate("2030-13-01"));
		assertFalse(WHTKUtility.checkGreaterThanCurrentDate(null));
	}

	@Test
	public void homeReplyIsGroupedByDayInReplyOrderWithoutPastDays() {
		// The reply lists its keys out of date order, as tomorrow, yesterday, today.
		String today = day(0), tomorrow = day(1), yesterday = day(-1);
		String reply = "{\"SUCCESS\":\"1\",\"timestamp\":\"2030-01-01 10:00:00\",\"DATA\":{"
				+ "\"" + tomorrow + "\":[" + row("appointment", "5", tomorrow + " 09:00:00", "drop", "")
				+ "," + row("appointment", "5", tomorrow + " 11:00:00", "pick", "") + "],"
				+ "\"" + yesterday + "\":[" + row("todo", "3", yesterday + " 08:00:00", "", "") + "],"
				+ "\"" + today + "\":[" + row("todo", "4", today + " 23:00:00", "",
				",\"child_info\":[{\"iChildID\":\"2\",\"vChildName\":\"Kim\",\"vColor\":\"#ff0000\",\"vImage\":\"\"}]") + "]}}";

		HashMap<String, ArrayList> days = new HomePageParser().homeScreenListParser(reply);

		// The expected keys are the reply's order with yesterday removed, so the returned map must
		// keep the reply's insertion order.
		assertEquals("[" + tomorrow + ", " + today + "]", days.keySet().toString());
		ArrayList<HomePageListBean> next = days.get(tomorrow);
		// Both rows share id 5 yet both are kept, in reply order.
		assertEquals(2, next.size());
		assertEquals("drop", next.get(0).ePersonCat);
		assertEquals(tomorrow + " 11:00:00", next.get(1).timing);
		// The reply's top-level timestamp is copied onto each row.
		assertEquals("2030-01-01 10:00:00", next.get(1).mTimeStamp);
		// A row without child_info gets an empty list, not null.
		assertTrue(next.get(0).childDetailBeanList.isEmpty());
		HomePageListBean todo = (HomePageListBean) days.get(today).get(0);
		assertEquals("todo", todo.type);
		// A child_info entry's vChildName lands in the child bean's strName.
		assertEquals("Kim", todo.childDetailBeanList.get(0).strName);
	}

	@Test
	public void badRepliesGiveEmptyListsAndNoCounts() {
		HomePageParser home = new HomePageParser();
		// SUCCESS 0 and an empty string both give an empty map rather than null or an exception.
		assertTrue(home.homeScreenListParser("{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}").isEmpty());
		assertTrue(home.homeScreenListParser("").isEmpty());
		String tomorrow = day(1), later = day(2);
		// The later day's only row has just a type. The whole day is expected to vanish while
		// tomorrow survives.
		String missingKey = "{\"SUCCESS\":\"1\",\"DATA\":{\"" + tomorrow + "\":[" + row("todo", "1", tomorrow + " 08:00:00", "", "")
				+ "],\"" + later + "\":[{\"type\":\"todo\"}]}}";
		assertEquals("[" + tomorrow + "]", home.homeScreenListParser(missingKey).keySet().toString());

		HandoffListParser handoffs = new HandoffListParser();
		assertTrue(handoffs.getHandoffList("{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}").isEmpty());
		assertTrue(handoffs.getHandoffList("").isEmpty());
		// A hand-off row carrying only its id yields an empty list.
		assertTrue(handoffs.getHandoffList("{\"SUCCESS\":\"1\",\"DATA\":{\"" + tomorrow + "\":[{\"handoff_id\":\"1\"}]}}").isEmpty());

		ReadBadgeCountBean refused = new ReadBadgeCountParser().ReadBadgeCountParser(
				"{\"SUCCESS\":\"0\",\"MESSAGE\":\"Invalid user.\",\"DATA\":\"Your session has expired.\"}");
		assertEquals(0, refused.success);
		// On refusal the message holds the DATA string, not MESSAGE.
		assertEquals("Your session has expired.", refused.message);
		assertNull(refused.badgeCount);
		// A reply that cannot be parsed also leaves badgeCount null.
		assertNull(new ReadBadgeCountParser().ReadBadgeCountParser("").badgeCount);
		ReadBadgeCountBean counts = new ReadBadgeCountParser().ReadBadgeCountParser(
				"{\"SUCCESS\":\"1\",\"DATA\":{\"unread_appointment\":\"2\",\"unread_todo\":0,\"unread_handoff\":\"5\"}}");
		// Counts are keyed 1, 2 and 4 for appointments, to-dos and hand-offs. The to-do count sent
		// as the bare number 0 is read like the quoted ones.
		assertEquals("{1=2, 2=0, 4=5}", counts.badgeCount.toString());
	}
}
