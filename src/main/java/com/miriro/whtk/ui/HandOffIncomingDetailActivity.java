/*
 * Shows a hand-off request that another user sent to this user, and lets them accept or decline
 * it. onCreate sets up the toolbar and views. If a network connection exists, getHandoffDetailTask
 * then posts a details request; its id, view and type come from the launching intent when opened
 * from a notification, or otherwise from the bean held by DataSource. Every request goes through
 * HttpTaskExecutor with this activity as listener and a request code, and httpResponse switches on
 * that code: details fill the screen through setUpHandoffUI, while a successful accept or decline
 * closes the screen with the server's message. getDifferenceofDates writes its results into the
 * diff fields, which setUpHandoffUI reads to word how long is left before a response is due.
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
import com.miriro.whtk.customfonts.HorizontalListView;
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

public class HandOffIncomingDetailActivity extends WHTKBaseActivity implements HTTPResponseUpdator {

	TextView sentto_label, caregiver_label, sentdate_label, sent_message_label,
	duetext_label/* due*/, duedate/* date*/, messageforhandoff/* message*/, messagebody/* body*/, alerttext/* Alert*/,
	location_title, item_date, item_title;
	RelativeLayout duedetail, alert_view;
	/**
	 * Set in getHandoffDetailTask from DataSource when not opened from a notification, then
	 * replaced by the parsed details response; setUpHandoffUI and actionbuttonManagement read it.
	 */
	public HandOffDeatailBean handOffDeatailBean;
	public WHTKUtility mWHTKUtility;
	public Preference mPreference;
	public PostRequestParam mPostRequestParam;
	public URLFactory mUrlFactory;
	public Context context;
	/**
	 * Null until onCreateOptionsMenu runs, which is why setUpHandoffUI tests accept_btn before
	 * touching the buttons.
	 */
	MenuItem accept_btn, decline_btn;
	private boolean isUserPrimary;
	/**
	 * Identify the hand-off for the details, accept and decline requests. They keep these empty
	 * values only when the screen was not opened from a notification and DataSource holds no bean.
	 */
	String detail_view ="", handoff_id ="", handoff_type="";
	private LinearLayout mLinearChild;
	private ArrayList<ChildDetailBean> childDetailList;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	public int actionItemSelected;
	/**
	 * Request codes given to each HttpTaskExecutor and matched in httpResponse to tell the three
	 * replies apart.
	 */
	public final int HTTP_REQ_HANDOFF_DETAILS = 2;
	public final int HTTP_REQ_HANDOFF_ACCEPT = 3;
	public final int HTTP_REQ_HANDOFF_DECLINE = 4;
	TextView alertdetail, handoffmiddle;
	Toolbar toolbar;
	/**
	 * Set by setUpHandoffUI from the detail type. One of them being true also means the details
	 * have been shown and the bean is filled, which onCreateOptionsMenu relies on.
	 */
	Boolean isTODOHandoff = false;
	Boolean isApptHandoff = false;
	public HorizontalListView kidsrow_single, kidsrow_double, kidsrow_multiple;
	/**
	 * Read from the intent only inside getHandoffDetailTask, so it stays false when onCreate skips
	 * that call for lack of a network; Up then just finishes.
	 */
	boolean isfromNotifFlag;
	/**
	 * Results of getDifferenceofDates, kept as fields so setUpHandoffUI can read them after the
	 * call; they keep their previous values if parsing there fails.
	 */
	long diffMinutes;
	long diffHours;
	long diffSeconds = 0l;
	long diffDays;
	long diffYear;
	long diffMonth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handoffdetail);
		context = this;
		// setStatusBarColor exists from API 21 on. The system bar background flag must be set and
		// translucency cleared for the colour to be drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
        }
		// initToolbar reads colours through context, so context must be assigned above first.
		initToolbar();
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(context);
		mUrlFactory = new URLFactory();
		imageLoader = ImageLoader.getInstance();
		// Child photos are cached in memory and on disk, and each view is cleared before its image
		// loads.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();

		initDetailUI();
		if(mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary")){
			isUserPrimary= true;
		}
		// With no connection only the popup is shown; no request is made and the screen keeps its
		// layout defaults.
		try{
			if(!mWHTKUtility.haveNetworkConnection(context))
				mWHTKUtility.internetConnectionPopup(context);
			else
				getHandoffDetailTask();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void initDetailUI() {
		sentto_label = (TextView)findViewById(R.id.sentto_label);
		caregiver_label = (TextView)findViewById(R.id.caregiver_label);
		sentdate_label = (TextView)findViewById(R.id.sentdate_label);		
		sent_message_label = (TextView)findViewById(R.id.sent_message_label);
		duedetail = (RelativeLayout)findViewById(R.id.duedetail);
		duetext_label = (TextView)findViewById(R.id.duetext_label);
		duedate = (TextView)findViewById(R.id.duedate);
		messageforhandoff = (TextView)findViewById(R.id.messageforhandoff);
		messagebody = (TextView)findViewById(R.id.messagebody);
		alerttext = (TextView)findViewById(R.id.alerttext);
		handoffmiddle = (TextView)findViewById(R.id.handoffmiddle);
		alertdetail = (TextView)findViewById(R.id.alertdetail);
		item_title = (TextView)findViewById(R.id.item_title);
		location_title = (TextView)findViewById(R.id.location_title);
		item_date = (TextView)findViewById(R.id.item_date);
		alert_view = (RelativeLayout)findViewById(R.id.alert_view);
		mLinearChild = (LinearLayout) findViewById(R.id.mChildlist_h);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.incoming_handoffmenu, menu);
		accept_btn = menu.findItem(R.id.accept_btn);
		decline_btn = menu.findItem(R.id.decline_btn);
		// The details may have come before the menu was made: its buttons are set from them here.
		if(isTODOHandoff || isApptHandoff)
			actionbuttonManagement();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if(id == R.id.accept_btn){
			showAcceptHandoffDialog();
		}else if(id == R.id.decline_btn){
			actionItemSelected =2;
			showDeclineHandoffDialog();

		}else if(id == android.R.id.home){
			// Opened from a notification, there may be no screen below this one, so the task is
			// cleared and HomeActivity started before finishing.
			if(isfromNotifFlag){
				Intent mIntent = new Intent(this, HomeActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(mIntent);
				this.finish();
			}else
				this.finish();
		}

		// Reached for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	private void showAcceptHandoffDialog() {
		new MaterialDialog.Builder(this)
		.title(context.getString(R.string.handoff_title_dialog))
		.content(context.getString(R.string.handoff_accept_string))
		.positiveText("YES")
		.negativeText("NO")
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				// The connection is checked again at confirmation time, since it may have dropped
				// since the screen loaded.
				if(!mWHTKUtility.haveNetworkConnection(context))
					mWHTKUtility.internetConnectionPopup(context);
				else 
					acceptHandoffTask();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}
		}).show();

	}

	private void showDeclineHandoffDialog() {
		new MaterialDialog.Builder(this)
		.title(context.getString(R.string.handoff_title_dialog))
		.content(context.getString(R.string.handoff_decline_string))
		.positiveText("YES")
		.negativeText("NO")
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if(!mWHTKUtility.haveNetworkConnection(context))
					mWHTKUtility.internetConnectionPopup(context);
				else 
					declineHandoffTask();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}
		}).show();
	}
	private void acceptHandoffTask() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		final String mToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		final String mUserID = mPreference.getStringValue(getString(R.string.pref_userId));
		// Headers carry the API key, access token and user id stored in Preference, the same set
		// used by all three requests.
		Hashtable<String, String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), mToken,mUserID);
		// Accept and decline build identical parameters from handoff_id and handoff_type; only the
		// URL and request code differ.
		params = mPostRequestParam.getCancelHandoffParam(handoff_id, handoff_type);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(HandOffIncomingDetailActivity.this, null, params, tableHeader, HTTP_REQ_HANDOFF_ACCEPT, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getAccpetHandoffURL());

	}

	private void declineHandoffTask() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		final String mToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		final String mUserID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), mToken,mUserID);

		params = mPostRequestParam.getCancelHandoffParam(handoff_id, handoff_type);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(HandOffIncomingDetailActivity.this, null, params, tableHeader, HTTP_REQ_HANDOFF_DECLINE, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getDeclineHandoffURL());

	}

	private void getHandoffDetailTask() {
		// A notification launch carries the ids as extras, while an in-app launch leaves them in
		// the DataSource bean; either way the three fields are set before the request is built.
		isfromNotifFlag = getIntent().getBooleanExtra("fromNotification", false);
		if(isfromNotifFlag){
			detail_view = getIntent().getStringExtra("detail_view");
			handoff_id = getIntent().getStringExtra("handoff_id");
			handoff_type = getIntent().getStringExtra("handoff_type");
		}
		else{
			handOffDeatailBean = DataSource.getInstance().getHandOffDeatailBean();
			if(handOffDeatailBean!=null){
				detail_view = handOffDeatailBean.detail_view;
				handoff_id = handOffDeatailBean.handoff_id;
				handoff_type = handOffDeatailBean.type;


			}
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		final String mToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		final String mUserID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), mToken,mUserID);
		// The device time zone from WHTKUtility is sent along with the ids.
		params = mPostRequestParam.getHandoffDetailsParam(handoff_id, detail_view, handoff_type, mWHTKUtility.getTimeZone());
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(HandOffIncomingDetailActivity.this, null, params, tableHeader, HTTP_REQ_HANDOFF_DETAILS, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getHandoffDetailsURL());

	}
	private void initToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
		toolbar.setTitle("Hand Off Request");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}


	@Override
	public void httpResponse(String response, int requestCode) {
		switch (requestCode) {
		case HTTP_REQ_HANDOFF_DETAILS:
			// The parser's result replaces this bean. A null result or a success of 0 leaves the
			// screen unfilled and the menu buttons in their menu-defined state.
			handOffDeatailBean = new HandOffDeatailBean();
			HandoffDetailParser handoffDetailParser = new HandoffDetailParser();
			handOffDeatailBean = handoffDetailParser.getHandoffList(response);

			if(handOffDeatailBean!=null && handOffDeatailBean.success!=0){
				setUpHandoffUI();
			}

			break;
		case HTTP_REQ_HANDOFF_ACCEPT:
			HandoffAcceptDeclineParser acceptHandoff = new HandoffAcceptDeclineParser();
			SignUpBean acceptBean=new SignUpBean();
			acceptBean = acceptHandoff.parseChildResponse(response);
			// Only success 1 closes the screen; any other value keeps it open and just shows the
			// server's message.
			if(acceptBean.success == 1){
				finish();
				Toast.makeText(context, acceptBean.message, Toast.LENGTH_SHORT).show();					
			}else
				Toast.makeText(context, acceptBean.message, Toast.LENGTH_SHORT).show();
			break;
		case HTTP_REQ_HANDOFF_DECLINE:
			HandoffAcceptDeclineParser declineHandoff = new HandoffAcceptDeclineParser();
			SignUpBean declineBean=new SignUpBean();
			declineBean = declineHandoff.parseChildResponse(response);
			if(declineBean.success == 1){
				finish();
				Toast.makeText(context, declineBean.message, Toast.LENGTH_SHORT).show();					
			}else
				Toast.makeText(context, declineBean.message, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;

		}


	}

	private void setUpHandoffUI() {
		if(handOffDeatailBean.type.equalsIgnoreCase("todo"))
			isTODOHandoff = true;
		else
			isApptHandoff = true;
		sentto_label.setText("Sent by");
		caregiver_label.setText(handOffDeatailBean.vUserName);

		String strStatus= handOffDeatailBean.status;
		String strDate ="";
		String strTime ="";
		String reqString ="";
		// Statuses other than these two leave reqString empty, so the sent-date line shows blank.
		if(strStatus.equalsIgnoreCase("REPLIED")){
			strDate = WHTKUtility.getHandoffDateConversionformat10(handOffDeatailBean.dtRespond);
			strTime = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtRespond);
			reqString = handOffDeatailBean.dtCreated+", accepted on "+strDate+" at "+strTime;
			sent_message_label.setText("");
		}
		else if(strStatus.equalsIgnoreCase("NOT REPLIED YET")){
			strDate = handOffDeatailBean.dtCreated;
			reqString = strDate+", awaiting a response from you.";
		}


		sentdate_label.setText(reqString);
		// Only an unanswered hand-off gets a countdown or overdue line.
		if(!strStatus.equalsIgnoreCase("REPLIED")){
			sent_message_label.setVisibility(View.VISIBLE);
			/** get due date*/
			String strStartTime =  handOffDeatailBean.dtDue;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);
				Date date1 = formatter.parse(strStartTime);
				/** get current date*/
				String currentDate ="";
				Calendar c = Calendar.getInstance();
				// The current time is formatted and parsed back with the due date's format, so
				// both dates carry the same precision before they are compared and subtracted.
				formatter = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);
				currentDate = formatter.format(c.getTime());


				Date date2 = formatter.parse(currentDate);
				// A due time equal to or before now falls to the overdue branch below.
				if(date1.compareTo(date2)>0){

					// getDifferenceofDates fills the diff fields, and the largest unit of which at
					// least one whole is left picks the message, its count rounded up, e.g. 3 days
					// 4 hours due shows "less than 4 days".
					getDifferenceofDates(currentDate, strStartTime);
					// Months win only above 1. For example, from Jan 10 to Feb 19 diffMonth is 2,
					// giving "less than 2 months", while Jan 10 to Feb 5 gives 1 and falls through
					// to "less than 26 days".
					if(diffMonth >1){
						sent_message_label.setText("Response due in less than "+diffMonth+" months.");							
					}
					else if(diffSeconds >= 24 * 60 * 60){
						sent_message_label.setText("Response due in less than "+diffDays+" days.");							
					}
					else if(diffSeconds >= 60 * 60){
						sent_message_label.setText("Response due in less than "+diffHours+" hours.");							
					}
					else if(diffSeconds >= 60){
						sent_message_label.setText("Response due in less than "+diffMinutes+" minutes.");							
					}
					else if(diffSeconds >= 1){
						sent_message_label.setText("Response due in less than "+diffSeconds+" seconds.");							
					}
					else{
						sent_message_label.setText("RESPONSE IS OVERDUE.");
					}
				}else{
					sent_message_label.setText("RESPONSE IS OVERDUE.");
				}
			} 
			catch (ParseException e1) {
				// If either date fails to parse, the label keeps whatever text it had.
				e1.printStackTrace();
			}


		}

		// The due row is hidden, yet its fields are still filled below.
		duedetail.setVisibility(View.GONE);
		duetext_label.setText("Due");
		strDate = WHTKUtility.getHandoffDateConversionformat9(handOffDeatailBean.dtDue);
		strTime = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtDue);
		// The conversions may return empty strings; the " at " joiner is written only when both
		// parts are present.
		if (!strDate.equalsIgnoreCase("")&&!strTime.equalsIgnoreCase(""))
			duedate.setText(strDate+" at "+strTime);
		else duedate.setText(""); 

		messageforhandoff.setText("Message");
		messagebody.setText(handOffDeatailBean.tReason);

		/** alert*/
		alerttext.setText("Alert");
		alertdetail.setText("");
		handoffmiddle.setText("HANDING-OFF");


		item_title.setText(handOffDeatailBean.vTitle);
		if(isTODOHandoff){
			location_title.setText("New to-do for you");
		}
		else if(isApptHandoff){
			String locationMessage = handOffDeatailBean.vLocation;
			// The checks are case-sensitive and not exclusive. A category containing "drop" gets
			// "Drop-off at " before whatever is already there, so one with both "pick" and "drop"
			// reads "Drop-off at Pick-up from <location>".
			if(handOffDeatailBean.ePersonCat.contains("pick")){
				String ecat = "Pick-up from";
				locationMessage = ecat+" "+locationMessage;

			}
			if(handOffDeatailBean.ePersonCat.contains("drop")){
				String ecat = "Drop-off at";
				locationMessage = ecat+" "+locationMessage;

			}
			else if(handOffDeatailBean.ePersonCat.contains("entire")){
				strDate = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.timing);
				strTime = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.dtEnd);
				locationMessage = strDate+" Drop off and "+strTime+" Pick up From "+locationMessage+" on ";

				strDate = WHTKUtility.getHandoffDateConversionformat10(handOffDeatailBean.timing);
				strTime = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.timing);
				locationMessage = locationMessage+" "+strDate+" at "+strTime+".";


			}
			location_title.setText(locationMessage);

		}
		strDate = WHTKUtility.getHandoffDateConversionformat10(handOffDeatailBean.timing);
		strTime = WHTKUtility.getHandoffTimeConversion(handOffDeatailBean.timing);
		if(isTODOHandoff){
			item_date.setText(strDate+" at "+strTime);
		}
		else if(isApptHandoff){
			// For an "entire" appointment the date and time are already in the location line, so
			// the date line is cleared.
			if(handOffDeatailBean.ePersonCat.contains("entire")){
				item_date.setText("");

			}
			else
				item_date.setText(strDate+" at "+strTime);

		}


		childDetailList = handOffDeatailBean.childDetailList;
		if (childDetailList != null) {
			// Each child is marked selected before the row is built.
			for (int i = 0; i < childDetailList.size(); i++) {
				childDetailList.get(i).isSelected = true;
			}
			setChildList(mLinearChild, childDetailList);
		}
		// Until the menu is made, onCreateOptionsMenu sets its buttons.
		if(accept_btn != null)
			actionbuttonManagement();

	}

	private void actionbuttonManagement() {
		// A replied hand-off hides both actions; any other status shows both enabled. Both menu
		// items and the bean must be set before this runs.
		if(handOffDeatailBean.status.equalsIgnoreCase("REPLIED")){
			accept_btn.setEnabled(false);
			decline_btn.setEnabled(true);
			accept_btn.setVisible(false);
			decline_btn.setVisible(false);
		}
		else 
		{
			accept_btn.setEnabled(true);
			accept_btn.setVisible(true);
			decline_btn.setEnabled(true);
			decline_btn.setVisible(true);
		}
		
	}
	/**
	 * Fills the diff fields with the gap from dateStart to dateStop, both in the server date
	 * format. A stop before the start gives negative values.
	 */
	public void getDifferenceofDates(String dateStart, String dateStop)
	{
		SimpleDateFormat format = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);

		Date d1;
	
			try {
			
				d1 = format.parse(dateStart);
				Date d2 = format.parse(dateStop);

				//in milliseconds
				long diff = d2.getTime() - d1.getTime();

			    // diff is in milliseconds (whole seconds, as the dates carry no more); seconds are
			    // the whole gap, the larger units the whole gap rounded up, e.g. 1 day 5 hours
			    // gives 2 days and 29 hours.
			    diffSeconds = diff / 1000;
				diffMinutes = (diff + 59999) / (60 * 1000);
				diffHours = (diff + 3599999) / (60 * 60 * 1000);
				diffDays = (diff + 86399999) / (24 * 60 * 60 * 1000);

				Calendar startCalendar = new GregorianCalendar();

			startCalendar.setTime(d1);

			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(d2);

			diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
			// Months are rounded up too: above 1, at least one whole month is left.
			diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
			// Adding the counted months to the start and finding it still before the end rounds up
			// a partial month. For example, Jan 10 to Feb 19 counts 1, Jan 10 plus one month is
			// Feb 10, still before Feb 19, so the result is 2.
			startCalendar.add(Calendar.MONTH, (int) diffMonth);
			if(startCalendar.before(endCalendar))
				diffMonth++;


				// Writes the figures to standard output for debugging; nothing reads them.
				System.out.print(diffDays + " days, ");
				System.out.print(diffHours + " hours, ");
				System.out.print(diffMinutes + " minutes, ");
				System.out.print(diffSeconds + " seconds.");


			} catch (Exception e) {
				// A parse failure leaves every diff field at its previous value, which for a first
				// call is zero.
				e.printStackTrace();
			}
	}
	private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
		// Rows from any earlier call are removed, so repeated calls do not duplicate children.
		mLinearChild.removeAllViews();
		if (childDetailList != null) {
			if (childDetailList.size() != 0) {
				for (int i = 0; i < childDetailList.size(); i++) {
					// One kids_list_layout row is built per child, in list order.
					View view = getLayoutInflater().inflate(R.layout.kids_list_layout, null);
					RoundedImageView imgProfile = (RoundedImageView)view.findViewById(R.id.imageview_profile_pic);
					ChildDetailBean model = childDetailList.get(i);
					// The bean keeps a reference to its photo view.
					model.childView = imgProfile;

					imageLoader.displayImage(model.StrImagePath, imgProfile, options);

					imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgProfile.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
					imgProfile.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.border_width_mini_listView));
					// An empty colour leaves the default border; a non-empty one must be a string
					// Color.parseColor accepts, such as "#RRGGBB", or it throws.
					if(!model.strColor.equalsIgnoreCase(""))
						imgProfile.setBorderColor(Color.parseColor(model.strColor));
					imgProfile.setAlpha(50.0f);
					// The tag is the child's index in childDetailList.
					imgProfile.setTag(i);

					mLinearChild.addView(view);
				}
			}
		}
		
	}
}
