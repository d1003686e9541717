/*
 * Keeps a local SQLite store with two tables: scheduled alert rows for appointments and to-dos,
 * and one summary row per chat channel. insertLocalNotificationDetails turns each incoming item
 * into alert rows through getAppointmentValues or getTodoValues. Those two read the item's alert
 * offsets, ask WHTKUtility for each trigger time and keep only times still ahead;
 * getLocalNotificationList reads the rows back. The chat methods work together: alreadyExist tells
 * whether a channel has a row, and updateChatDetail or insertChatDetail then writes it, while
 * getChatDetails lists every row. The methods that touch a table each open their own handle from
 * the helper.
 */
package com.miriro.whtk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.ChatMessageHistoryBean;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.beans.LocalNotificationBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Version 1 with an empty onUpgrade: raising this number would run onUpgrade, which changes no
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "whtqsqlite";

	/**
	 * Column names for the local_notification table; every column but notification_id is TEXT, so
	 * trigger dates and the is_main flag come back as strings.
	 */
	private static final String TYPE = "type";
	private static final String NOTIF_ID = "notification_id";
	private static final String ITEM_ID = "item_id";
	private static final String TRIGGER_DATE = "trigger_date";
	private static final String MESSGAGE = "message";
	private static final String IS_MAIN = "is_main";

	private static final String TABLE_LOCAL_NOTIF = "local_notification";

	/**
	 * Column names for the chat table. The table sets no uniqueness on chat_channel_name; checking
	 * alreadyExist before insertChatDetail is what keeps one row per channel.
	 */
	private static final String CHAT_ID = "chat_id";
	private static final String CHAT_USER_NAME = "chat_name";
	private static final String CHAT_CHANNEL_NAME = "chat_channel_name";
	private static final String CHAT_LAST_MESSAGE = "chat_last_msg";
	private static final String CHAT_MESSAGE_TIME = "chat_msg_time";
	private static final String CHAT_USER_ID = "chat_user_id";

	private static final String TABLE_CHAT_TABLE = "chat_table";
	public static SQLiteDatabase myDataBase;
	/**
	 * Held so the alert builders can pass it to WHTKUtility.getNotificationMsg when composing
	 * message text.
	 */
	public Context context = null;

	public DatabaseHandler(Context context) {
		// A null cursor factory means default cursors; the database file is opened, and onCreate
		// run, only on the first getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so notification_id values
		// stay unique even after deleteAllNotificationEntries.
		String CREATE_LOCAL_NOTIF_TABLE = "CREATE TABLE " + TABLE_LOCAL_NOTIF
				+ "(" + NOTIF_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ITEM_ID + " TEXT," + TYPE + " TEXT," + TRIGGER_DATE + " TEXT,"
				+ IS_MAIN + " TEXT," + MESSGAGE + " TEXT" + ")";

		String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT_TABLE + "("
				+ CHAT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CHAT_USER_NAME + " TEXT," + CHAT_CHANNEL_NAME + " TEXT,"
				+ CHAT_LAST_MESSAGE + " TEXT," + CHAT_MESSAGE_TIME + " TEXT,"
				+ CHAT_USER_ID + " TEXT" + ")";

		// Both tables are created in the one onCreate call, which the helper runs only when the
		// database file does not exist yet.
		db.execSQL(CREATE_LOCAL_NOTIF_TABLE);
		db.execSQL(CREATE_CHAT_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Removes every alert row, so rows written by a later insertLocalNotificationDetails call are
	 * not added on top of old ones.
	 */
	public void deleteAllNotificationEntries() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_LOCAL_NOTIF);
		db.close();
	}

	public void insertLocalNotificationDetails(
			ArrayList<LocalNotificationBean> localNotificationBeanList,
			String userID) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {

			for (int i = 0; i < localNotificationBeanList.size(); i++) {
				// Example: an appointment with vAlertBefore "30,10" for the user's iUserID whose
				// two trigger times are both still ahead yields two rows here.
				if (localNotificationBeanList.get(i).type.equals("appointment")) {
					ArrayList<LocalNotficationSQLBean> localNotifSQLList = new ArrayList<LocalNotficationSQLBean>();
					localNotifSQLList = getAppointmentValues(
							localNotificationBeanList.get(i), userID);
					for (int j = 0; j < localNotifSQLList.size(); j++) {

						LocalNotficationSQLBean notficationSQLBean = localNotifSQLList
								.get(j);
						ContentValues values = new ContentValues();
						values.put(ITEM_ID, notficationSQLBean.item_id);
						values.put(TYPE, notficationSQLBean.type);
						values.put(TRIGGER_DATE, notficationSQLBean.trigger_date);
						values.put(MESSGAGE, notficationSQLBean.message);
						// is_main is copied as is from the detail bean.
						values.put(IS_MAIN, notficationSQLBean.is_main);

						// Inserting Row
						db.insert(TABLE_LOCAL_NOTIF, null, values);

					}
				}
				// Checked with a second if rather than else, but a type equals at most one of the
				// two strings, so each bean passes through one branch at most.
				if (localNotificationBeanList.get(i).type.equals("todo")) {
					ArrayList<LocalNotficationSQLBean> localNotifSQLList = new ArrayList<LocalNotficationSQLBean>();
					localNotifSQLList = getTodoValues(
							localNotificationBeanList.get(i), userID);
					for (int j = 0; j < localNotifSQLList.size(); j++) {

						LocalNotficationSQLBean notficationSQLBean = localNotifSQLList
								.get(j);
						ContentValues values = new ContentValues();
						values.put(ITEM_ID, notficationSQLBean.item_id);
						values.put(TYPE, notficationSQLBean.type);
						values.put(TRIGGER_DATE, notficationSQLBean.trigger_date);
						values.put(MESSGAGE, notficationSQLBean.message);
						values.put(IS_MAIN, notficationSQLBean.is_main);

						// Inserting Row
						db.insert(TABLE_LOCAL_NOTIF, null, values);

					}
				}
			}

		} catch (Exception e) {
			// The failure is only printed; the caller gets no signal.
			e.printStackTrace();

		}
		db.close();// Closing database connection
	}

	/**
	 * Returns every alert row with all its columns, including the generated notification_id as a
	 * string. An empty table gives an empty list; a failure partway returns whatever was read so
	 * far.
	 */
	public ArrayList<LocalNotficationSQLBean> getLocalNotificationList() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<LocalNotficationSQLBean> localNotificationBeans = new ArrayList<LocalNotficationSQLBean>();

		try {
			Cursor cursor = db.rawQuery("select * from "
					+ TABLE_LOCAL_NOTIF, null);

			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				do {

					LocalNotficationSQLBean localNotificationBean = new LocalNotficationSQLBean();
					// Columns are looked up by name, so the order in which select * returns them
					// does not matter.
					localNotificationBean.notification_ID = cursor
							.getString(cursor.getColumnIndex(NOTIF_ID));
					localNotificationBean.item_id = cursor.getString(cursor
							.getColumnIndex(ITEM_ID));
					localNotificationBean.message = cursor.getString(cursor
							.getColumnIndex(MESSGAGE));
					localNotificationBean.trigger_date = cursor
							.getString(cursor.getColumnIndex(TRIGGER_DATE));
					localNotificationBean.type = cursor.getString(cursor
							.getColumnIndex(TYPE));
					localNotificationBean.is_main = cursor.getString(cursor
							.getColumnIndex(IS_MAIN));
					localNotificationBeans.add(localNotificationBean);

				} while (cursor.moveToNext());

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		db.close();// Closing database connection

		return localNotificationBeans;

	}

	/**
	 * Builds the alert rows for one appointment without touching the database. The user may match
	 * iUserID, iUserID_2 or both, compared ignoring case, and each match has its own block. A
	 * match on iUserID counts back from dtStart and tags messages with "1"; a match on iUserID_2
	 * counts back from dtEnd and tags them with "2". Both blocks read the same vAlertBefore.
	 */
	public ArrayList<LocalNotficationSQLBean> getAppointmentValues(
			LocalNotificationBean localNotificationBean, String user_id) {

		ArrayList<LocalNotficationSQLBean> localNotficationSQLBean = new ArrayList<LocalNotficationSQLBean>();

		String date;
		int primary_alert;
		AppointmentDetailBean appointmentDetailBean = localNotificationBean.apptDetailBean;

		// A null iUserID skips this block; user_id itself must be non-null, as equalsIgnoreCase is
		// called on it.
		if (appointmentDetailBean.iUserID != null
				&& user_id.equalsIgnoreCase(appointmentDetailBean.iUserID)) {

			date = appointmentDetailBean.dtStart;
			// vAlertBefore of "0" or "" means no alert; any other value is one offset or two
			// joined by a comma.
			if (!appointmentDetailBean.vAlertBefore.equalsIgnoreCase("0")
					&& !appointmentDetailBean.vAlertBefore
							.equalsIgnoreCase("")) {
				// Only the first two parts are read: "30,10,5" ignores the 5, while "30," splits
				// into one element and throws on alertArray[1], which the caller's catch receives.
				if (appointmentDetailBean.vAlertBefore.contains(",")) {
					String[] alertArray = appointmentDetailBean.vAlertBefore
							.split(",");

					// Offsets are parsed as ints and their unit is set by
					// WHTKUtility.getScheduleAlertDate; a non-numeric part throws
					// NumberFormatException.
					primary_alert = Integer.parseInt(alertArray[0]);
					int secondary_alert = Integer.parseInt(alertArray[1]);

					// Both trigger times are computed before either is checked, so each alert is
					// kept or dropped on its own: if only the second time is still ahead, just one
					// row is added.
					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);

					Calendar calendar_2 = WHTKUtility.getScheduleAlertDate(
							date, secondary_alert);
					String secondary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_2);

					// Only trigger times after now become rows; a time already passed is dropped.
					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = appointmentDetailBean.iAppointmentID;
						alert1bean.trigger_date = primary_alert_date;
						alert1bean.type = "appointment";
						// The message is built from the whole notification bean, the offset, the
						// user and the party tag "1".
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "1");
						alert1bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);
					}

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_2)) {
						LocalNotficationSQLBean alert2bean = new LocalNotficationSQLBean();
						alert2bean.item_id = appointmentDetailBean.iAppointmentID;
						alert2bean.trigger_date = secondary_alert_date;
						alert2bean.type = "appointment";
						alert2bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean,
								secondary_alert, user_id, "1");
						alert2bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert2bean);
					}

				} else {
					// Without a comma the whole string must parse as a single integer offset.
					primary_alert = Integer
							.parseInt(appointmentDetailBean.vAlertBefore);

					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = appointmentDetailBean.iAppointmentID;
						alert1bean.trigger_date = primary_alert_date;
						alert1bean.type = "appointment";
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "1");
						alert1bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);
					}

				}

			}
		}

		// A separate if, not else: a user matching both IDs gets alerts counted from both start
		// and end.
		if (appointmentDetailBean.iUserID_2 != null
				&& user_id.equalsIgnoreCase(appointmentDetailBean.iUserID_2)) {

			// The second party's alerts count back from dtEnd instead of dtStart.
			date = appointmentDetailBean.dtEnd;

			if (!appointmentDetailBean.vAlertBefore.equalsIgnoreCase("0")
					&& !appointmentDetailBean.vAlertBefore
							.equalsIgnoreCase("")) {
				if (appointmentDetailBean.vAlertBefore.contains(",")) {
					String[] alertArray = appointmentDetailBean.vAlertBefore
							.split(",");

					primary_alert = Integer.parseInt(alertArray[0]);
					int secondary_alert = Integer.parseInt(alertArray[1]);

					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);

					Calendar calendar_2 = WHTKUtility.getScheduleAlertDate(
							date, secondary_alert);
					String secondary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_2);

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = appointmentDetailBean.iAppointmentID;
						alert1bean.trigger_date = primary_alert_date;
						alert1bean.type = "appointment";
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "2");
						alert1bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);
					}

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_2)) {
						LocalNotficationSQLBean alert2bean = new LocalNotficationSQLBean();
						alert2bean.item_id = appointmentDetailBean.iAppointmentID;
						alert2bean.trigger_date = secondary_alert_date;
						alert2bean.type = "appointment";
						alert2bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean,
								secondary_alert, user_id, "2");
						alert2bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert2bean);
					}

				} else {
					primary_alert = Integer
							.parseInt(appointmentDetailBean.vAlertBefore);

					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);
					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = appointmentDetailBean.iAppointmentID;
						alert1bean.trigger_date = primary_alert_date;
						alert1bean.type = "appointment";
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "2");
						alert1bean.is_main = appointmentDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);

					}

				}

			}
		}

		// Empty when the user matches neither ID, alerts are off, or every trigger time has
		// passed.
		return localNotficationSQLBean;

	}

	/**
	 * Same scheme as getAppointmentValues for a to-do, with a single owner in iUserID, dtTask as
	 * the base time, iTodoID as item_id and party tag "1" throughout, so it returns at most two
	 * rows.
	 */
	public ArrayList<LocalNotficationSQLBean> getTodoValues(
			LocalNotificationBean localNotificationBean, String user_id) {

		int primary_alert;
		String date;
		ArrayList<LocalNotficationSQLBean> localNotficationSQLBean = new ArrayList<LocalNotficationSQLBean>();

		TodoDetailBean todoDetailBean = localNotificationBean.todoDetailBean;

		if (todoDetailBean.iUserID != null
				&& user_id.equalsIgnoreCase(todoDetailBean.iUserID)) {
			date = todoDetailBean.dtTask;

			// "0" or "" turns alerts off and leaves the list empty.
			if (!todoDetailBean.vAlertBefore.equalsIgnoreCase("0")
					&& !todoDetailBean.vAlertBefore.equalsIgnoreCase("")) {

				// As with appointments, only the first two comma-separated offsets are used.
				if (todoDetailBean.vAlertBefore.contains(",")) {
					String[] alertArray = todoDetailBean.vAlertBefore
							.split(",");

					primary_alert = Integer.parseInt(alertArray[0]);

					int secondary_alert = Integer.parseInt(alertArray[1]);

					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);

					Calendar calendar_2 = WHTKUtility.getScheduleAlertDate(
							date, secondary_alert);
					String secondary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_2);

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = todoDetailBean.iTodoID;
						alert1bean.trigger_date = primary_alert_date;
						alert1bean.type = "todo";
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "1");
						alert1bean.is_main = todoDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);

					}

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_2)) {
						LocalNotficationSQLBean alert2bean = new LocalNotficationSQLBean();
						alert2bean.item_id = todoDetailBean.iTodoID;
						alert2bean.trigger_date = secondary_alert_date;
						alert2bean.type = "todo";
						alert2bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean,
								secondary_alert, user_id, "1");
						alert2bean.is_main = todoDetailBean.is_main;
						localNotficationSQLBean.add(alert2bean);
					}

				} else {
					primary_alert = Integer.parseInt(todoDetailBean.vAlertBefore);
					Calendar calendar_1 = WHTKUtility.getScheduleAlertDate(
							date, primary_alert);
					String primary_alert_date = WHTKUtility
							.getDateFromCalendar(calendar_1);

					if (WHTKUtility.isDateGreaterThanCurrentdate(calendar_1)) {
						LocalNotficationSQLBean alert1bean = new LocalNotficationSQLBean();
						alert1bean.item_id = todoDetailBean.iTodoID;
						alert1bean.trigger_date = primary_alert_date;

						alert1bean.type = "todo";
						alert1bean.message = WHTKUtility.getNotificationMsg(
								context, localNotificationBean, primary_alert,
								user_id, "1");
						alert1bean.is_main = todoDetailBean.is_main;
						localNotficationSQLBean.add(alert1bean);

					}
				}

			}
		}

		return localNotficationSQLBean;

	}

	// To check whether the channel name already exists or not
	public boolean alreadyExist(String channel) {
		// Counts rows whose chat_channel_name equals the channel. The value is bound as a
		// parameter, so quotes in it need no escaping; String.valueOf turns a null channel into
		// the text "null".
		boolean flg = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db
				.rawQuery("SELECT * FROM " + TABLE_CHAT_TABLE
						+ " WHERE chat_channel_name=?",
						new String[] { String.valueOf(channel) });

		// Any count above zero, duplicates included, counts as existing.
		if (c.getCount() > 0) {
			flg = true;
		}
		c.close();
		SQLiteDatabase.releaseMemory();
		return flg;
	}

	//delete the chat History from local database
	public void deleteChatHistory() {
		// A null where clause deletes every chat row.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CHAT_TABLE, null, null);
		SQLiteDatabase.releaseMemory();
		db.close();

	}

	// To insert the details to database
	public void insertChatDetail(String id,String name, String channel,
			String last, String time) {
		// Adds a new row without looking for one with the same channel; a second call for one
		// channel gives a second row.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(CHAT_USER_ID, id);
		initialValues.put(CHAT_USER_NAME, name);
		initialValues.put(CHAT_CHANNEL_NAME, channel);
		initialValues.put(CHAT_LAST_MESSAGE, last);
		initialValues.put(CHAT_MESSAGE_TIME, time);

		db.insert(TABLE_CHAT_TABLE, null, initialValues);
		db.close();
	}

	// To update the detail to database if the channel name is already exists in
	// table
	public void updateChatDetail(String Id,String name, String channelName,
			String last, String time) {
		// Rewrites user ID, name, last message and time on every row with this channel name; the
		// channel is the match key and stays as it is. If no row matches, nothing is written.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(CHAT_USER_ID, Id);
		initialValues.put(CHAT_USER_NAME, name);

		initialValues.put(CHAT_LAST_MESSAGE, last);
		initialValues.put(CHAT_MESSAGE_TIME, time);

		db.update(TABLE_CHAT_TABLE, initialValues, CHAT_CHANNEL_NAME + "=?",
				new String[] { String.valueOf(channelName) });
		db.close();
	}

	// To get the details from the db
	public ArrayList<ChatMessageHistoryBean> getChatDetails() {
		// Columns are read by position, so the order in the select list must match indexes 0 to 4
		// below.
		ArrayList<ChatMessageHistoryBean> MessageList = new ArrayList<ChatMessageHistoryBean>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db
				.rawQuery(
						"select chat_user_id,chat_name,chat_channel_name,chat_last_msg,chat_msg_time from "
								+ TABLE_CHAT_TABLE, null);
		// An empty table skips the loop and returns an empty list.
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				ChatMessageHistoryBean msgItem = new ChatMessageHistoryBean();
				msgItem.id = c.getString(0);
				msgItem.senderReceiverName = c.getString(1);
				msgItem.vChannel = c.getString(2);
				msgItem.message = c.getString(3);
				msgItem.dateTime = c.getString(4);
				MessageList.add(msgItem);
			} while (c.moveToNext());
		}

		c.close();
		SQLiteDatabase.releaseMemory();
		db.close();
		return MessageList;

	}

}
