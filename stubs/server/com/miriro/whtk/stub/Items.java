// Stands in for the app's backend web service, which cannot be had (see StubServer.java): the
// to-dos, appointments and hand-offs of a family, kept in memory, with the home screen, the badge
// counts and the data the app schedules its local alerts from.
//
// A to-do or appointment is a series; every occurrence is a stored row with its own id. The first
// row carries the series id (is_main "y"); the others are "n". Repeating series are expanded
// ahead of today (TODO_DAYS / APPT_DAYS, and always up to the next occurrence) whenever the
// family's data is read. "Only this one" edits or deletes a row; "all future" cuts the series at
// the row and starts a new series there, which keeps the row's id.
package com.miriro.whtk.stub;

import com.miriro.whtk.stub.StubServer.Access;
import com.miriro.whtk.stub.StubServer.Req;
import com.miriro.whtk.stub.StubServer.User;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static com.miriro.whtk.stub.StubServer.NO_DATA;
import static com.miriro.whtk.stub.StubServer.fail;
import static com.miriro.whtk.stub.StubServer.fmt;
import static com.miriro.whtk.stub.StubServer.json;
import static com.miriro.whtk.stub.StubServer.m;
import static com.miriro.whtk.stub.StubServer.need;
import static com.miriro.whtk.stub.StubServer.now;
import static com.miriro.whtk.stub.StubServer.num;
import static com.miriro.whtk.stub.StubServer.ok;
import static com.miriro.whtk.stub.StubServer.primary;

class Items {

	static final int TODO_DAYS = 14, APPT_DAYS = 62, MAX_ROWS = 1000;
	static final String APPT = "appointment", TODO = "todo", HANDOFF = "handoff";
	/** dtCreated is shown as is beside the app's hand-off dates ("Dec 5, 2026 at 14:30"), so it reads like them. */
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM d, yyyy 'at' H:mm", Locale.US);

	static class Item implements Cloneable {
		int id, series, idx, family, creator, user1, user2;
		boolean appt, done;
		/** vAlertBefore: alert index(es) "p" or "p,s"; vAlertRepeat: "0".."5" or weekday codes "6".."12" */
		String title, location = "", notes = "", alert = "0", repeat = "0";
		LocalDateTime start, end, repeatEnd, modified;
		List<Integer> kids = new ArrayList<>();

		Item copy() {
			try {
				Item c = (Item) clone();
				c.kids = new ArrayList<>(kids);
				return c;
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static class Series {
		int id, generated, limit = Integer.MAX_VALUE;
		Item proto;
	}

	static class Handoff {
		int id, item, from, to;
		/** ePersonCat: drop, pick or entire for appointments, "" for to-dos */
		String cat, reason, alert, state = "pending";
		LocalDateTime created, due, responded;
		int reminders;
	}

	private final StubServer s;
	private final Map<Integer, Item> rows = new LinkedHashMap<>();
	private final Map<Integer, Series> series = new LinkedHashMap<>();
	private final Map<Integer, Handoff> handoffs = new LinkedHashMap<>();
	/** per user, per kind (appointment, todo, handoff): the ids not yet seen */
	private final Map<Integer, Map<String, Set<Integer>>> unread = new HashMap<>();

	Items(StubServer s) {
		this.s = s;
		s.on("todo/list_v1", Access.USER, this::todoList);
		s.on("todo/add", Access.USER, r -> add(r, false));
		s.on("todo/edit", Access.USER, r -> edit(r, false));
		s.on("todo/delete", Access.USER, r -> delete(r, false));
		s.on("todo/detail", Access.USER, r -> ok(todoJson(find(r, false))));
		s.on("todo/mark_read", Access.USER, this::markRead);
		s.on("appointment/list_v1", Access.USER, this::appointmentList);
		s.on("appointment/add", Access.USER, r -> add(r, true));
		s.on("appointment/edit", Access.USER, r -> edit(r, true));
		s.on("appointment/delete", Access.USER, r -> delete(r, true));
		s.on("appointment/detail", Access.USER, r -> ok(apptJson(find(r, true))));
		s.on("handoff/getCaretakersApp", Access.USER, r -> recipients(r, true));
		s.on("handoff/getCaretakersTodo", Access.USER, r -> recipients(r, false));
		s.on("handoff/add_app_ho", Access.USER, r -> addHandoff(r, true));
		s.on("handoff/add_todo_ho", Access.USER, r -> addHandoff(r, false));
		s.on("handoff/list_v2", Access.USER, this::handoffList);
		s.on("handoff/getDetails", Access.USER, r -> ok(handoffJson(handoff(r), r.user, true)));
		s.on("handoff/acceptHandoff", Access.USER, r -> answer(r, true));
		s.on("handoff/declineHandoff", Access.USER, r -> answer(r, false));
		s.on("handoff/send_reminder", Access.USER, this::remind);
		s.on("handoff/cancelHandoff", Access.USER, this::cancel);
		s.on("user/homescreen_v1", Access.USER, this::home);
		s.on("user/getUnreadCount", Access.USER, this::unreadCount);
		s.on("user/resetBadge", Access.USER, this::resetBadge);
		s.on("user/local_noti_data", Access.USER, this::localNotificationData);
	}

	// ---------------------------------------------------------------- repeats

	/** Sunday = 0, as in the app's weekItemArray. */
	private static int weekday(LocalDateTime t) {
		return t.getDayOfWeek().getValue() % 7;
	}

	/**
	 * The repeat code as stored: "0".."5" or sorted weekday codes (6 + weekday). Weekly without a
	 * day ("" or "2") repeats on the start's weekday; anything unreadable does not repeat.
	 */
	private static String repeat(String v, LocalDateTime start) {
		if (v.isEmpty() || v.equals("2"))
			return String.valueOf(6 + weekday(start));
		TreeSet<Integer> codes = new TreeSet<>();
		for (String c : v.split(","))
			codes.add(num(c));
		if (codes.size() == 1 && codes.first() >= 0 && codes.first() <= 5)
			return String.valueOf(codes.first());
		if (codes.first() < 6 || codes.last() > 12)
			return "0";
		return codes.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/** "p" or "p,s", each an index into the app's alert list (0..8); anything else is "0" (no alert). */
	private static String alert(String v) {
		return v.matches("[0-8](,[0-8])?") ? v : "0";
	}

	private static boolean repeats(Series sr) {
		return !sr.proto.repeat.equals("0");
	}

	/** The k-th occurrence's start, or null when there is none (no repeat, or past the end-repeat date). */
	private static LocalDateTime occurrence(Series sr, int k) {
		Item p = sr.proto;
		LocalDateTime t = p.start;
		int code = p.repeat.contains(",") ? 6 : num(p.repeat);
		if (code >= 6) {
			Set<Integer> days = new TreeSet<>();
			for (String c : p.repeat.split(","))
				days.add(num(c) - 6);
			for (int n = -1; ; t = t.plusDays(1))
				if (days.contains(weekday(t)) && ++n == k)
					break;
		} else if (k > 0) {
			switch (code) {
			case 1 -> t = t.plusDays(k);
			case 3 -> t = t.plusWeeks(2L * k);
			case 4 -> t = t.plusMonths(k);
			case 5 -> t = t.plusYears(k);
			default -> {
				return null;
			}
			}
		}
		if (p.repeatEnd != null && t.toLocalDate().isAfter(p.repeatEnd.toLocalDate()))
			return null;
		return t;
	}

	/** Stores the occurrences up to the horizon, and at least up to the first one after now. */
	private void extend(Series sr) {
		LocalDateTime now = now();
		LocalDate horizon = now.toLocalDate().plusDays(sr.proto.appt ? APPT_DAYS : TODO_DAYS);
		Duration length = Duration.between(sr.proto.start, sr.proto.end);
		while (sr.generated < sr.limit && sr.generated < MAX_ROWS) {
			int k = sr.generated;
			LocalDateTime t = occurrence(sr, k);
			if (t == null) {
				sr.limit = k;
				break;
			}
			if (k > 0 && t.toLocalDate().isAfter(horizon) && occurrence(sr, k - 1).isAfter(now))
				break;
			Item it = sr.proto.copy();
			it.id = k == 0 ? sr.id : s.nextId++;
			it.series = sr.id;
			it.idx = k;
			it.start = t;
			it.end = t.plus(length);
			rows.put(it.id, it);
			sr.generated++;
		}
	}

	private void extendFamily(int family) {
		for (Series sr : new ArrayList<>(series.values()))
			if (sr.proto.family == family)
				extend(sr);
	}

	private List<Item> rowsOf(int seriesId) {
		return rows.values().stream().filter(it -> it.series == seriesId).collect(Collectors.toList());
	}

	private void removeRow(Item it) {
		rows.remove(it.id);
		handoffs.values().removeIf(h -> h.item == it.id);
	}

	/** Forgets a series that has no rows left and can make no more. */
	private void tidy(Series sr) {
		extend(sr);
		if (sr.generated >= sr.limit && rowsOf(sr.id).isEmpty())
			series.remove(sr.id);
	}

	/** Ends a series before occurrence idx; its end-repeat date becomes the last occurrence's. */
	private void cut(Series sr, int idx) {
		sr.limit = Math.min(sr.limit, idx);
		if (idx == 0)
			return;
		sr.proto.repeatEnd = occurrence(sr, idx - 1);
		for (Item it : rowsOf(sr.id))
			it.repeatEnd = sr.proto.repeatEnd;
	}

	/** "All future" from row r (or any edit of a single item): r becomes occurrence 0 of a new series with r's id. */
	private void reseed(Item r, Item proto) {
		Series ns = new Series();
		ns.id = r.id;
		ns.proto = proto;
		proto.id = r.id;
		LocalDateTime first = occurrence(ns, 0);
		need(first != null, "The end-repeat date leaves no occurrence.");
		Series old = series.get(r.series);
		for (Item it : rowsOf(old.id))
			if (it != r && (old.id == r.id || it.idx > r.idx))
				removeRow(it);
		if (old.id != r.id)
			cut(old, r.idx);
		boolean done = r.done;
		Item fresh = proto.copy();
		fresh.series = ns.id;
		fresh.idx = 0;
		fresh.done = done;
		fresh.start = first;
		fresh.end = first.plus(Duration.between(proto.start, proto.end));
		rows.put(r.id, fresh);
		series.put(ns.id, ns);
		ns.generated = 1;
		if (old.id != ns.id)
			tidy(old);
		extend(ns);
	}

	// ---------------------------------------------------------------- add, edit, delete, detail

	private Item find(Req r, boolean appt) {
		Item it = rows.get(num(r.s(appt ? "iAppointmentID" : "iTodoID")));
		need(it != null && it.appt == appt && it.family == r.user.family, appt ? "Appointment not found." : "To-do not found.");
		return it;
	}

	private Item fromParams(Req r, boolean appt) {
		User me = r.user;
		Item it = new Item();
		it.appt = appt;
		it.family = me.family;
		it.creator = me.id;
		it.title = r.s("vTitle");
		need(!it.title.isEmpty(), "Please enter a title.");
		if (appt) {
			it.start = StubServer.time(r.s("dtStart"), "Please choose the drop-off time.");
			it.end = StubServer.time(r.s("dtEnd"), "Please choose the pick-up time.");
			need(!it.end.isBefore(it.start), "The pick-up time must not be before the drop-off time.");
			it.location = r.s("vLocation");
			it.user2 = s.member(me, r.s("iUserID_2")).id;
		} else {
			it.start = it.end = StubServer.time(r.s("dtTask"), "Please choose the due date.");
		}
		it.user1 = s.member(me, r.s("iUserID")).id;
		it.notes = r.s("tNotes");
		it.alert = alert(r.s("vAlertBefore"));
		it.repeat = repeat(r.s("vAlertRepeat"), it.start);
		String end = r.s("repeat_end");
		if (!it.repeat.equals("0") && !end.isEmpty() && !end.equals(StubServer.NEVER)) {
			it.repeatEnd = StubServer.time(end, "The end-repeat date is not valid.");
			need(!it.repeatEnd.toLocalDate().isBefore(it.start.toLocalDate()), "The end-repeat date must not be before the start.");
		}
		for (String id : r.s("vChildID").split(","))
			if (!id.isBlank())
				it.kids.add(s.child(me, id).id);
		it.modified = now();
		return it;
	}

	private String add(Req r, boolean appt) {
		primary(r.user);
		Series sr = new Series();
		sr.id = s.nextId++;
		sr.proto = fromParams(r, appt);
		sr.proto.id = sr.id;
		need(occurrence(sr, 0) != null, "The end-repeat date leaves no occurrence.");
		series.put(sr.id, sr);
		extend(sr);
		tell(rows.get(sr.id), r.user);
		return ok(m(appt ? "iAppointmentID" : "iTodoID", sr.id));
	}

	/** only_current "y" on a repeating item changes that row alone; otherwise the series from the row on. */
	private String edit(Req r, boolean appt) {
		primary(r.user);
		Item row = find(r, appt), p = fromParams(r, appt);
		p.creator = row.creator;
		if (repeats(series.get(row.series)) && r.s("only_current").equals("y")) {
			row.title = p.title;
			row.location = p.location;
			row.notes = p.notes;
			row.alert = p.alert;
			row.start = p.start;
			row.end = p.end;
			row.user1 = p.user1;
			row.user2 = p.user2;
			row.kids = p.kids;
			row.modified = p.modified;
		} else {
			reseed(row, p);
		}
		tell(rows.get(row.id), r.user);
		return ok(m(appt ? "iAppointmentID" : "iTodoID", row.id));
	}

	/** only_current "n" on a repeating item deletes the row and every later one; otherwise the row alone. */
	private String delete(Req r, boolean appt) {
		primary(r.user);
		Item row = find(r, appt);
		Series sr = series.get(row.series);
		if (repeats(sr) && r.s("only_current").equals("n")) {
			for (Item it : rowsOf(sr.id))
				if (it.idx >= row.idx)
					removeRow(it);
			cut(sr, row.idx);
		} else {
			removeRow(row);
		}
		tidy(sr);
		return ok(appt ? "Appointment deleted." : "To-do deleted.");
	}

	/** Toggles a to-do between open and done; any caregiver of the family may. */
	private String markRead(Req r) {
		Item it = find(r, false);
		it.done = !it.done;
		it.modified = now();
		return json(m("SUCCESS", "1", "DATA", it.done ? "To-do marked as completed." : "To-do marked as not completed.",
				"tsModified", fmt(it.modified)));
	}

	/** Marks the item unread for its caregivers other than the one who changed it. */
	private void tell(Item it, User actor) {
		for (int uid : new int[] { it.user1, it.user2 })
			if (uid != 0 && uid != actor.id)
				mark(uid, it.appt ? APPT : TODO, it.id);
	}

	private Handoff pending(Item it) {
		for (Handoff h : handoffs.values())
			if (h.item == it.id && h.state.equals("pending"))
				return h;
		return null;
	}

	private static String csv(List<Integer> ids) {
		return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/** Every key the to-do list, detail and local-notification readers take. */
	private Map<String, Object> todoJson(Item it) {
		Handoff h = pending(it);
		Series sr = series.get(it.series);
		return m("main_todo_id", it.series, "is_main", it.id == it.series ? "y" : "n", "iTodoID", it.id,
				"iUserID", it.user1, "creator", it.creator, "vTitle", it.title, "vAlertBefore", it.alert,
				"vAlertRepeat", it.repeat, "dtTask", fmt(it.start), "tsModified", fmt(it.modified), "tNotes", it.notes,
				"vChildID", csv(it.kids), "vUserName", s.name(it.user1), "repeat_end", fmt(it.repeatEnd),
				"eType", s.type(it.user1), "eRead", it.done ? "y" : "n", "is_repeated", repeats(sr) ? "y" : "n",
				"is_infinite", repeats(sr) && it.repeatEnd == null ? "y" : "n",
				"isHandedOff", h == null ? "n" : "y", "iHandedOffID", h == null ? 0 : h.id, "handOffType", h == null ? "" : TODO,
				"child_info", s.childInfo(it.kids));
	}

	/** Every key the appointment list, detail and local-notification readers take. */
	private Map<String, Object> apptJson(Item it) {
		Handoff h = pending(it);
		return m("is_main", it.id == it.series ? "y" : "n", "iAppointmentID", it.id, "iUserID", it.user1,
				"iUserID_2", it.user2, "creator", it.creator, "vTitle", it.title, "vLocation", it.location,
				"tNotes", it.notes, "vAlertBefore", it.alert, "vAlertRepeat", it.repeat, "dtStart", fmt(it.start),
				"dtEnd", fmt(it.end), "repeat_end", fmt(it.repeatEnd), "is_repeated", repeats(series.get(it.series)) ? "y" : "n",
				"is_handoff", h == null ? "n" : "y", "isHandedOff", h == null ? "n" : "y", "iHandedOffID", h == null ? 0 : h.id,
				"handOffType", h == null ? "" : h.cat, "only_date", it.start.toLocalDate(), "vChildID", csv(it.kids),
				"vUserName", s.name(it.user1), "vUserName_2", s.name(it.user2), "eType", s.type(it.user1),
				"eType_2", s.type(it.user2), "child_info", s.childInfo(it.kids));
	}

	private List<Item> familyRows(User me, boolean appt) {
		extendFamily(me.family);
		return rows.values().stream().filter(it -> it.family == me.family && it.appt == appt).collect(Collectors.toList());
	}

	/** A list reply: cacheable, with the reply time as "timestamp"; SUCCESS "0" when empty. */
	private static String list(Req r, Object data, boolean empty) {
		r.cacheable = true;
		return empty ? fail(NO_DATA) : json(m("SUCCESS", "1", "DATA", data, "timestamp", fmt(now())));
	}

	// ---------------------------------------------------------------- lists

	/** listType=noncompleted: open to-dos by due time; completed: done ones, last changed first. */
	private String todoList(Req r) {
		boolean completed = r.s("listType").equals("completed");
		need(completed || r.s("listType").equals("noncompleted"), "Unknown listType.");
		List<Item> list = familyRows(r.user, false);
		list.removeIf(it -> it.done != completed);
		list.sort(completed ? Comparator.comparing((Item it) -> it.modified).reversed() : Comparator.comparing((Item it) -> it.start));
		List<Object> data = new ArrayList<>();
		for (Item it : list)
			data.add(todoJson(it));
		return list(r, data, data.isEmpty());
	}

	/** The family's appointments that have not ended before today, by drop-off date. */
	private String appointmentList(Req r) {
		LocalDateTime today = LocalDate.now().atStartOfDay();
		Map<String, List<Object>> days = new TreeMap<>();
		List<Item> list = familyRows(r.user, true);
		list.sort(Comparator.comparing((Item it) -> it.start));
		for (Item it : list)
			if (!it.end.isBefore(today))
				days.computeIfAbsent(it.start.toLocalDate().toString(), d -> new ArrayList<>()).add(apptJson(it));
		return list(r, days, days.isEmpty());
	}

	/**
	 * From today on, by date: each appointment as a "drop" row at its start and a "pick" row with
	 * the same id at its end; each to-do at its due time, open or done.
	 */
	private String home(Req r) {
		User me = r.user;
		LocalDate today = LocalDate.now();
		Map<String, List<Map<String, Object>>> days = new TreeMap<>();
		List<Item> list = familyRows(me, true);
		list.addAll(familyRows(me, false));
		for (Item it : list) {
			if (it.appt) {
				homeRow(days, today, it, it.start, "drop", it.user1, unread(me.id, APPT).contains(it.id) ? "n" : "y");
				homeRow(days, today, it, it.end, "pick", it.user2, unread(me.id, APPT).contains(it.id) ? "n" : "y");
			} else {
				homeRow(days, today, it, it.start, "", it.user1, it.done ? "y" : "n");
			}
		}
		for (List<Map<String, Object>> day : days.values())
			day.sort(Comparator.comparing(row -> (String) row.get("timing")));
		return list(r, days, days.isEmpty());
	}

	private void homeRow(Map<String, List<Map<String, Object>>> days, LocalDate today, Item it, LocalDateTime at, String cat,
			int caregiver, String read) {
		if (at.toLocalDate().isBefore(today))
			return;
		days.computeIfAbsent(at.toLocalDate().toString(), d -> new ArrayList<>()).add(m("type", it.appt ? APPT : TODO,
				"creator", it.creator, "iUserID", it.user1, "iUserID_2", it.appt ? it.user2 : 0, "id", it.id,
				"vTitle", it.title, "vLocation", it.location, "is_main", it.id == it.series ? "y" : "n",
				"is_repeated", repeats(series.get(it.series)) ? "y" : "n", "eRead", read, "timing", fmt(at),
				"only_date", at.toLocalDate(), "vChildID", csv(it.kids), "caregiver", s.name(caregiver),
				"ePersonCat", cat, "child_info", s.childInfo(it.kids)));
	}

	/** The caller's future appointments and open to-dos that carry an alert, with their times. */
	private String localNotificationData(Req r) {
		User me = r.user;
		LocalDateTime now = now();
		List<Item> list = familyRows(me, true);
		list.addAll(familyRows(me, false));
		list.sort(Comparator.comparing((Item it) -> it.start));
		List<Object> data = new ArrayList<>();
		for (Item it : list) {
			boolean mine = it.user1 == me.id || it.appt && it.user2 == me.id;
			if (!mine || it.alert.equals("0") || it.end.isBefore(now) || !it.appt && it.done)
				continue;
			data.add(m("type", it.appt ? APPT : TODO, "dtStart", fmt(it.start), "dtEnd", fmt(it.end),
					"details", it.appt ? apptJson(it) : todoJson(it)));
		}
		return data.isEmpty() ? fail(NO_DATA) : ok(data);
	}

	// ---------------------------------------------------------------- hand-offs

	private String recipients(Req r, boolean appt) {
		Item it = rows.get(num(r.s("id")));
		need(it != null && it.appt == appt && it.family == r.user.family, appt ? "Appointment not found." : "To-do not found.");
		List<Object> data = new ArrayList<>();
		for (User u : s.family(r.user.family))
			if (u != r.user && u.pass != null)
				data.add(m("iUserID", u.id, "vUserName", u.first, "eType", u.type));
		return data.isEmpty() ? fail("No caregiver is there other than you.") : ok(data);
	}

	/**
	 * A caregiver may hand off what they created or what they hold (the drop-off, the pick-up, or
	 * both for the entire appointment), to another signed-up caregiver of the family, with a
	 * response due in the future; one pending hand-off per item.
	 */
	private String addHandoff(Req r, boolean appt) {
		User me = r.user;
		Item it = rows.get(num(r.s(appt ? "iAppointmentID" : "iTodoID")));
		need(it != null && it.appt == appt && it.family == me.family, appt ? "Appointment not found." : "To-do not found.");
		String cat = appt ? r.s("ePersonCat") : "";
		need(!appt || cat.matches("drop|pick|entire"), "Please choose what to hand off.");
		boolean holds = switch (cat) {
		case "drop" -> it.user1 == me.id;
		case "pick" -> it.user2 == me.id;
		case "entire" -> it.user1 == me.id && it.user2 == me.id;
		default -> it.user1 == me.id;
		};
		need(holds || it.creator == me.id, "You can only hand off your own items.");
		User to = s.member(me, r.s("iCaregiverID"));
		need(to != me && to.pass != null, "Please choose another caregiver.");
		LocalDateTime due = StubServer.time(r.s("dtDue"), "Please choose when the response is due.");
		need(due.isAfter(now()), "The response due time must be in the future.");
		need(pending(it) == null, "This item already has a pending hand-off.");
		Handoff h = new Handoff();
		h.id = s.nextId++;
		h.item = it.id;
		h.from = me.id;
		h.to = to.id;
		h.cat = cat;
		h.reason = r.s("tReason");
		h.alert = alert(r.s("vAlertBefore"));
		h.created = now();
		h.due = due;
		handoffs.put(h.id, h);
		mark(to.id, HANDOFF, h.id);
		return ok(m("handoff_id", h.id));
	}

	private Handoff handoff(Req r) {
		Handoff h = handoffs.get(num(r.s("handoff_id")));
		need(h != null && (h.from == r.user.id || h.to == r.user.id), "Hand-off not found.");
		return h;
	}

	private Map<String, Object> handoffJson(Handoff h, User me, boolean detail) {
		Item it = rows.get(h.item);
		boolean sender = h.from == me.id, waiting = h.state.equals("pending");
		String status = sender ? (waiting ? "SENT" : h.state.equals("accepted") ? "RESPONDED" : "DECLINED")
				: (waiting ? "NOT REPLIED YET" : "REPLIED");
		Map<String, Object> j = m("handoff_id", h.id, "id", it.id, "type", it.appt ? APPT : TODO,
				"dtRespond", fmt(waiting ? h.created : h.responded), "vTitle", it.title, "dtDue", fmt(h.due),
				"ePersonCat", h.cat, "timing", fmt(h.cat.equals("pick") ? it.end : it.start), "vChildID", csv(it.kids),
				"status", status, "only_date", h.created.toLocalDate(), "dtCreated_only", h.created.toLocalDate(),
				"detail_view", sender ? "sender" : "recepient", "child_info", s.childInfo(it.kids));
		if (detail) {
			int other = sender ? h.to : h.from;
			j.putAll(m("is_main", it.id == it.series ? "y" : "n", "vAlertBefore", h.alert, "tReason", h.reason,
					"dtCreated", "Sent on " + h.created.format(SHOWN), "iUserID", other, "vUserName", s.name(other),
					"vLocation", it.location, "dtEnd", fmt(it.end)));
		}
		return j;
	}

	/** cat=unread: the caller's hand-offs awaiting an answer; cat=read: all of them; by the day sent, newest first. */
	private String handoffList(Req r) {
		User me = r.user;
		boolean waitingOnly = r.s("cat").equals("unread");
		Map<String, List<Object>> days = new TreeMap<>(Comparator.reverseOrder());
		List<Handoff> list = new ArrayList<>(handoffs.values());
		list.sort(Comparator.comparing((Handoff h) -> h.created).thenComparing(h -> h.id).reversed());
		for (Handoff h : list)
			if ((h.from == me.id || h.to == me.id) && (!waitingOnly || h.state.equals("pending")))
				days.computeIfAbsent(h.created.toLocalDate().toString(), d -> new ArrayList<>()).add(handoffJson(h, me, false));
		return list(r, days, days.isEmpty());
	}

	/** The recipient answers once; accepting moves the handed-off part of the item to them. */
	private String answer(Req r, boolean accept) {
		Handoff h = handoff(r);
		need(h.to == r.user.id, "Only the recipient can answer a hand-off.");
		need(h.state.equals("pending"), "This hand-off has already been answered.");
		h.state = accept ? "accepted" : "declined";
		h.responded = now();
		if (accept) {
			Item it = rows.get(h.item);
			if (!h.cat.equals("pick"))
				it.user1 = h.to;
			if (h.cat.equals("pick") || h.cat.equals("entire"))
				it.user2 = h.to;
			if (!h.alert.equals("0"))
				it.alert = h.alert;
			it.modified = now();
		}
		mark(h.from, HANDOFF, h.id);
		return ok(accept ? "Hand-off accepted." : "Hand-off declined.");
	}

	private String remind(Req r) {
		Handoff h = handoff(r);
		need(h.from == r.user.id, "Only the sender can send a reminder.");
		need(h.state.equals("pending"), "This hand-off has already been answered.");
		h.reminders++;
		mark(h.to, HANDOFF, h.id);
		return ok("Reminder sent to " + s.name(h.to) + ".");
	}

	/** A pending or declined hand-off may be cancelled (the app offers Cancel for both); an accepted one stays. */
	private String cancel(Req r) {
		Handoff h = handoff(r);
		need(h.from == r.user.id, "Only the sender can cancel a hand-off.");
		need(!h.state.equals("accepted"), "This hand-off has already been accepted.");
		handoffs.remove(h.id);
		return ok("Hand-off cancelled.");
	}

	// ---------------------------------------------------------------- badge counts

	private void mark(int userId, String kind, int id) {
		unread(userId, kind).add(id);
	}

	private Set<Integer> unread(int userId, String kind) {
		return unread.computeIfAbsent(userId, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
	}

	private int count(int userId, String kind) {
		Set<Integer> ids = unread(userId, kind);
		ids.removeIf(id -> kind.equals(HANDOFF) ? !handoffs.containsKey(id) : !rows.containsKey(id));
		return ids.size();
	}

	private String unreadCount(Req r) {
		int me = r.user.id;
		return ok(m("unread_appointment", count(me, APPT), "unread_todo", count(me, TODO), "unread_handoff", count(me, HANDOFF)));
	}

	private String resetBadge(Req r) {
		String kind = r.s("type");
		need(kind.equals(APPT) || kind.equals(TODO) || kind.equals(HANDOFF), "Unknown type.");
		unread(r.user.id, kind).clear();
		return ok("Badge reset.");
	}

	// ---------------------------------------------------------------- family changes

	/** A caregiver leaves the family: their items pass to the heir (if any), their hand-offs go. */
	void memberLeft(User gone, User heir) {
		handoffs.values().removeIf(h -> h.from == gone.id || h.to == gone.id);
		unread.remove(gone.id);
		if (heir == null)
			return;
		List<Item> all = new ArrayList<>(rows.values());
		for (Series sr : series.values())
			all.add(sr.proto);
		for (Item it : all) {
			if (it.family != gone.family)
				continue;
			if (it.user1 == gone.id)
				it.user1 = heir.id;
			if (it.user2 == gone.id)
				it.user2 = heir.id;
			if (it.creator == gone.id)
				it.creator = heir.id;
		}
	}

	void childRemoved(int childId) {
		for (Item it : rows.values())
			it.kids.remove(Integer.valueOf(childId));
		for (Series sr : series.values())
			sr.proto.kids.remove(Integer.valueOf(childId));
	}
}
