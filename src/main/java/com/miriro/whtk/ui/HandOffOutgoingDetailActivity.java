/*
 * Shows one outgoing hand-off and lets a primary caregiver send a reminder for it or cancel it.
 * onCreate sets up helpers and views, then posts a detail request if the network is up. Replies
 * return through httpResponse, where the request code picks the parser. A successful detail reply
 * fills the screen in setUpHandoffUI and sets the toolbar buttons from the hand-off status. The
 * menu and the reply can arrive in either order, so whichever comes second calls
 * actionbuttonManagement. handoff_id and handoff_type, filled when the detail request is built,
 * are reused by the reminder and cancel requests.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.HandoffAcceptDeclineParser;
import com.miriro.whtk.parser.HandoffDetailParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Receives server replies through httpResponse, keyed by the request code this activity hands to
 * each HttpTaskExecutor along with itself.
 */
public class HandOffOutgoingDetailActivity extends WHTKBaseActivity implements
		HTTPResponseUpdator {

	/**
	 * Set to this in onCreate and used for preferences, dialogs, alerts and toasts.
	 */
	public Context context;

	// ToolBar Menu bean
	MenuItem send_remainder_btn;
	/**
	 * Both menu items stay null until onCreateOptionsMenu runs, and actionbuttonManagement
	 * dereferences them, so each caller checks first.
	 */
	MenuItem cancel_btn;

	/**
	 * Before the detail reply it may hold the bean taken from DataSource. Once a reply arrives,
	 * httpResponse replaces it with the parsed bean, which setUpHandoffUI and
	 * actionbuttonManagement read.
	 */
	public HandOffDeatailBean handOffDeatailBean;

	Toolbar toolbar;
	public WHTKUtility mWHTKUtility;
	public PostRequestParam mPostRequestParam;
	public Preference mPreference;
	public URLFactory mUrlFactory;
	/**
	 * Set to 1 when a reminder is chosen and to 2 when cancel is chosen.
	 */
	public int actionItemSelected;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Read from the intent only inside getHandoffDetailTask, so it stays false when onCreate found
	 * no network; it decides where the ids come from and what Up does.
	 */
	boolean isfromNotifFlag;
	/**
	 * True only when the stored user type equals "Primary", ignoring case; it gates both the
	 * reminder and the cancel actions.
	 */
	private boolean isUserPrimary;

	String detail_view = "";
	/**
	 * These keep "" when neither the intent nor a DataSource bean supplies them, and the requests
	 * are then built with those values.
	 */
	String handoff_id = "";
	String handoff_type = "";
	private ArrayList<ChildDetailBean> childDetailList;
	TextView sentto_label, caregiver_label, sentdate_label,
			sent_message_label, duetext_label, duedate, messageforhandoff,
			messagebody, alerttext, alertdetail, handoffmiddle, item_title,
			location_title, item_date;
	RelativeLayout alert_view;
	private LinearLayout mLinearChild;

	/**
	 * These values are the case labels in httpResponse. Responses are
	 * dispatched by those numbers.
	 */
	public final int HTTP_REQ_HANDOFF_DETAILS = 2;
	public final int HTTP_SEND_REMAINDER_DETAILS = 3;
	public final int HTTP_CANCEL_HANDOFF = 4;
	/**
	 * setUpHandoffUI makes exactly one of these true per detail reply; while both are false,
	 * onCreateOptionsMenu knows no details have arrived yet.
	 */
	Boolean isTODOHandoff = false, isApptHandoff = false;
	/**
	 * Filled by getDifferenceofDates and read right after it in setUpHandoffUI to word the
	 * countdown.
	 */
	long diffSeconds = 0;
	long diffMinutes;
	long diffHours;
	long diffDays;
	long diffMonth;
	long diffYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initToolbar and initDetailUI, which look up views in this layout.
		setContentView(R.layout.activity_handoffdetail);
		context = this;

		// setStatusBarColor exists only from Lollipop and takes effect only with system bar
		// backgrounds drawn and translucent status cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		}

		initToolbar();
		/*
		 * to get the common methods
		 */
		mWHTKUtility = new WHTKUtility();
		/*
		 * to build request headers and params
		 */
		mPostRequestParam = new PostRequestParam();
		/*
		 * to get all preference values
		 */
		mPreference = new Preference(context);
		/*
		 * to get Server URL from UrlFactory.java
		 */
		mUrlFactory = new URLFactory();
		imageLoader = ImageLoader.getInstance();
		// display options for the child images
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

		// Views are bound before the request is sent, so they exist when the reply is handled.
		initDetailUI();

		if (mPreference.getStringValue(getString(R.string.pref_userType))
				.equalsIgnoreCase("Primary")) {
			isUserPrimary = true;
		}

		// Any exception from the network check or from building the request is printed, and the
		// screen stays unfilled.
		try {
			/*
			 * Checking for the network connection.
			 */
			if (!mWHTKUtility.haveNetworkConnection(context)) {

				/*
				 * Showing alert box for no network connection availabe
				 */
				mWHTKUtility.internetConnectionPopup(context);

			} else {
				getHandoffDetailTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDetailUI() {
		/** UI elements Controls */
		sentto_label = (TextView) findViewById(R.id.sentto_label);
		caregiver_label = (TextView) findViewById(R.id.caregiver_label);
		sentdate_label = (TextView) findViewById(R.id.sentdate_label);
		sent_message_label = (TextView) findViewById(R.id.sent_message_label);
		duetext_label = (TextView) findViewById(R.id.duetext_label);
		duedate = (TextView) findViewById(R.id.duedate);
		messageforhandoff = (TextView) findViewById(R.id.messageforhandoff);
		messagebody = (TextView) findViewById(R.id.messagebody);
		alerttext = (TextView) findViewById(R.id.alerttext);
		handoffmiddle = (TextView) findViewById(R.id.handoffmiddle);
		alertdetail = (TextView) findViewById(R.id.alertdetail);
		item_title = (TextView) findViewById(R.id.item_title);
		location_title = (TextView) findViewById(R.id.location_title);
		item_date = (TextView) findViewById(R.id.item_date);

		alert_view = (RelativeLayout) findViewById(R.id.alert_view);
		mLinearChild = (LinearLayout) findViewById(R.id.mChildlist_h);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.outgoing_handoffmenu, menu);
		send_remainder_btn = menu.findItem(R.id.send_remainder);
		cancel_btn = menu.findItem(R.id.cancelButton);
		// The details may have come before the menu was made: its buttons are set from them here.
		if (isTODOHandoff || isApptHandoff)
			actionbuttonManagement();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// A reminder needs a primary caregiver and a live connection; otherwise an alert or the
		// no-network popup is shown instead.
		if (id == R.id.send_remainder) {
			if (isUserPrimary) {
				actionItemSelected = 1;
				/*
				 * Checking for the network connection.
				 */
				if (!mWHTKUtility.haveNetworkConnection(context)) {

					/*
					 * Showing alert box for no network connection availabe
					 */
					mWHTKUtility.internetConnectionPopup(context);

				} else {
					sendRemainderTask();
				}
			} else {
				WHTKUtility.AlertBox("Only Primary Caregivers can send reminder.", context);
			}

		} else if (id == R.id.cancelButton) {
			if (isUserPrimary) {
				actionItemSelected = 2;
				showCancelHandoffDialog();
			} else {
				WHTKUtility.AlertBox("Only Primary Caregivers can cancel handoff.", context);
			}
		} else if (id == android.R.id.home) {
			// From a notification, Up opens HomeActivity with CLEAR_TOP and CLEAR_TASK and
			// finishes; otherwise it only finishes.
			if (isfromNotifFlag) {
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}

		// Handled items still pass to the superclass, whose return value is used.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cancel request is sent only after YES and only with a connection; NO just dismisses the
	 * dialog.
	 */
	private void showCancelHandoffDialog() {
		new MaterialDialog.Builder(context).title(
				context.getString(R.string.handoff_title_dialog)).content(
				context.getString(R.string.handoff_cancel_string)).positiveText(
				"YES").negativeText("NO").callback(
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);

						if (!mWHTKUtility.haveNetworkConnection(context)) {

							/*
							 * Showing alert box for no network connection
							 * availabe
							 */
							mWHTKUtility.internetConnectionPopup(context);

						} else {
							cancelHandoffTask();
						}

					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				}).show();
	}

	/**
	 * To get List of handoff details and call HTTP Method.
	 */

	private void getHandoffDetailTask() {

		// A notification launch carries the ids as extras; any other launch takes them from the
		// shared DataSource bean, if one is set.
		isfromNotifFlag = getIntent().getBooleanExtra("fromNotification",
				false);
		if (isfromNotifFlag) {
			detail_view = getIntent().getStringExtra("detail_view");
			handoff_id = getIntent().getStringExtra("handoff_id");
			handoff_type = getIntent().getStringExtra("handoff_type");
		} else {

			handOffDeatailBean = DataSource.getInstance()
					.getHandOffDeatailBean();

			if (handOffDeatailBean != null) {
				detail_view = handOffDeatailBean.detail_view;
				handoff_id = handOffDeatailBean.handoff_id;
				handoff_type = handOffDeatailBean.type;
			}
		}

		// The same header builder is used by all three requests, from the stored API key, access
		// token and user id.
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference
				.getStringValue(getString(R.string.pref_userId));

		/*
		 * to get the http header
		 */
		final Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(
						mPreference
								.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);
		/*
		 * to get input param for the handoff details request
		 */
		List<NameValuePair> params = mPostRequestParam.getHandoffDetailsParam(
				handoff_id, detail_view, handoff_type,
				mWHTKUtility.getTimeZone());

		// HTTP_REQ_HANDOFF_DETAILS tags the reply so httpResponse parses it with
		// HandoffDetailParser.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				params, tableHeader, HTTP_REQ_HANDOFF_DETAILS, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getHandoffDetailsURL());

	}

	/**
	 * Relies on handoff_id and handoff_type having been set in getHandoffDetailTask.
	 */
	private void sendRemainderTask() {

		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference
				.getStringValue(getString(R.string.pref_userId));

		/*
		 * to get the http header
		 */
		final Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(
						mPreference
								.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);
		/*
		 * to get input param for the send reminder request
		 */
		List<NameValuePair> params = mPostRequestParam.getSendRemainderParam(
				handoff_id, handoff_type);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				params, tableHeader, HTTP_SEND_REMAINDER_DETAILS, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getSendRemainderURL());
	}

	/**
	 * Like sendRemainderTask, this uses the id and type set in getHandoffDetailTask and differs
	 * only in params, URL and request code.
	 */
	private void cancelHandoffTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference
				.getStringValue(getString(R.string.pref_userId));

		/*
		 * to get the http header
		 */
		final Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(
						mPreference
								.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);
		/*
		 * to get input param for the cancel handoff request
		 */
		List<NameValuePair> params = mPostRequestParam.getCancelHandoffParam(handoff_id, handoff_type);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				params, tableHeader, HTTP_CANCEL_HANDOFF, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getCancelHandoffURL());
	}
	
	// Init commonlyUsed Elements
	private void initToolbar() {
		// Looks up the toolbar in the layout set by setContentView, so it must run after it.
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitleTextColor(context.getResources().getColor(
				R.color.white));
		toolbar.setTitle("Hand-Off");
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// tint the up arrow white
		Drawable upArrow = getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	/*
	 * Respose from server.
	 */
	@Override
	public void httpResponse(String response, int requestCode) {
		// The fields work as case labels because they are final with constant initialisers.
		switch (requestCode) {
		case HTTP_REQ_HANDOFF_DETAILS:
			handOffDeatailBean = new HandOffDeatailBean();
			HandoffDetailParser handoffDetailParser = new HandoffDetailParser();
			handOffDeatailBean = handoffDetailParser.getHandoffList(response);
			// The screen is filled only when the parsed success value is non-zero.
			if ((handOffDeatailBean.success != 0) && (handOffDeatailBean != null)) {

				setUpHandoffUI();

			}
			break;

		// The server message is toasted whether or not the reminder succeeded.
		case HTTP_SEND_REMAINDER_DETAILS:
			/*
			 * To parse server response.
			 */
			HandoffAcceptDeclineParser senRemainder = new HandoffAcceptDeclineParser();
			SignUpBean _senRemainderSignUpBean = new SignUpBean();
			_senRemainderSignUpBean = senRemainder.parseChildResponse(response);

			/*
			 * If request success
			 */
			if (_senRemainderSignUpBean.success == 1) {

				Toast.makeText(context, _senRemainderSignUpBean.message,
						Toast.LENGTH_SHORT).show();

			}else{
				 Toast.makeText(context, _senRemainderSignUpBean.message,
				 Toast.LENGTH_SHORT).show();
			}
			break;
		// Only success (1) closes the screen and shows the message; any other result shows
		// nothing.
		case HTTP_CANCEL_HANDOFF:
			/*
			 * To parse server response.
			 */
			HandoffAcceptDeclineParser cancelHandoff = new HandoffAcceptDeclineParser();
			SignUpBean _cancelHandoffSignUpBean = new SignUpBean();
			_cancelHandoffSignUpBean = cancelHandoff.parseChildResponse(response);

			/*
			 * If request success
			 */
			if (_cancelHandoffSignUpBean.success == 1) {
				finish();
				Toast.makeText(context, _cancelHandoffSignUpBean.message,
						Toast.LENGTH_SHORT).show();

			}
			break;

		default:
			break;

		}
		
	}

	private void setUpHandoffUI() {

		if (handOffDeatailBean.type.equalsIgnoreCase("todo")) {
			isTODOHandoff = true;
		} else {
			isApptHandoff = true;
		}

		sentto_label.setText("Sent to");
		caregiver_label.setText(handOffDeatailBean.vUserName);

		String strStatus = handOffDeatailBean.status;
		String reqString = "";

		// Only SENT keeps the alert row visible. Any other status leaves reqString empty and the
		// alert visibility as it was.
		if (strStatus.equalsIgnoreCase("RESPONDED"))
		{
			reqString = "accepted on ";
			alert_view.setVisibility(View.GONE);

		} else if (strStatus.equalsIgnoreCase("SENT"))
		{
			reqString = "no response yet. ";
			alert_view.setVisibility(View.VISIBLE);

		} else if (strStatus.equalsIgnoreCase("DECLINED"))
		{
			reqString = "declined on ";
			alert_view.setVisibility(View.GONE);
		}

		// The sent line is set only when both date and time convert to non-empty text, for example
		// "<created>, accepted on <date> at <time>"; otherwise it keeps its previous text.
		String datePart1 = WHTKUtility
				.getHandoffDateConversionformat10(handOffDeatailBean.dtRespond);
		String datePart2 = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtRespond);
		if ((!datePart1.equalsIgnoreCase("")) && (!datePart2.equalsIgnoreCase(""))) {

			String date = datePart1 + " at " + datePart2;
			sentdate_label.setText(handOffDeatailBean.dtCreated + ", "
					+ reqString + date);
		}

		sent_message_label.setText("");
		duetext_label.setText("Due");
		datePart1 = WHTKUtility
				.getHandoffDateConversionformat9(handOffDeatailBean.dtDue);
		datePart2 = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtDue);

		if ((!datePart1.equalsIgnoreCase("")) && (!datePart2.equalsIgnoreCase(""))) {
			String date = datePart1 + " at " + datePart2;
			duedate.setText(date);
		} else {
			duedate.setText("");
		}

		messageforhandoff.setText("Message");
		messagebody.setText(handOffDeatailBean.tReason);
		alerttext.setText("Alert");

		// The countdown row counts down to the due date.
		String strStartTime = handOffDeatailBean.dtDue;

		SimpleDateFormat formatter;
		try {
			formatter = new SimpleDateFormat(
					WHTKUtility.SERVER_DATE_FORMAT);
			Date date = formatter.parse(strStartTime);

			Calendar c = Calendar.getInstance();

			// Formatting now and parsing it back drops any precision SERVER_DATE_FORMAT lacks, so
			// both dates compare at the same granularity.
			String currentDate = formatter.format(c.getTime());
			Date date2 = formatter.parse(currentDate);

			// Units are checked in month, day, hour, minute, second order, and the first of which
			// at least one whole is left names the gap. If the gap is 1 day 0 h 30 min, the text
			// reads 1 days.
			if (date.compareTo(date2) > 0) {
				// The due string is parsed again inside getDifferenceofDates, not passed as the
				// parsed date.
				getDifferenceofDates(currentDate, strStartTime);

				// For a due time 45 seconds ahead, months, days, hours and minutes are all 0, so
				// the text reads "...in 45 seconds, if no response received.".
				if (diffMonth >= 1) {
					alertdetail.setText("...in " + diffMonth
							+ " months, if no response received.");
				} else if (diffDays >= 1) {
					alertdetail.setText("...in " + diffDays
							+ " days, if no response received.");
				} else if ((diffHours >= 1) && (diffHours < 24)) {
					alertdetail.setText("...in " + diffHours
							+ " hours, if no response received.");
				} else if ((diffMinutes >= 1) && (diffMinutes < 60)) {
					alertdetail.setText("...in " + diffMinutes
							+ " minutes, if no response received.");
				} else if ((diffSeconds >= 1) && (diffSeconds < 60)) {
					alertdetail.setText("...in " + diffSeconds
							+ " seconds, if no response received.");
				}

				else {
					alert_view.setVisibility(View.GONE);
					alertdetail.setText("");
				}
			} else {
				alert_view.setVisibility(View.GONE);
				alertdetail.setText("");
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		handoffmiddle.setText("HANDING-OFF");
		item_title.setText(handOffDeatailBean.vTitle);

		if (isTODOHandoff) {
			location_title.setText("New to-do for you");
		} else if (isApptHandoff) {
			String locationMessage = handOffDeatailBean.vLocation;
			String ecat;
			// A category containing "pick" is prefixed "Pick-up from", and one containing "drop"
			// is prefixed "Drop-off at". One containing both gets both prefixes, with drop-off
			// outermost.
			if (handOffDeatailBean.ePersonCat.contains("pick")) 
			{
				ecat = "Pick-up from";
				locationMessage = ecat + " " + locationMessage;
			}
			if (handOffDeatailBean.ePersonCat.contains("drop"))
			{
				ecat = "Drop-off at";
				locationMessage = ecat + " " + locationMessage;
			} 
			else if (handOffDeatailBean.ePersonCat.contains("entire"))
			{
				 datePart1 = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.timing);
				 datePart2 = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtEnd);
				 
				locationMessage = datePart1 + " Drop off and " + datePart2 + " Pick up From " + locationMessage + " on ";
				
				 datePart1 = WHTKUtility.getHandoffDateConversionformat10(handOffDeatailBean.timing);
				 datePart2 = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.timing);
				
				locationMessage = locationMessage + " " +datePart1+ " at " + datePart2 + ".";
			}
			location_title.setText(locationMessage);
		}

		 // Both to-do and appointment dates come from timing, not from dtDue.
		 datePart1 = WHTKUtility
					.getHandoffDateConversionformat10(handOffDeatailBean.timing);
		 datePart2 = WHTKUtility
					.getHandoffTimeConversion(handOffDeatailBean.timing);

		if (isTODOHandoff) {
			item_date.setText("Due on " + datePart1 + " at "
					+ datePart2);
		} else if (isApptHandoff) {
			
			// Whole-day appointments leave this blank, because location_title already carries the
			// date and times.
			if (handOffDeatailBean.ePersonCat.contains("entire"))
			{
				item_date.setText("");
			}else{
				item_date.setText(datePart1 + " at "
						+ datePart2);
			}
		}

		// Every child is marked selected before drawing, so each one shows as part of this
		// hand-off.
		childDetailList = handOffDeatailBean.childDetailList;
		if (childDetailList != null) {
			for (int i = 0; i < childDetailList.size(); i++) {
				childDetailList.get(i).isSelected = true;
			}
			setChildList(mLinearChild, childDetailList);
		}

		// Until the menu is made, onCreateOptionsMenu sets its buttons.
		if (send_remainder_btn != null)
			actionbuttonManagement();

	}

	/**
	 * RESPONDED hides both buttons. DECLINED hides only the reminder. Any other status, such as
	 * SENT, shows and enables both. Both menu items and the bean must be set first.
	 */
	private void actionbuttonManagement() {
		if (handOffDeatailBean.status.equalsIgnoreCase("RESPONDED")) {
			send_remainder_btn.setEnabled(false);
			cancel_btn.setEnabled(false);

			send_remainder_btn.setVisible(false);
			cancel_btn.setVisible(false);

		} else if (handOffDeatailBean.status.equalsIgnoreCase("DECLINED")) {
			send_remainder_btn.setEnabled(false);
			send_remainder_btn.setVisible(false);
			cancel_btn.setEnabled(true);
			cancel_btn.setVisible(true);
		} else {
			send_remainder_btn.setEnabled(true);
			send_remainder_btn.setVisible(true);
			cancel_btn.setEnabled(true);
			cancel_btn.setVisible(true);
		}
	}

	/**
	 * Splits the gap between two SERVER_DATE_FORMAT strings into units. Seconds, minutes and hours
	 * are remainders; days are whole days; months are whole months. For example, a gap of
	 * 90,061,000 ms gives diffDays 1, diffHours 1, diffMinutes 1 and diffSeconds 1. If either
	 * string fails to parse, the fields keep their previous values.
	 */
	public void getDifferenceofDates(String dateStart, String dateStop) {
		// dateStart is subtracted from dateStop, so a later stop gives positive units; in this
		// file it is only called when the stop is later.
		SimpleDateFormat format = new SimpleDateFormat(
				WHTKUtility.SERVER_DATE_FORMAT);

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);

			// in milliseconds
			long diff = d2.getTime() - d1.getTime();

			// Integer division truncates each unit. For example, 3,725,000 ms gives 2 seconds, 2
			// minutes, 1 hour and 0 days.
			diffSeconds = diff / 1000 % 60;
			diffMinutes = diff / (60 * 1000) % 60;
			diffHours = diff / (60 * 60 * 1000) % 24;
			diffDays = diff / (24 * 60 * 60 * 1000);

			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(d1);
			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(d2);

			diffYear = endCalendar.get(Calendar.YEAR)
					- startCalendar.get(Calendar.YEAR);
			// Months start as the calendar-month difference and drop by one when adding them to
			// the start overshoots the end. For example, 31 January to 1 March first gives 2; 31
			// January plus 2 months is 31 March, which is after the end, so the result is 1.
			diffMonth = diffYear * 12
					+ endCalendar.get(Calendar.MONTH)
					- startCalendar.get(Calendar.MONTH);
			startCalendar.add(Calendar.MONTH, (int) diffMonth);
			if (startCalendar.after(endCalendar))
				diffMonth--;

			// Writes the split to standard output; months are not printed.
			System.out.print(diffDays + " days, ");
			System.out.print(diffHours + " hours, ");
			System.out.print(diffMinutes + " minutes, ");
			System.out.print(diffSeconds + " seconds.");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the row from scratch: old views are removed first, so repeated calls do not
	 * duplicate children, and an empty or null list leaves the row empty.
	 */
	private void setChildList(LinearLayout mLinearChild,
			ArrayList<ChildDetailBean> childDetailList) {
		mLinearChild.removeAllViews();
		if (childDetailList == null) {
			return;
		} else if (childDetailList.size() == 0) {
			return;
		}

		for (int i = 0; i < childDetailList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.kids_list_layout,
					null);
			RoundedImageView imgProfile = (RoundedImageView) view
					.findViewById(R.id.imageview_profile_pic);

			ChildDetailBean model = childDetailList.get(i);
			// Stores the image view on the bean so code holding the bean can reach its view.
			model.childView = imgProfile;

			// ImageLoader loads the picture from StrImagePath into the view using the memory and
			// disc caching options built in onCreate.
			imageLoader.displayImage(model.StrImagePath, imgProfile, options);

			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setCornerRadius(getResources().getDimensionPixelSize(
					R.dimen.border_radius_mini));
			imgProfile.setBorderWidth(getResources().getDimensionPixelSize(
					R.dimen.border_width_mini_listView));

			// A border colour is set only for a non-empty strColor; a string Color.parseColor
			// cannot read makes it throw IllegalArgumentException.
			if (!model.strColor.equalsIgnoreCase("")) {
				imgProfile.setBorderColor(Color.parseColor(model.strColor));
			}

			imgProfile.setAlpha(50.0f);
			// The tag is the child's index in childDetailList, linking the view back to its bean.
			imgProfile.setTag(i);

			mLinearChild.addView(view);
		}
	}

}
