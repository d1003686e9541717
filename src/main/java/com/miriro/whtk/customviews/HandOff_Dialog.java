/*
 * Builds and runs a dialog that hands an appointment or a to-do to another caregiver, with pickers
 * for the due date/time, up to two alerts and the caregiver. The caller sets the item with
 * setApptData before showing the dialog. onCreateDialog then loads the caregiver list from the
 * server and fills the item-specific text. The date and time pickers are static nested fragments
 * that talk to the dialog only through static fields, ending in the todate text. On save, a
 * validator copies the form into the str* fields, and the create request's reply arrives in
 * httpResponse by request code.
 */
package com.miriro.whtk.customviews;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.CareTakerBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.HandoffCareGiverListPraser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The dialog also acts as the HTTP listener, so every request it starts is answered in
 * httpResponse and told apart only by the request code passed to HttpTaskExecutor.
 */
public class HandOff_Dialog extends DialogFragment implements AdapterView.OnItemClickListener, HTTPResponseUpdator {

    /**
     * Set through setFragment; when it is a HomeFragment, a successful appointment hand-off asks
     * it to reload its hand-off list.
     */
    Fragment              mCurrentFragment;
    /**
     * These fields are static and shared by every instance and by the picker fragments, which read
     * and write them directly. Only hourDifference is initialised to 1; the others start at 0.
     * The pickers are static nested classes (the support library shows no other fragments), so
     * todate, time, monthName, selectedWeekDay, maxdatetime and dateSetterCalled are static too.
     */
    private static int    monthGlobal, dayGlobal, yearGlobal, hourGlobal, minuteGlobal, hourDifference = 1;
    static NunitoRegularTextView todate;
    NunitoRegularTextView handoff_caregiver_txt, alertvalue, secondalert;
    TextView              label_datesettext, dropoff_pickuptxt, detail_title;
    Button                saveButton, cancelButton;

    static String time, monthName, selectedWeekDay;
    EditText     notes_text;
    LinearLayout mLinearChild;

    private static Context      context;
    private ArrayList<CareTakerBean> careTakerBeanList;
    private Dialog              OptionDialog;

    private WHTKUtility         mWHTKUtility;
    private Preference          mPreference;
    private URLFactory          mUrlFactory;

    private PostRequestParam    mPostRequestParam        = null;
    /**
     * Hold the position picked in each alert list, as a string; an empty string means no choice
     * was made yet.
     */
    String                      primary_alert_index      = "", secondary_alert_index = "";
    private String              isFromFlow               = "";

    /**
     * Upper bound for the date picker in epoch milliseconds, taken from the item's start, end or
     * due time; 0 means the picker gets no maximum.
     */
    private static long         maxdatetime              = 0;

    /**
     * The caregiver-list request code serves both flows, so appointment and to-do lists are parsed
     * by the same branch of httpResponse.
     */
    public final int            HTTP_REQ_APPT_HANDOFFCAREGIVER = 1, HTTP_REQ_APPT_HANDOFF_CREATE = 2,
	    HTTP_REQ_TODO_HANDOFF_CREATE = 3;

    ImageLoader                 imageLoader;
    DisplayImageOptions         options;
    private TodoDetailBean      todoDetailBean           = new TodoDetailBean();
    private AppointmentDetailBean       appointmentDetailBean            = new AppointmentDetailBean();

    public HandOff_Dialog() {
    }

    /**
     * Returns a plain instance; the item and the caller fragment must be supplied afterwards
     * through setApptData and setFragment.
     */
    public static HandOff_Dialog newInstance() {
	return new HandOff_Dialog();
    }

    /**
     * Runs before onCreateDialog and stores the activity in the static context, which the static
     * pickers and the helpers created here rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = getActivity();
	mWHTKUtility = new WHTKUtility();
	mPostRequestParam = new PostRequestParam();
	mPreference = new Preference(context);
	mUrlFactory = new URLFactory();

	imageLoader = ImageLoader.getInstance();

	// Child photos are cached in memory and on disc, and each image view is cleared before loading
	// so a reused view does not show an old picture.
	options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
		.resetViewBeforeLoading(true).build();
    }

    /**
     * Must be called before the dialog is shown, since onCreateDialog reads the bean and the flow
     * name once to load data and text.
     */
    public void setApptData(TodoDetailBean mObj, String isFrom) {
	this.todoDetailBean = mObj;
	this.isFromFlow = isFrom;
    }

    /**
     * Appointment counterpart of the method above; the last call wins, since both write
     * isFromFlow.
     */
    public void setApptData(AppointmentDetailBean mObj, String isFrom) {
	this.appointmentDetailBean = mObj;
	this.isFromFlow = isFrom;
    }

    /**
     * Views are looked up by setUpDialogUI before the flow-specific steps below, because those
     * steps write into the fields it sets. Without a network connection only a popup is shown and
     * the form stays at its defaults. The whole flow sits in one try block, so a date that fails
     * to parse in calculateMaxDateTime stops the remaining UI setup but still returns the shown
     * dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

	MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
	LayoutInflater inflater = LayoutInflater.from(context);
	final View dialogLayout = inflater.inflate(R.layout.dialog_handsoff, null);

	builder.titleColor(getResources().getColor(R.color.blue_text));
	builder.title("New Hand-Off");
	builder.customView(dialogLayout, true);
	// Not cancelable, so the dialog closes only through the cancel button or a successful create
	// response.
	builder.cancelable(false);
	setUpDialogUI(dialogLayout);
	// The dialog is shown here, so it is already visible while the caregiver list loads in the
	// background.
	OptionDialog = builder.show();

	try {
	    if (!mWHTKUtility.haveNetworkConnection(context)) {
		mWHTKUtility.internetConnectionPopup(context);
	    } else {
		if (isFromFlow.equalsIgnoreCase("appointment")) {
		    if (appointmentDetailBean != null) {
			getApptHandoffCareGiverList(appointmentDetailBean.iAppointmentID,
				appointmentDetailBean.is_main, appointmentDetailBean.ePersonCat);

			setChildList(mLinearChild, appointmentDetailBean.childDetailBeanList);
			// Runs after the caregiver request is sent and before the item text is filled; a parse
			// failure here skips setAPPTspecificUI.
			calculateMaxDateTime();

			// appointment specific UI
			setAPPTspecificUI();
		    }
		} else if (isFromFlow.equalsIgnoreCase("todo")) {
		    if (todoDetailBean != null) {
			getTODOHandoffCareGiverList(todoDetailBean.iTodoID, todoDetailBean.is_main);

			setChildList(mLinearChild, todoDetailBean.childDetailBeanList);
			calculateMaxDateTime();
			setTODOspecificUI();
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return OptionDialog;

    }

    /**
     * Fills the to-do texts, for example a due time on the server side turning into "Due on <date>
     * <time>" through the two WHTKUtility converters.
     */
    private void setTODOspecificUI() {

	detail_title.setText(todoDetailBean.vTitle);
	dropoff_pickuptxt.setText("New to-do for you");
	String datetime = todoDetailBean.dtTask;
	String displaystr = "Due on";
	String date1 = WHTKUtility.getHandoffDateConversionformat7(datetime);
	String time = WHTKUtility.getHandoffTimeConversion(datetime);
	displaystr = displaystr + " " + date1 + " " + time;
	label_datesettext.setText(displaystr);
	notes_text.setText(todoDetailBean.tNotes);
    }

    /**
     * Picks the time shown by the person category: "drop" uses the start, "pick" the end, and
     * "entire" lists both times. Any other category sets only the title and notes.
     */
    private void setAPPTspecificUI() {
	detail_title.setText(appointmentDetailBean.vTitle);
	if (appointmentDetailBean.ePersonCat.equalsIgnoreCase("drop")) {
	    String datetime = appointmentDetailBean.dtStart;
	    String date1 = WHTKUtility.getHandoffDateConversionformat7(datetime);
	    String time = WHTKUtility.getHandoffTimeConversion(datetime);
	    String displaystr = date1 + " " + time;
	    dropoff_pickuptxt.setText("Drop-off at " + appointmentDetailBean.vLocation + ".");
	    label_datesettext.setText(displaystr);
	} else if (appointmentDetailBean.ePersonCat.equalsIgnoreCase("pick")) {
	    String datetime = appointmentDetailBean.dtEnd;
	    dropoff_pickuptxt.setText("Pick-up from " + appointmentDetailBean.vLocation + ".");
	    String date1 = WHTKUtility.getHandoffDateConversionformat7(datetime);
	    String time = WHTKUtility.getHandoffTimeConversion(datetime);
	    String displaystr = date1 + " " + time;

	    label_datesettext.setText(displaystr);
	} else if (appointmentDetailBean.ePersonCat.equalsIgnoreCase("entire")) {
	    String start_date = appointmentDetailBean.dtStart;
	    String end_date = appointmentDetailBean.dtEnd;

	    String time = WHTKUtility.getHandoffTimeConversion(start_date);
	    String time1 = WHTKUtility.getHandoffTimeConversion(end_date);

	    String ld_display = time + " Drop off and " + time1 + " Pick up From "
		    + appointmentDetailBean.vLocation + " on ";
	    String date1 = WHTKUtility.getHandoffDateConversionformat7(start_date);
	    String time2 = WHTKUtility.getHandoffTimeConversion(start_date);
	    ld_display = ld_display + " " + date1 + " " + time2 + ".";

	    label_datesettext.setText(ld_display);
	    dropoff_pickuptxt.setVisibility(View.GONE);
	}
	notes_text.setText(appointmentDetailBean.tNotes);

    }

    /**
     * Parses the limiting time with SERVER_DATE_FORMAT: the start for a drop-off, the end for a
     * pick-up or whole appointment, the due time for a to-do. A category outside those three
     * leaves maxdatetime unchanged. A parse failure throws to onCreateDialog.
     */
    private void calculateMaxDateTime() throws ParseException {
	if (isFromFlow.equalsIgnoreCase("appointment")) {
	    if (appointmentDetailBean.ePersonCat.equalsIgnoreCase("drop")) {
		String datetime = appointmentDetailBean.dtStart;
		SimpleDateFormat formatter = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);
		Date date = formatter.parse(datetime);
		maxdatetime = date.getTime();
	    } else if (appointmentDetailBean.ePersonCat.equalsIgnoreCase("pick")
		    || appointmentDetailBean.ePersonCat.equalsIgnoreCase("entire")) {
		String datetime = appointmentDetailBean.dtEnd;
		SimpleDateFormat formatter = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);
		Date date = formatter.parse(datetime);
		maxdatetime = date.getTime();
	    }
	} else if (isFromFlow.equalsIgnoreCase("todo")) {
	    String datetime = todoDetailBean.dtTask;
	    SimpleDateFormat formatter = new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT);
	    // Only the to-do path is checked against the clock: when the due time is not later than
	    // now, maxdatetime is reset to 0 so the picker has no upper bound.
	    Date dateinmilli = formatter.parse(datetime);
	    maxdatetime = dateinmilli.getTime();

	    try {
		Calendar cal = Calendar.getInstance();
		if (dateinmilli != null) {
		    cal.setTime(dateinmilli);
		}
		boolean isFlag = WHTKUtility.isDateGreaterThanCurrentdate(cal);
		if (!isFlag)
		    maxdatetime = 0;
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

    }

    /**
     * Looks up every view and wires the click handlers; it must run before any code that writes to
     * these fields, and it also puts the current date and time into todate.
     */
    private void setUpDialogUI(View dialogLayout) {

	handoff_caregiver_txt = (NunitoRegularTextView) dialogLayout.findViewById(R.id.edt_totext_name);
	todate = (NunitoRegularTextView) dialogLayout.findViewById(R.id.todoedt_due_date);

	alertvalue = (NunitoRegularTextView) dialogLayout.findViewById(R.id.alert_value);
	secondalert = (NunitoRegularTextView) dialogLayout.findViewById(R.id.secondAlert_value);

	notes_text = (EditText) dialogLayout.findViewById(R.id.notes_text);

	mLinearChild = (LinearLayout) dialogLayout.findViewById(R.id.mChildlist_h);

	LinearLayout alert_layout = (LinearLayout) dialogLayout.findViewById(R.id.alert_linearLayout);
	saveButton = (Button) dialogLayout.findViewById(R.id.saveButton);
	cancelButton = (Button) dialogLayout.findViewById(R.id.cancelButton);

	dropoff_pickuptxt = (TextView) dialogLayout.findViewById(R.id.dropoff_pickuptxt);
	label_datesettext = (TextView) dialogLayout.findViewById(R.id.label_datesettext);

	detail_title = (TextView) dialogLayout.findViewById(R.id.item_title);

	alert_layout.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		alertTimePicker(getResources().getString(R.string.primaryAlertBox));
	    }
	});

	LinearLayout secondalertlayout = (LinearLayout) dialogLayout.findViewById(R.id.secondAlert_linearLayout);
	secondalertlayout.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The second alert can be chosen only once the first alert's text differs from the "none"
		// string, so a secondary index is not picked while the primary shows none.
		if (!alertvalue.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none)))
		    alertTimePicker(getResources().getString(R.string.secondaryAlertBox));
	    }
	});

	todate.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Arms the one-shot guard that lets onDateSet open the time picker once for this tap; the
		// pickers start from the date currently shown in todate.
		dateSetterCalled = true;
		initializeCalendarToSetDateTime(todate.getText().toString());
		DialogFragment newFragment = new DatePickerFragment(
			getResources().getString(R.string.duename));
		newFragment.show(getFragmentManager(), "datePicker");
	    }
	});

	// Gives todate a starting value, so the due field is never empty before the user opens the
	// pickers.
	setCurrentDateTime();

	handoff_caregiver_txt.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// nochildFlag is set by httpResponse when the server reports no other caregiver; then
		// tapping shows a notice instead of the list.
		if (!nochildFlag) {
		    alertCareGiverNamePicker(careTakerBeanList);
		} else {
		    WHTKUtility.AlertBox("You need to have another caregiver to hand off items", context);
		}
	    }
	});

	// Saving needs a network connection; the validator for the current flow fills the request
	// fields and only on success is the create request sent.
	saveButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (!mWHTKUtility.haveNetworkConnection(context)) {
		    mWHTKUtility.internetConnectionPopup(context);
		} else {
		    if (isFromFlow.equalsIgnoreCase("appointment")) {
			if (isValidDataForHandoffAppointment()) {
			    createapptHandoffTask();
			}
		    } else if (isFromFlow.equalsIgnoreCase("todo")) {
			if (isValidDataForHandoffTODO()) {
			    createTODOHandoffTask();
			}
		    }

		}
	    }
	});

	cancelButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		OptionDialog.dismiss();
	    }
	});

    }

    /**
     * Draws one row per child with its photo; a null or empty list leaves the layout empty.
     */
    private void setChildList(LinearLayout mLinear, ArrayList<ChildDetailBean> childDetailList) {
	// Clearing first keeps repeated calls from stacking duplicate rows.
	mLinear.removeAllViews();
	if (childDetailList != null) {
	    if (childDetailList.size() != 0) {
		for (int i = 0; i < childDetailList.size(); i++) {
		    View view = getActivity().getLayoutInflater().inflate(R.layout.kids_layout_appt_details, null);
		    final RoundedImageView img = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);

		    ChildDetailBean model = childDetailList.get(i);
		    // The image view is stored on the bean, so the bean keeps a reference to the row drawn
		    // for it.
		    model.childView = img;
		    imageLoader.displayImage(model.StrImagePath, img, options);

		    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    img.setCornerRadius(getActivity().getResources()
			    .getDimensionPixelSize(R.dimen.border_radius_mini));
		    img.setBorderWidth(getActivity().getResources().getDimensionPixelSize(
			    R.dimen.border_width_mini_listView));

		    // The border color is applied only for a non-empty color string, which
		    // Color.parseColor must be able to read.
		    if (!model.strColor.equalsIgnoreCase("")) {
			img.setBorderColor(Color.parseColor(model.strColor));
		    }
		    img.setAlpha(50.0F);
		    // The tag records the child's position in the list.
		    img.setTag(Integer.valueOf(i));
		    mLinear.addView(view);

		}
	    }
	}
    }

    /**
     * Reads a displayed date-time back into the static year, month, day, hour and minute that the
     * two pickers use as their starting values.
     */
    private static void initializeCalendarToSetDateTime(String strDateTime) {
	Calendar calendar = WHTKUtility.setTextToCalendar(strDateTime, context);

	yearGlobal = calendar.get(Calendar.YEAR);
	monthGlobal = calendar.get(Calendar.MONTH);
	dayGlobal = calendar.get(Calendar.DAY_OF_MONTH);
	hourGlobal = calendar.get(Calendar.HOUR_OF_DAY);
	minuteGlobal = calendar.get(Calendar.MINUTE);
    }

    /**
     * Opens a date picker starting at the static date, then hands the chosen date on to a
     * TimePickerFragment carrying the same label.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private String fromPickerValue;

	public DatePickerFragment() {
	    // The system re-creates a shown picker through this; the label comes back from the arguments.
	}

	/**
	 * The label goes into the arguments as well as the field, so a re-created fragment can read it
	 * back in onCreateDialog.
	 */
	public DatePickerFragment(String fromPicker) {
	    this.fromPickerValue = fromPicker;
	    Bundle arguments = new Bundle();
	    arguments.putString("fromPicker", fromPicker);
	    setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    fromPickerValue = getArguments().getString("fromPicker");
	    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, yearGlobal, monthGlobal,
		    dayGlobal);
	    // Dates before now are blocked, with one second subtracted so today stays selectable.
	    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
	    // With a limit, the last choosable moment is one second before it; for example an
	    // appointment ending at 17:00 allows dates up to that day.
	    if (maxdatetime != 0) {
		datePickerDialog.getDatePicker().setMaxDate(maxdatetime - 1000);
	    }
	    return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

	    if (dateSetterCalled) {
		dateSetterCalled = false;
		yearGlobal = year;
		monthGlobal = month;
		dayGlobal = day;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.YEAR, year);

		// The label picks the format for monthName: the end-repeat label uses
		// dateFormate_endRepeat and every other label uses dateFormate. The weekday name is the
		// same either way.
		if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.endRepeat_txt))) {
		    String tempDateFormat = getResources().getString(R.string.dateFormate_endRepeat);
		    monthName = new SimpleDateFormat(tempDateFormat).format(calendar.getTime());
		    selectedWeekDay = new SimpleDateFormat("EEEE").format(calendar.getTime());
		} else {
		    String tempDateFormat = getResources().getString(R.string.dateFormate);
		    monthName = new SimpleDateFormat(tempDateFormat).format(calendar.getTime());
		    selectedWeekDay = new SimpleDateFormat("EEEE").format(calendar.getTime());
		}

		// The date is only stored at this point; todate changes after the time picker reports a
		// time.
		DialogFragment newFragment = new TimePickerFragment(fromPickerValue);
		newFragment.show(getFragmentManager(), "timePicker");
	    }
	}

    }

    /**
     * Second step of the pickers: takes the hour and minute and writes the combined date and time
     * into the static todate view.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	Context context;
	private String fromPickerValue;

	public TimePickerFragment() {
	    // The system re-creates a shown picker through this; the label comes back from the arguments.
	}

	public TimePickerFragment(String fromPicker) {
	    this.fromPickerValue = fromPicker;
	    Bundle arguments = new Bundle();
	    arguments.putString("fromPicker", fromPicker);
	    setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    fromPickerValue = getArguments().getString("fromPicker");
	    return new TimePickerDialog(getActivity(), this, hourGlobal, minuteGlobal,
		    DateFormat.is24HourFormat(getActivity()));
	}

	/**
	 * The calendar takes today's date with the picked hour and minute, and only the time pattern
	 * timeFormate is applied, so only the time part matters.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    hourGlobal = hourOfDay;
	    minuteGlobal = minute;
	    new Date();
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    calendar.set(Calendar.MINUTE, minute);

	    String dateFormate_Default = getResources().getString(R.string.timeFormate);
	    time = new SimpleDateFormat(dateFormate_Default).format(calendar.getTime());
	    updateDateTime(fromPickerValue);
	}

	/**
	 * Both branches write the same "monthName time" text, so the label does not change the result
	 * here.
	 */
	private void updateDateTime(String fromPickerValue) {
	    if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.endRepeat_txt))) {
		String strDateTime = monthName + " " + time;
		todate.setText(strDateTime);
	    } else {
		String strDateTime = monthName + " " + time;
		todate.setText(strDateTime);
	    }
	}
    }

    /**
     * Shows the alert list with the first entry preselected; the label decides both the dialog
     * title and which text and index field the choice goes to.
     */
    private void alertTimePicker(final String alertBox) {
	MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

	if (alertBox.equalsIgnoreCase(getResources().getString(R.string.primaryAlertBox))) {
	    builderSingle.title(getResources().getString(R.string.alert_txt));
	} else {
	    builderSingle.title(getResources().getString(R.string.secondaryAlert_txt));
	}
	builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
	builderSingle.positiveText(getResources().getString(R.string.done_capital));
	builderSingle.items(R.array.alert_string_array).itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

	    @Override
	    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		String strName = (String) text;

		if (alertBox.equalsIgnoreCase(getResources().getString(R.string.primaryAlertBox))) {
		    alertvalue.setText(strName);
		    // The index is the position in alert_string_array, stored as text for the request
		    // parameters.
		    primary_alert_index = "" + which;
		} else {
		    secondary_alert_index = "" + which;
		    secondalert.setText(strName);
		}
		return true;
	    }
	});

	builderSingle.callback(new MaterialDialog.ButtonCallback() {
	    @Override
	    public void onPositive(MaterialDialog dialog) {
		super.onPositive(dialog);
	    }
	});
	builderSingle.show();
    }

    /**
     * Writes the current date and time into todate in dateTimeFormate and sets selectedWeekDay to
     * today's weekday name.
     */
    private void setCurrentDateTime() {
	SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormate));
	String currentDateTime = sdf.format(new Date());
	todate.setText(currentDateTime);

	Calendar cal = Calendar.getInstance();
	cal.setTime(new Date());
	selectedWeekDay = new SimpleDateFormat("EEEE").format(cal.getTime());
	cal.add(Calendar.HOUR_OF_DAY, 0);

	String defaultPickUpDate = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormate))
		.format(cal.getTime());
	todate.setText(defaultPickUpDate);
    }

    /**
     * Should be set before the appointment hand-off is saved, because httpResponse reads it only
     * when the create succeeds.
     */
    public void setFragment(Fragment fragment) {

	this.mCurrentFragment = fragment;
    }

    /**
     * Request values filled by the validators and by the caregiver choice, then read by the create
     * methods.
     */
    private String strCaregiverID = "", is_main = "", strNotes_tReason = "", strAppointmentID = "", strtodoID = "";
    private String strvAlertBefore = "", ePersonCat = "", strdtDue = "", strAlertIndex = "";
    private static boolean dateSetterCalled = true;

    /**
     * Copies the form into the request fields, joins the alert indexes and checks that a caregiver
     * and a due time are set and that the due time lies in the future. Returns true only when all
     * checks pass, and the create request is sent only then.
     */
    private boolean isValidDataForHandoffAppointment() {
	boolean result = false;
	is_main = appointmentDetailBean.is_main;
	strNotes_tReason = notes_text.getText().toString();
	strAppointmentID = appointmentDetailBean.iAppointmentID;
	strdtDue = todate.getText().toString();

	// Joins the alert indexes, for example primary "2" and secondary "1" become "2,1", and primary
	// "2" alone stays "2".
	if (secondary_alert_index.equalsIgnoreCase("")) {
	    strAlertIndex = primary_alert_index;
	} else {
	    strAlertIndex = primary_alert_index + "," + secondary_alert_index;
	}

	// With no alert chosen, index "0" is sent.
	if (strAlertIndex.equalsIgnoreCase("")) {
	    strAlertIndex = "0";
	}
	// The combined message comes first so that two missing values produce one toast instead of
	// only the caregiver message.
	if (TextUtils.isEmpty(strCaregiverID) && TextUtils.isEmpty(strdtDue)) {
	    Toast.makeText(context, "Please fill all fields.", Toast.LENGTH_SHORT).show();
	} else if (TextUtils.isEmpty(strCaregiverID)) {
	    Toast.makeText(context, "There is no Caregiver selected.", Toast.LENGTH_SHORT).show();
	} else if (TextUtils.isEmpty(strdtDue)) {
	    Toast.makeText(context, "Start Date should not be blank.", Toast.LENGTH_SHORT).show();
	} else {
	    try {

		// Both times go through the same pattern, so they are compared at its precision; a due
		// time equal to the present in that pattern counts as not in the future.
		SimpleDateFormat formatter = new SimpleDateFormat(
			getResources().getString(R.string.dateTimeFormate_droff_pickup));
		Date date1 = formatter.parse(strdtDue);
		Calendar c = Calendar.getInstance();
		String currentDate = formatter.format(c.getTime());
		Date date2 = formatter.parse(currentDate);

		if (date1.compareTo(date2) == 0) {
		    Toast.makeText(context, "The start date must be future from current date/time.",
			    Toast.LENGTH_SHORT).show();
		    return result;
		} else if (date1.compareTo(date2) < 0) {
		    Toast.makeText(context, " The start date must be future from current date/time.",
			    Toast.LENGTH_SHORT).show();
		    return result;
		}
	    } catch (ParseException e1) {
		e1.printStackTrace();
	    }

	    // The displayed text is replaced by the server's date format only after the checks, so
	    // strdtDue holds display text until this line.
	    strdtDue = WHTKUtility.getAppointmentDateForServer(strdtDue);
	    ePersonCat = appointmentDetailBean.ePersonCat;
	    result = true;
	}
	return result;
    }

    /**
     * Same checks as the appointment validator, but it stores the to-do id and sends no person
     * category.
     */
    private boolean isValidDataForHandoffTODO() {
	boolean result = false;
	is_main = todoDetailBean.is_main;
	strNotes_tReason = notes_text.getText().toString();
	strtodoID = todoDetailBean.iTodoID;
	strdtDue = todate.getText().toString();

	if (secondary_alert_index.equalsIgnoreCase("")) {
	    strAlertIndex = primary_alert_index;
	} else {
	    strAlertIndex = primary_alert_index + "," + secondary_alert_index;
	}

	if (strAlertIndex.equalsIgnoreCase("")) {
	    strAlertIndex = "0";
	}
	if (TextUtils.isEmpty(strCaregiverID) && TextUtils.isEmpty(strdtDue)) {
	    Toast.makeText(context, "Please fill all fields.", Toast.LENGTH_SHORT).show();
	} else if (TextUtils.isEmpty(strCaregiverID)) {
	    Toast.makeText(context, "There is no Caregiver selected.", Toast.LENGTH_SHORT).show();
	} else if (TextUtils.isEmpty(strdtDue)) {
	    Toast.makeText(context, "Start Date should not be blank.", Toast.LENGTH_SHORT).show();
	} else {
	    try {

		SimpleDateFormat formatter = new SimpleDateFormat(
			getResources().getString(R.string.dateTimeFormate_droff_pickup));
		Date date1 = formatter.parse(strdtDue);
		Calendar c = Calendar.getInstance();
		String currentDate = formatter.format(c.getTime());
		Date date2 = formatter.parse(currentDate);

		if (date1.compareTo(date2) == 0) {
		    Toast.makeText(context, "The start date must be future from current date/time.",
			    Toast.LENGTH_SHORT).show();
		    return result;
		} else if (date1.compareTo(date2) < 0) {
		    Toast.makeText(context, " The start date must be future from current date/time.",
			    Toast.LENGTH_SHORT).show();
		    return result;
		}
	    } catch (ParseException e1) {
		e1.printStackTrace();
	    }
	    strdtDue = WHTKUtility.getAppointmentDateForServer(strdtDue);
	    result = true;
	}
	return result;
    }

    /**
     * True after the server reports that no other caregiver exists; each request method resets it
     * to false.
     */
    private boolean nochildFlag = false;

    /**
     * Builds the auth headers from the stored access token, user id and API key, then posts the
     * appointment id, main flag and person category. The answer arrives in httpResponse under the
     * caregiver-list code.
     */
    public void getApptHandoffCareGiverList(String iAppointmentID, String is_main, String ePersonCat) {
	nochildFlag = false;
	String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
	String userID = mPreference.getStringValue(getString(R.string.pref_userId));
	Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
		mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
	List<NameValuePair> params = mPostRequestParam.getApptHandoffCaregiverListParam(iAppointmentID, is_main,
		ePersonCat);

	// Executes asynchronously with this dialog as listener, so the caregiver field is filled
	// later, when the response comes back.
	HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
		HTTP_REQ_APPT_HANDOFFCAREGIVER, HttpTaskExecutor.POST);
	httpTaskExecutor.execute(new String[] { mUrlFactory.getApptHandoffCaregiverURL() });
    }

    /**
     * To-do version of the caregiver request; it sends no person category but uses the same
     * request code, so the same parsing applies.
     */
    public void getTODOHandoffCareGiverList(String todoID, String is_main) {
	nochildFlag = false;
	String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
	String userID = mPreference.getStringValue(getString(R.string.pref_userId));
	Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
		mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
	List<NameValuePair> params = mPostRequestParam.gettodoHandoffCaregiverListParam(todoID, is_main);

	HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
		HTTP_REQ_APPT_HANDOFFCAREGIVER, HttpTaskExecutor.POST);
	httpTaskExecutor.execute(new String[] { mUrlFactory.getTODOHandoffCaregiverURL() });
    }

    /**
     * Posts the values the appointment validator just stored, so it must follow a successful
     * isValidDataForHandoffAppointment call.
     */
    public void createapptHandoffTask() {
	nochildFlag = false;
	String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
	String userID = mPreference.getStringValue(getString(R.string.pref_userId));
	Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
		mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
	List<NameValuePair> params = mPostRequestParam.getApptHandoffCreateParam(is_main, strNotes_tReason,
		strAppointmentID, strAlertIndex, strCaregiverID, ePersonCat, strdtDue);

	HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
		HTTP_REQ_APPT_HANDOFF_CREATE, HttpTaskExecutor.POST);
	httpTaskExecutor.execute(new String[] { mUrlFactory.getApptHandoffCreateURL() });
    }

    /**
     * Posts the to-do hand-off with the fields from isValidDataForHandoffTODO under its own
     * request code.
     */
    public void createTODOHandoffTask() {
	nochildFlag = false;
	String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
	String userID = mPreference.getStringValue(getString(R.string.pref_userId));
	Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
		mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
	List<NameValuePair> params = mPostRequestParam.getTODOHandoffCreateParam(is_main, strNotes_tReason,
		strtodoID, strAlertIndex, strCaregiverID, strdtDue);

	HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
		HTTP_REQ_TODO_HANDOFF_CREATE, HttpTaskExecutor.POST);
	httpTaskExecutor.execute(new String[] { mUrlFactory.gettodoHandoffCreateURL() });
    }

    /**
     * Handles the three replies by request code. A caregiver list preselects its first entry, and
     * a successful create closes the dialog.
     */
    @Override
    public void httpResponse(String response, int requestCode) {
	switch (requestCode) {

	case HTTP_REQ_APPT_HANDOFFCAREGIVER:
	    HandoffCareGiverListPraser fetchlist = new HandoffCareGiverListPraser();
	    careTakerBeanList = fetchlist.parseCareTaker(response);

	    if (careTakerBeanList != null) {
		// The first element of the parsed list carries the success flag and the server message for
		// the whole reply.
		CareTakerBean careTakerBean = careTakerBeanList.get(0);
		if (careTakerBean.success == 1) {

		    if (careTakerBeanList != null) {
			handoff_caregiver_txt.setText(careTakerBeanList.get(0).strName);
			strCaregiverID = careTakerBeanList.get(0).strUserID;
		    }

		} else {
		    // Only this exact message marks the no-other-caregiver case; any other failure message
		    // is shown as a toast.
		    if (careTakerBean.message.equalsIgnoreCase("No caregiver is there other than you.")) {
			nochildFlag = true;
			WHTKUtility.AlertBox("You need to have another caregiver to hand off items", context);
		    } else {
			Toast.makeText(context, careTakerBean.message, Toast.LENGTH_SHORT).show();
		    }
		}
	    }
	    break;

	// On success the HomeFragment, if one was given, reloads its hand-off list before the dialog
	// closes; a failure keeps the dialog open with the server message.
	case HTTP_REQ_APPT_HANDOFF_CREATE:

	    AddChildParser createhandoff = new AddChildParser();
	    SignUpBean createhandoffbean = new SignUpBean();
	    createhandoffbean = createhandoff.parseChildResponse(response);
	    if (createhandoffbean.success == 1) {
		if (mCurrentFragment != null && mCurrentFragment instanceof HomeFragment) {
		    ((HomeFragment) mCurrentFragment).getHandOffListTask();
		}
		OptionDialog.dismiss();
	    } else {
		Toast.makeText(context, createhandoffbean.message, Toast.LENGTH_SHORT).show();
	    }
	    break;

	// A successful to-do hand-off only closes the dialog and refreshes no fragment.
	case HTTP_REQ_TODO_HANDOFF_CREATE:

	    AddChildParser todohandoff = new AddChildParser();
	    SignUpBean todohandoffbean = new SignUpBean();
	    todohandoffbean = todohandoff.parseChildResponse(response);
	    if (todohandoffbean.success == 1) {
		OptionDialog.dismiss();
	    } else {
		Toast.makeText(context, todohandoffbean.message, Toast.LENGTH_SHORT).show();
	    }
	    break;
	}
    }

    /**
     * Lists the entries of careGiverArray followed by each caregiver name, with the first row
     * preselected.
     */
    @SuppressWarnings("deprecation")
    private void alertCareGiverNamePicker(final ArrayList<CareTakerBean> careTakerBeanList) {
	MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
	builderSingle.title("Select Care Giver");

	String baseArray[] = getResources().getStringArray(R.array.careGiverArray);
	ArrayList<String> baseList = new ArrayList<String>();
	List<String> strlist = Arrays.asList(baseArray);

	// A new list is built from the resource array so names can be appended, since Arrays.asList
	// returns a fixed-size list.
	baseList = new ArrayList<String>(strlist);
	if (careTakerBeanList != null && careTakerBeanList.size() > 0) {
	    for (int j = 0; j < careTakerBeanList.size(); j++) {
		baseList.add(careTakerBeanList.get(j).strName);
	    }
	}

	// toArray copies every element of baseList whatever the size hint, because a hint that is too
	// small makes it allocate a new array.
	String[] baseArray1 = baseList.toArray(new String[strlist.size()]);

	builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
	builderSingle.positiveText(getResources().getString(R.string.done_capital));

	builderSingle.items(baseArray1).itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
	    @Override
	    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		// The picked position is looked up directly in careTakerBeanList to get the user id and
		// the name shown in the field.
		strCaregiverID = careTakerBeanList.get(which).strUserID;
		handoff_caregiver_txt.setText(careTakerBeanList.get(which).strName);
		return true;
	    }
	});

	builderSingle.callback(new MaterialDialog.ButtonCallback() {
	    @Override
	    public void onPositive(MaterialDialog dialog) {
		super.onPositive(dialog);
	    }
	});

	// The picker opens only when at least one caregiver was loaded; otherwise the tap does
	// nothing.
	if (careTakerBeanList != null && careTakerBeanList.size() > 0) {
	    builderSingle.show();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
