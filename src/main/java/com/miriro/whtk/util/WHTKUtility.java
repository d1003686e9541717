package com.miriro.whtk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.LocalNotificationBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: network state, message boxes, keyboard and view clean-up, and the conversions
 * between server stamps (SERVER_DATE_FORMAT) and the texts the screens show. The display patterns
 * are the same literals as R.string.dateTimeFormate, dateFormate_endRepeat and timeFormate.
 */
public class WHTKUtility {

	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String DIALOG_TITLE = "Who Has The Kids?";
	/** R.string.dateTimeFormate = dateFormate + " " + timeFormate = dateTimeFormate_droff_pickup. */
	private static final String DATE_TIME_FORMAT = "EEE, MMM dd, yyyy hh:mm a";
	/** R.string.dateFormate_endRepeat + " " + R.string.timeFormate. */
	private static final String END_REPEAT_FORMAT = "EEE, MMM dd, yyyy hh:mm a";
	/** Chat times as stored in chat_table.chat_msg_time by TimeStampConversion. */
	private static final String CHAT_STORED_FORMAT = "M/d/yy hh:mm:ss a";
	/** Chat times as ChatNewActivity and ChatIndividualWindow store them (no AM/PM). */
	private static final String CHAT_STORED_FORMAT_12H = "M/d/yy hh:mm:ss";
	/** Minutes before the event for each index of R.array.alert_string_array; 0 is None. */
	private static final int[] ALERT_MINUTES = { -1, 0, 5, 15, 30, 60, 120, 1440, 2880 };
	private static final String[] ALERT_TEXT = { "", "now", "in 5 minutes", "in 15 minutes",
			"in 30 minutes", "in 1 hour", "in 2 hours", "in 1 day", "in 2 days" };

	public WHTKUtility() {
	}

	/**
	 * True when a network (Wi-Fi or mobile data) is connected.
	 */
	public boolean haveNetworkConnection(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void internetConnectionPopup(Context context) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new MaterialDialog.Builder(context)
				.title(DIALOG_TITLE)
				.content("No internet connection. Please check your network settings and try again.")
				.positiveText("OK")
				.show();
	}

	public static void AlertBox(String message, Context context) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new MaterialDialog.Builder(context)
				.title(DIALOG_TITLE)
				.content(message == null ? "" : message)
				.positiveText("OK")
				.show();
	}

	public static boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Device time zone id, e.g. "America/New_York", sent to the server as vZone.
	 */
	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * index is the position in R.array.signup_edt_hint: first name, last name, e-mail, password,
	 * phone.
	 */
	public void setEditTextType(EditText editText, int index) {
		switch (index) {
		case 0:
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME
					| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			break;
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * The logged-in user may hand off an appointment he created or takes part in (drop-off or
	 * pick-up), the same roles that give him items in the hand-off chooser.
	 */
	public boolean isValidForHandsOffDialog(String loggedInUserId, String creator, String iUserID,
			String iUserID_2) {
		if (loggedInUserId == null || loggedInUserId.length() == 0) {
			return false;
		}
		return loggedInUserId.equalsIgnoreCase(creator) || loggedInUserId.equalsIgnoreCase(iUserID)
				|| loggedInUserId.equalsIgnoreCase(iUserID_2);
	}

	/**
	 * Detaches drawables and children of a destroyed screen's root view so they can be collected.
	 */
	public static void removeView(ViewGroup viewGroup) {
		if (viewGroup == null) {
			return;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				removeView((ViewGroup) child);
			} else {
				Drawable background = child.getBackground();
				if (background != null) {
					background.setCallback(null);
				}
			}
		}
		Drawable background = viewGroup.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		// AdapterView does not support removeAllViews.
		if (!(viewGroup instanceof AdapterView)) {
			viewGroup.removeAllViews();
		}
	}

	public static String getStringFromInputStream(InputStream inputStream) {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Asks the media scanner to add one new photo to the gallery.
	 */
	public static void galleryAddPic(Context context, String filePath) {
		if (context == null || filePath == null || filePath.length() == 0) {
			return;
		}
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * File path of a picked image: a file Uri's own path, or the MediaStore DATA column (for a
	 * KitKat document Uri, of the image it names). "" when it cannot be found.
	 */
	public static String getPath(Context context, Uri contentUri) {
		if (contentUri == null) {
			return "";
		}
		if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		Uri queryUri = contentUri;
		String selection = null;
		String[] selectionArgs = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)
				&& "com.android.providers.media.documents".equals(contentUri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(contentUri).split(":");
			if (split.length > 1) {
				queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media._ID + "=?";
				selectionArgs = new String[] { split[1] };
			}
		}
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(queryUri,
					new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (data != null) {
					path = data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Parses the whole text with pattern (not lenient); null when it does not match.
	 */
	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text.trim(), position);
		if (date == null || position.getIndex() != text.trim().length()) {
			return null;
		}
		return date;
	}

	private static String convert(String text, String fromPattern, String toPattern) {
		Date date = parse(text, fromPattern);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(toPattern).format(date);
	}

	/**
	 * Server stamp as a Date for sorting; the epoch when it does not parse, so comparators never
	 * meet null.
	 */
	public static Date getDateFormat(String serverDate) {
		Date date = parse(serverDate, SERVER_DATE_FORMAT);
		return date == null ? new Date(0) : date;
	}

	/**
	 * "2015-01-05 14:30:00" gives "2015-01-05"; "" on failure.
	 */
	public static String get_YY_MM_DD(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, "yyyy-MM-dd");
	}

	/**
	 * "2015-01-05 14:30:00" gives "2:30pm" (callers rewrite the lower-case am/pm); "" on failure.
	 */
	public static String getAppointlistTimeFormat(String serverDate) {
		Date date = parse(serverDate, SERVER_DATE_FORMAT);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("h:mma", Locale.ENGLISH).format(date).toLowerCase(Locale.ENGLISH);
	}

	/**
	 * "14:30:00" gives "2:30 PM"; the text itself when it is not a time.
	 */
	public static String hour24Tohour12(String time) {
		Date date = parse(time, "HH:mm:ss");
		if (date == null) {
			date = parse(time, "HH:mm");
		}
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("h:mm a").format(date);
	}

	/**
	 * Server stamp as shown on the detail screens, e.g. "Mon, Jan 05, 2015 02:30 PM".
	 */
	public static String getEditAppointDateFormat(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, DATE_TIME_FORMAT);
	}

	/**
	 * Date for the hand-off dialog, e.g. "Mon, Jan 05, 2015"; "" on failure.
	 */
	public static String getHandoffDateConversionformat7(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, "EEE, MMM dd, yyyy");
	}

	/**
	 * Due date of a hand-off, e.g. "Monday, Jan 5"; "" on failure.
	 */
	public static String getHandoffDateConversionformat9(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, "EEEE, MMM d");
	}

	/**
	 * Date of a hand-off reply or item, e.g. "Jan 5, 2015"; "" on failure.
	 */
	public static String getHandoffDateConversionformat10(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, "MMM d, yyyy");
	}

	/**
	 * Time of day on the hand-off screens, 24-hour as in "9:00 Drop off and 15:00 Pick up"; "" on
	 * failure.
	 */
	public static String getHandoffTimeConversion(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, "H:mm");
	}

	/**
	 * Server stamp as the text of the dialogs' date fields (R.string.dateTimeFormate).
	 */
	public static String getAppointDateFormat(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, DATE_TIME_FORMAT);
	}

	/**
	 * Reads a date field's text back (the end-repeat field uses the same pattern); a text that is
	 * no date, such as "Never", gives now.
	 */
	public static Calendar setTextToCalendar(String dateTimeText, Context context) {
		Calendar calendar = Calendar.getInstance();
		Date date = parse(dateTimeText, DATE_TIME_FORMAT);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	/**
	 * Date field text (R.string.dateTimeFormate_droff_pickup) as a server stamp; "" on failure.
	 */
	public static String getAppointmentDateForServer(String dateTimeText) {
		return convert(dateTimeText, DATE_TIME_FORMAT, SERVER_DATE_FORMAT);
	}

	/**
	 * Server repeat_end as the end-repeat field's text; "" on failure.
	 */
	public static String getEndRepeatTimeFormat(String serverDate) {
		return convert(serverDate, SERVER_DATE_FORMAT, END_REPEAT_FORMAT);
	}

	/**
	 * End-repeat field text as a server stamp; "" (no end date) for "Never" or any other non-date.
	 */
	public static String getEndRepeatForServer(String endRepeatText) {
		return convert(endRepeatText, END_REPEAT_FORMAT, SERVER_DATE_FORMAT);
	}

	/**
	 * Index in R.array.weekItemArray (Sunday ... Saturday) of a weekday name formatted with "EEEE";
	 * -1 when it is none.
	 */
	public static int getSelectedWeekdayIndex(String weekday) {
		if (weekday == null) {
			return -1;
		}
		String[] names = new DateFormatSymbols().getWeekdays();
		String[] englishNames = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			if (weekday.trim().equalsIgnoreCase(names[day])
					|| weekday.trim().equalsIgnoreCase(englishNames[day])) {
				return day - Calendar.SUNDAY;
			}
		}
		return -1;
	}

	/**
	 * Stored chat time as "M/d/yy h:mm AM" (three tokens). Accepts what TimeStampConversion stores
	 * and the "M/d/yy hh:mm:ss" the chat screens store, which has no AM/PM and so reads as AM.
	 * "" on failure.
	 */
	public static String ChatDateTimeConversion(String chatTime) {
		Date date = parse(chatTime, CHAT_STORED_FORMAT);
		if (date == null) {
			date = parse(chatTime, CHAT_STORED_FORMAT_12H);
		}
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("M/d/yy h:mm a").format(date);
	}

	/**
	 * Seconds since the epoch as a stored chat time, "M/d/yy hh:mm:ss a"; "" on failure.
	 */
	public static String TimeStampConversion(String seconds) {
		try {
			long millis = (long) (Double.parseDouble(seconds.trim()) * 1000);
			return new SimpleDateFormat(CHAT_STORED_FORMAT).format(new Date(millis));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True for a "yyyy-MM-dd" key of today or a later day.
	 */
	public static boolean checkGreaterThanCurrentDate(String dateKey) {
		Date date = parse(dateKey, "yyyy-MM-dd");
		if (date == null) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return !date.before(today.getTime());
	}

	/**
	 * True while the appointment has not ended (dtEnd, or dtStart without one, not before now).
	 * An appointment whose dates do not parse is kept.
	 */
	public static boolean checkGreaterThanCurrentDateForApptList(String dtStart, String dtEnd) {
		Date end = parse(dtEnd, SERVER_DATE_FORMAT);
		if (end == null) {
			end = parse(dtStart, SERVER_DATE_FORMAT);
		}
		if (end == null) {
			return true;
		}
		return !end.before(new Date());
	}

	/**
	 * Event time minus the offset of the alert index. None (0) and unknown indexes give a time in
	 * the past, so no alert is kept; so does a stamp that does not parse.
	 */
	public static Calendar getScheduleAlertDate(String serverDate, int alertIndex) {
		Calendar calendar = Calendar.getInstance();
		Date date = parse(serverDate, SERVER_DATE_FORMAT);
		if (date == null || alertIndex < 1 || alertIndex >= ALERT_MINUTES.length) {
			calendar.setTimeInMillis(0);
			return calendar;
		}
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, -ALERT_MINUTES[alertIndex]);
		return calendar;
	}

	/**
	 * Calendar as the stored trigger_date; getCalendarForAlertdata reads it back.
	 */
	public static String getDateFromCalendar(Calendar calendar) {
		return new SimpleDateFormat(SERVER_DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * Stored trigger_date as a Calendar; now when it does not parse.
	 */
	public static Calendar getCalendarForAlertdata(String triggerDate) {
		Calendar calendar = Calendar.getInstance();
		Date date = parse(triggerDate, SERVER_DATE_FORMAT);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	public static boolean isDateGreaterThanCurrentdate(Calendar calendar) {
		return calendar != null && calendar.getTimeInMillis() > System.currentTimeMillis();
	}

	/**
	 * Text of a local reminder. which "1" is the drop-off (from dtStart), "2" the pick-up (from
	 * dtEnd); to-dos are counted from dtTask.
	 * E.g. "Drop-off for Soccer at Park in 15 minutes." or "To-do Buy shoes is due now."
	 */
	public static String getNotificationMsg(Context context, LocalNotificationBean bean, int alertIndex,
			String userId, String which) {
		String when = alertIndex > 0 && alertIndex < ALERT_TEXT.length ? ALERT_TEXT[alertIndex] : "now";
		// LocalNotificationParser fills both beans for every entry, so the type decides.
		if ("appointment".equalsIgnoreCase(bean.type) && bean.apptDetailBean != null) {
			AppointmentDetailBean appt = bean.apptDetailBean;
			String location = appt.vLocation == null ? "" : appt.vLocation.trim();
			String message;
			if ("2".equals(which)) {
				message = "Pick-up for " + appt.vTitle;
				if (location.length() > 0) {
					message = message + " from " + location;
				}
			} else {
				message = "Drop-off for " + appt.vTitle;
				if (location.length() > 0) {
					message = message + " at " + location;
				}
			}
			return message + ("now".equals(when) ? " is now." : " " + when + ".");
		}
		TodoDetailBean todo = bean.todoDetailBean;
		String title = todo == null ? "" : todo.vTitle;
		return "To-do " + title + " is due " + when + ".";
	}
}
