/*
 * Runs the add and edit appointment form as a dialog fragment. In add mode it fills the form with
 * now and one hour later. In edit mode it fills it from the AppointmentDetailBean passed in the
 * arguments. On creation it starts the email-verification and child-list requests, and the
 * child-list reply then starts the caregiver request. Dates and times are entered through two
 * static nested picker fragments that share static fields with the dialog, so the drop-off,
 * pick-up and end-repeat fields are written from static code. Save validates the form into the
 * str* fields and then posts an add or an edit, and every HTTP reply comes back to httpResponse
 * keyed by a request code.
 */
package com.miriro.whtk.customviews;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.KidsIncomingRowsAdapter;
import com.miriro.whtk.adapter.RepeatItemsAdapter;
import com.miriro.whtk.adapter.WeekListAdapter;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.CareTakerBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.RepeatItemBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.interfaces.ApptListInterface;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.FetchCareGiverParser;
import com.miriro.whtk.parser.FetchChildParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HTTPResponseUpdator so that every HttpTaskExecutor started here reports back to
 * httpResponse. It also implements OnItemClickListener to toggle children held by kidsRowAdpater.
 */
public class Appointment_Dialog extends DialogFragment
		implements HTTPResponseUpdator, OnItemClickListener {
	/**
	 * Implemented by the host activity when that activity is AppointmentEditDeleteItemActivity.
	 * onCreate casts the activity to this interface, and a successful edit calls refresh() on it.
	 */
	public interface ApptDetailsInterface {
		public void refresh();
	}
	TextView dialog_title;
	// For Edit Data
	private AppointmentDetailBean appointmentDetailBean;
	/**
	 * Starts false and is only ever set to true. The text watchers set it when a field differs
	 * from the bean, and every picker or child tap sets it even if that picker is then cancelled.
	 * While it is false, Save in edit mode shows a toast instead of sending.
	 */
	private boolean isDataChangedForEditAppointment = false;

	/**
	 * Request codes handed to HttpTaskExecutor and switched on in httpResponse to tell which call
	 * a reply belongs to. Each code must stay distinct from the others.
	 */
	private final int HTTP_REQ_ADD_APPOINTMENT = 1;
	private final int HTTP_REQ_FETCHCHILDLIST = 2;
	private final int HTTP_REQ_FETCH_CAREGIVERLIST = 3;
	private final int HTTP_REQ_EDIT_APPOINTMENT = 4;
	public final int HTTP_REQ_DELETE_APPT = 5;
	private final int HTTP_REQ_FETCH_VERIFICATION_STATUS = 6;
	private final int HTTP_REQ_RESEND_EMAIL = 7;

	/**
	 * Static so that the static picker fragments and helpers can reach resources and WHTKUtility
	 * parsing. onCreate sets it from getActivity(), so it refers to the activity of the most
	 * recently created dialog.
	 */
	private static Context context;

	/**
	 * Seed the time picker. initializeCalendarToSetDateTime fills them from the field being
	 * edited, and onTimeSet overwrites them with the chosen time. setPickUpDateTime then reads
	 * them.
	 */
	private static int hourGlobal;
	private static int minuteGlobal;

	/**
	 * Last weekday position checked by a tap in the repeat dialog. It starts at the drop-off
	 * weekday each time that dialog is built.
	 */
	int selectedIndex = 0;
	/**
	 * Full weekday name, in pattern EEEE, of the drop-off date. It is set by setCurrentDateTime,
	 * by setUpUIforEditAppointment and by a drop-off date pick. setupRepeatListUI uses it to
	 * pre-check that day.
	 */
	static String selectedWeekDay;
	/**
	 * Filled by isValidDataForAddAppointment and sent by addAppointmentTask or
	 * editAppointmentTask. strAlertIndex holds the primary alert position, or "primary,secondary"
	 * when a second alert is set.
	 */
	String strAlertIndex = "0";
	String strTitle, strStartTime, strEndTime, strLocation, strNotes;
	/**
	 * strRepeatIndex is a repeat option index, or for weekly repeats the checked weekday positions
	 * each plus 6, joined by commas. strChildID joins the ids of the selected children with
	 * commas.
	 */
	String strRepeatIndex = "0", strEndRepeatDateSend = "", strChildID;
	String strCareGiverDropID;
	String strCareGiverPickID;
	/**
	 * Sent with an edit. showCurrentOrFutureDialog sets it to "y" for item 0 and "n" otherwise. It
	 * stays "n" when the appointment does not repeat, because that dialog is then skipped.
	 */
	String strOnlyCurrent = "n";
	/**
	 * The dialog returned from onCreateDialog. Cancel and a successful delete dismiss it directly.
	 */
	private Dialog OptionDialog;
	/**
	 * Id of the appointment being edited or deleted. It is set from the bean in
	 * setUpUIforEditAppointment and again by the delete button.
	 */
	String iAppointmentID = "";
	private Preference mPreference;
	private Button cancelButton;
	private Button saveButton;
	private Button delete_btn, handoff_btn;
	private EditText edt_title;
	/**
	 * Form views are static because updateDateTime, calculateDateTimeDifference and
	 * setPickUpDateTime write to them, and those run from the static picker fragments. Each
	 * onCreateDialog rebinds them to the newly inflated layout.
	 */
	private static TextView edt_dropOff_name;
	private static TextView edt_pickUp_name;
	private EditText edt_notes;
	private EditText edt_location;
	private static TextView edt_dropOff_date;
	private static TextView edt_pickUp_date;
	private static TextView alert_value;
	private static TextView secondAlert_value;
	private static LinearLayout alert_linearLayout;
	private static LinearLayout secondAlert_linearLayout;
	private LinearLayout mLinearChild;
	/**
	 * The end-repeat row and its divider are shown or hidden together, by the repeat watcher and
	 * by setUpUIforEditAppointment.
	 */
	private static TextView endRepeat_value;
	private static View endRepeat_block_divider3;
	private static LinearLayout endRepeat_linearLayout;
	private static LinearLayout repeat_linearLayout;
	private static TextView repeat_value;
	private static TextView dropOff;
	private static TextView endRepeat_txt;
	/**
	 * Hold the formatted time and date halves of the last pick. onTimeSet and onDateSet fill them,
	 * and updateDateTime joins them with a space.
	 */
	private static String time;
	private static String monthName;
	/** For handling date from date picker dialog and time picker dialog */
	private static int yearGlobal, monthGlobal, dayGlobal;
	/**
	 * Holds minutes, not hours: the span from drop-off to pick-up. calculateDateTimeDifference
	 * sets it, and a new drop-off moves pick-up forward by this amount. Example: 10:00 to 11:30
	 * gives 90, so moving drop-off to 14:00 sets pick-up to 15:30.
	 */
	private static int hourDifference = 1;
	/**
	 * Caretakers from the caregiver request. It stays null until that reply arrives, and the
	 * caregiver pickers do not open while it is null or empty.
	 */
	ArrayList<CareTakerBean> careTakerBeanList;
	String strLoggedInUserId;
	/**
	 * Copied from the bean's is_main in edit mode. str_is_main goes with an edit request, and
	 * is_main with a delete request.
	 */
	String str_is_main = "";
	/**
	 * Sent with a delete: "y" when item 0 is chosen in deleteAppointmentDialog, "n" when item 1 is
	 * chosen.
	 */
	String only_current = "y";
	String is_main = "";
	KidsIncomingRowsAdapter kidsRowAdpater;
	/**
	 * Children from the child-list request. Each bean's isSelected decides whether its id is sent,
	 * and setChildList links each bean to its row views.
	 */
	ArrayList<ChildDetailBean> childDetailList;
	ChildDetailBean singleChildModel;
	/**
	 * Alert positions in alert_string_array, kept as strings. An empty secondary means only the
	 * primary alert is sent.
	 */
	String primary_alert_index = "";
	String secondary_alert_index = "";
	ImageLoader imageLoader;
	/**
	 * Image options for child profile pictures. They cache in memory and on disc and clear each
	 * view before loading, so a reused view does not show a stale picture.
	 */
	DisplayImageOptions options;
	private PostRequestParam mPostRequestParam = null;
	private URLFactory mUrlFactory;
	private Fragment mCurrentFragment;
	private String isFromEdit = ""; // "Edit"==>for Edit,""==>for Add
	ApptListInterface apptListInterface;
	ApptDetailsInterface apptDetailsInterface;
	private WHTKUtility mWHTKUtility;

	/**
	 * Position preselected in the caregiver picker. getCareGiverIndexFrom sets it to the logged-in
	 * user's entry, and Done in the picker resets it to 0.
	 */
	private int indexList = 0;
	private Dialog repeatDialog;
	/**
	 * Check states of the repeat options and of the weekdays. Index 2 of repeatItemBeanList is the
	 * weekly option that makes the weekday list apply. setupRepeatListUI replaces both lists each
	 * time the repeat dialog opens.
	 */
	ArrayList<RepeatItemBean> repeatItemBeanList = new ArrayList<RepeatItemBean>();
	ArrayList<RepeatItemBean> weekItemBeanList = new ArrayList<RepeatItemBean>();
        /**
         * One flag per weekday position, 0 to 6, set from the saved repeat value in edit mode and
         * by the repeat dialog's Save. setupRepeatListUI() uses it to check those days again each
         * time the repeat dialog opens.
         */
        int [] previouslySelectedWeekIndex = {0,0,0,0,0,0,0};
	/**
	 * Saved repeat option. It decides which option is checked when the repeat dialog is rebuilt,
	 * and it changes only on that dialog's Save or from the edit data.
	 */
	int repeatitemSelectedIndex = 0;
	/**
	 * Raised before a date picker opens and cleared by the first onDateSet. Any later onDateSet
	 * for the same picker therefore opens no second time picker.
	 */
	private static boolean dateSetterCalled = true;
	/**
	 * Creates a bare instance. Edit mode needs arguments under "AppointmentDetailBean" and
	 * "isFromEditFlow", which onCreate reads.
	 */
	public static Appointment_Dialog newInstance() {
		return new Appointment_Dialog();
	}

	// To send the task to respective Fragment
	public void setFragment(Fragment fragment) {
		// After a successful add, this fragment gets its list refreshed if it is an
		// AppointmentFragment or a HomeFragment.
		mCurrentFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(context);
		mUrlFactory = new URLFactory();

		// Only this activity is cast, so with any other host apptDetailsInterface stays null and a
		// successful edit skips refresh.
		if (getActivity() instanceof AppointmentEditDeleteItemActivity) {
			apptDetailsInterface = (ApptDetailsInterface) getActivity();
		}

		// receive data from bundle
		Bundle mArgs;
		// Any exception while reading the arguments is swallowed. Without arguments, isFromEdit
		// keeps its empty value and the dialog runs in add mode.
		try {
			mArgs = getArguments();
			if (mArgs != null) {
				appointmentDetailBean = (AppointmentDetailBean) mArgs
						.getSerializable("AppointmentDetailBean");
				isFromEdit = mArgs.getString("isFromEditFlow");
			}
		} catch (Exception e) {
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

	}

	/**
	 * Shown when the verification status reports an inactive account. Resend calls VerifyMailTask,
	 * and Cancel just closes the dialog.
	 */
	private void ShowDialogForVerifyMail() {
		new MaterialDialog.Builder(getActivity())
				.title("Email Verification")
				.content(R.string.dialog_text)
				.positiveText("Resend")
				.negativeText("Cancel")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						VerifyMailTask();
					}

				}).show();
	}

	/**
	 * Inflates the form, binds the static view fields and attaches every listener before filling
	 * dates and edit data, then starts the requests. The watchers are attached before
	 * setUpUIforEditAppointment, so its setText calls pass through them. They leave the change
	 * flag false because the text then equals the bean's.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogLayout;
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		LayoutInflater layOutInflater = LayoutInflater.from(context);
		dialogLayout = layOutInflater.inflate(R.layout.dialog_appointment,
				null);
		dialog_title = (TextView) dialogLayout.findViewById(R.id.txt_header);
		handoff_btn = (Button) dialogLayout.findViewById(R.id.handoff_btn);
		delete_btn = (Button) dialogLayout.findViewById(R.id.delete_btn);
		// Add mode hides hand-off and delete, because both read the bean of an existing
		// appointment.
		if (!isFromEdit.equalsIgnoreCase("Edit")) {

			dialog_title.setText(getResources().getString(
					R.string.new_appointments_txt));
			handoff_btn.setVisibility(View.GONE);
			delete_btn.setVisibility(View.GONE);
		} else {
			dialog_title.setText(getResources().getString(
					R.string.edit_appointments_txt));
			handoff_btn.setVisibility(View.VISIBLE);
			delete_btn.setVisibility(View.VISIBLE);
		}

		builder.customView(dialogLayout, false);
		// Not cancelable, so the form closes only through Cancel or a successful request.
		builder.cancelable(false);

		saveButton = (Button) dialogLayout.findViewById(R.id.saveButton);
		cancelButton = (Button) dialogLayout.findViewById(R.id.cancelButton);
		edt_dropOff_date = (TextView) dialogLayout
				.findViewById(R.id.edt_dropOff_date);
		edt_pickUp_date = (TextView) dialogLayout
				.findViewById(R.id.edt_pickUp_date);
		endRepeat_value = (TextView) dialogLayout
				.findViewById(R.id.endRepeat_value);
		repeat_value = (TextView) dialogLayout.findViewById(R.id.repeat_value);
		endRepeat_txt = (TextView) dialogLayout
				.findViewById(R.id.endRepeat_txt);
		edt_title = (EditText) dialogLayout.findViewById(R.id.edt_title);
		edt_dropOff_name = (TextView) dialogLayout
				.findViewById(R.id.edt_dropOff_name);
		edt_pickUp_name = (TextView) dialogLayout
				.findViewById(R.id.edt_pickUp_name);
		edt_notes = (EditText) dialogLayout.findViewById(R.id.edt_notes);
		edt_location = (EditText) dialogLayout
				.findViewById(R.id.edt_location);
		alert_linearLayout = (LinearLayout) dialogLayout
				.findViewById(R.id.alert_linearLayout);
		secondAlert_linearLayout = (LinearLayout) dialogLayout
				.findViewById(R.id.secondAlert_linearLayout);
		repeat_linearLayout = (LinearLayout) dialogLayout
				.findViewById(R.id.repeat_linearLayout);
		endRepeat_linearLayout = (LinearLayout) dialogLayout
				.findViewById(R.id.endRepeat_linearLayout);
		endRepeat_block_divider3 = dialogLayout
				.findViewById(R.id.endRepeat_block_divider3);
		alert_value = (TextView) dialogLayout.findViewById(R.id.alert_value);
		secondAlert_value = (TextView) dialogLayout
				.findViewById(R.id.secondAlert_value);
		mLinearChild = (LinearLayout) dialogLayout
				.findViewById(R.id.linearChild);
		
		endRepeat_txt.setTextColor(getResources().getColor(
				R.color.text_grey));
		
		handoff_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String loggedInUserId = mPreference
						.getStringValue(getString(R.string.pref_userId));
				// The hand-off choice opens only when WHTKUtility allows it for the logged-in user
				// against the bean's creator, drop-off user and pick-up user.
				if (mWHTKUtility.isValidForHandsOffDialog(loggedInUserId,
						appointmentDetailBean.creator,
						appointmentDetailBean.iUserID,
						appointmentDetailBean.iUserID_2))
					apptHandsoffDialog();
			}
		});
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the id and is_main that deleteAppointmentTask sends, then asks for
				// confirmation.
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					iAppointmentID = appointmentDetailBean.iAppointmentID;
					is_main = appointmentDetailBean.is_main;
					deleteAppointmentDialog();

				}
			}
		});

		repeat_value.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any repeat text other than the Never string shows the end-repeat row. The
				// watcher fires on the repeat dialog's Save and during edit setup.
				if (!s.toString().equalsIgnoreCase(
						getResources().getString(R.string.never_txt))) {
					endRepeat_linearLayout.setVisibility(View.VISIBLE);
					endRepeat_block_divider3.setVisibility(View.VISIBLE);
				} else {
					endRepeat_linearLayout.setVisibility(View.GONE);
					endRepeat_block_divider3.setVisibility(View.GONE);
				}

			}
		});

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network is checked first, so an offline Save only shows the popup and
				// validates nothing.
				if (!mWHTKUtility
						.haveNetworkConnection(context)) {
					mWHTKUtility.internetConnectionPopup(context);
				} else {
					if (isFromEdit.equalsIgnoreCase("Edit")) {
						// Validation also fills the str* fields that the request sends, so it must
						// come before editAppointmentTask. An untouched form in edit mode gets a
						// toast instead.
						if (isValidDataForAddAppointment()) {
							if (isDataChangedForEditAppointment) {
								// A repeating appointment first asks which occurrences the edit
								// covers. A non-repeating one is sent at once with strOnlyCurrent
								// at its default "n".
								if (!repeat_value.getText().toString()
										.equalsIgnoreCase(
												getResources().getString(
														R.string.never_txt))) {
									showCurrentOrFutureDialog();
								} else {
									editAppointmentTask();
								}

							} else {
								Toast.makeText(context, "Edit data first",
										Toast.LENGTH_SHORT).show();
							}

						}
					}
					// ADD APPOINTMENT
					else {

						// Add mode needs no change flag. It only has to validate before
						// addAppointmentTask sends the gathered values.
						if (isValidDataForAddAppointment()) {
							addAppointmentTask();
						}

					}
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				OptionDialog.dismiss();
			}
		});

		edt_location.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Compares case-insensitively with the bean, so a change in letter case alone is
				// not counted as an edit. Add mode ignores the watcher.
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(
							appointmentDetailBean.vLocation)) {
						isDataChangedForEditAppointment = true;
					}
				}

			}
		});

		edt_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(
							appointmentDetailBean.vTitle)) {
						isDataChangedForEditAppointment = true;
					}
				}

			}

		});

		edt_notes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(
							appointmentDetailBean.tNotes))
						isDataChangedForEditAppointment = true;
				}

			}

		});
		edt_dropOff_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "drof_off" tag makes the picker update the drop-off caregiver, and any other
				// tag means pick-up. The flag is set even when the picker stays closed because no
				// caregivers are loaded.
				alertCareGiverNamePicker(careTakerBeanList, "drof_off");
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
			}
		});

		edt_pickUp_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertCareGiverNamePicker(careTakerBeanList, "");
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
			}
		});

		edt_dropOff_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeds the picker fields from the current text so the pickers open on the stored
				// value, then starts the date-then-time chain tagged with the dropOff label.
				dateSetterCalled = true;
				initializeCalendarToSetDateTime(edt_dropOff_date.getText()
						.toString());
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
				DialogFragment newFragment = new DatePickerFragment(
						getResources().getString(R.string.dropOff));
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		edt_pickUp_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same chain as drop-off but tagged pickUp, so the result recomputes the span
				// instead of moving the other field.
				dateSetterCalled = true;
				initializeCalendarToSetDateTime(edt_pickUp_date.getText()
						.toString());
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
				DialogFragment newFragment = new DatePickerFragment(
						getResources().getString(R.string.pickUp));
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		alert_linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
				// Opens the alert list for the primary slot, chosen by the primaryAlertBox label.
				alertTimePicker(getResources().getString(
						R.string.primaryAlertBox));
			}
		});

		secondAlert_linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
				// A second alert can be picked only after the primary alert is set to something
				// other than None.
				if (!alert_value.getText().toString()
						.equalsIgnoreCase(getResources().getString(R.string.none)))
					alertTimePicker(getResources().getString(
							R.string.secondaryAlertBox));
			}
		});
		repeat_linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}
				// Builds a fresh repeat dialog on each tap from the saved selection, not from any
				// half-edited earlier one.
				repeatEventHandler().show();
			}
		});

		endRepeat_value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditAppointment = true;
				}

				// End-repeat chooser. Item 0 of endRepeatList is written straight into the field.
				// Any other item opens the date and time pickers tagged endRepeat_txt, whose
				// result replaces the field text.
				MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
						context);
				builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
				builderSingle.positiveText(getResources().getString(R.string.done_capital));
				builderSingle.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				});
				builderSingle.title("Select End Date");
				builderSingle.items((R.array.endRepeatList))
						.itemsCallbackSingleChoice(0,
								new MaterialDialog.ListCallbackSingleChoice() {
									@Override
									public boolean onSelection(
											MaterialDialog dialog, View view,
											int which, CharSequence text) {
										String strName = (String) text;
										if (which == 0) {
											endRepeat_value.setText(strName);
										} else {
											dateSetterCalled = true;
											DialogFragment newFragment = new DatePickerFragment(
													getResources()
															.getString(
																	R.string.endRepeat_txt));
											newFragment.show(
													getFragmentManager(),
													"datePicker");
										}
										return true;
									}
								});
				builderSingle.show();

			}
		});

		// Defaults are written first and edit data then overwrites them. In edit mode the minute
		// span is recomputed from the loaded drop-off and pick-up.
		setCurrentDateTime();
		// Ui setup for Edit Appointment
		if (isFromEdit.equalsIgnoreCase("Edit")) {
			setUpUIforEditAppointment(appointmentDetailBean);
			calculateDateTimeDifference();
		}
		// When offline, only the popup appears and no list is fetched. The caregiver list then
		// stays null, so the caregiver pickers do not open.
		if (!mWHTKUtility
				.haveNetworkConnection(context)) {
			mWHTKUtility.internetConnectionPopup(context);
		} else {
			FetchMailVerificationStatusTask();
			FetchChildListTask();
		}
		OptionDialog = builder.build();
		return OptionDialog;

	}

	/**
	 * Item 0 sends the edit with strOnlyCurrent "y", and any other item sends it with "n". The
	 * network is checked again because the choice comes after the first check.
	 */
	private void showCurrentOrFutureDialog() {
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
				context);
		builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));
		builderSingle.title("Select Option");
		builderSingle
				.items((R.array.currentOrFutureoptions))
				.itemsCallbackSingleChoice(0,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {
								String s = (String) text;
								if (which == 0) {
									strOnlyCurrent = "y";
									if (!mWHTKUtility
											.haveNetworkConnection(context)) {
										mWHTKUtility
												.internetConnectionPopup(context);
									} else {
										editAppointmentTask();
									}
								} else {
									strOnlyCurrent = "n";
									if (!mWHTKUtility
											.haveNetworkConnection(context)) {
										mWHTKUtility
												.internetConnectionPopup(context);
									} else {
										editAppointmentTask();
									}
								}
								return true;
							}
						});
		builderSingle.show();
	}

	/**
	 * Copies the bean into the form and rebuilds the repeat, weekday and alert state. A later Save
	 * and the repeat dialog then see the stored choices.
	 */
	private void setUpUIforEditAppointment(
			AppointmentDetailBean appointmentDetailBean) {

		// Repeat value "0" hides the end-repeat row. Any other value shows it, with the Never text
		// when repeat_end holds the zero datetime, else the formatted end date.
		if (appointmentDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
			endRepeat_linearLayout.setVisibility(View.GONE);
			endRepeat_block_divider3.setVisibility(View.GONE);
		} else {

			if (appointmentDetailBean.repeat_end
					.equalsIgnoreCase("0000-00-00 00:00:00")) {
				endRepeat_value.setText((getResources()
						.getString(R.string.never_txt)));
			} else {
				endRepeat_value.setText((WHTKUtility
						.getEndRepeatTimeFormat(appointmentDetailBean.repeat_end)));
			}

			endRepeat_linearLayout.setVisibility(View.VISIBLE);
			endRepeat_block_divider3.setVisibility(View.VISIBLE);
		}
		edt_title.setText(appointmentDetailBean.vTitle);
		edt_location.setText(appointmentDetailBean.vLocation);
		edt_dropOff_name.setText(appointmentDetailBean.vUserName);
		edt_pickUp_name.setText(appointmentDetailBean.vUserName_2);
		edt_notes.setText(appointmentDetailBean.tNotes);

		String droff_date = WHTKUtility
				.getAppointDateFormat(appointmentDetailBean.dtStart);
		String pickup_date = WHTKUtility
				.getAppointDateFormat(appointmentDetailBean.dtEnd);
		edt_dropOff_date.setText(droff_date);
		edt_pickUp_date.setText(pickup_date);
		Calendar cal = WHTKUtility.setTextToCalendar(droff_date, context);
		// This weekday is pre-checked when the repeat dialog opens.
		selectedWeekDay = new SimpleDateFormat("EEEE").format(cal.getTime());

		String[] repeatItemarray = getResources().getStringArray(
				R.array.repeatItemArray);
		String[] weekItemarray = getResources().getStringArray(
				R.array.weekItemArray);

		repeatItemBeanList = new ArrayList<RepeatItemBean>();
		weekItemBeanList = new ArrayList<RepeatItemBean>();

		for (int i = 0; i < repeatItemarray.length; i++) {
			RepeatItemBean repeatItemBean = new RepeatItemBean();
			repeatItemBean.label = repeatItemarray[i];
			repeatItemBean.isChecked = false;
			repeatItemBeanList.add(repeatItemBean);
		}

		for (int i = 0; i < weekItemarray.length; i++) {
			RepeatItemBean repeatItemBean = new RepeatItemBean();
			repeatItemBean.label = weekItemarray[i];
			repeatItemBean.isChecked = false;
			weekItemBeanList.add(repeatItemBean);
		}

		// Weekly repeats are stored as weekday positions plus 6. For example "7,9" checks
		// positions 1 and 3 and marks option 2 as chosen.
		if (appointmentDetailBean.vAlertRepeat.contains(",")) { // Week
			String[] weekList = appointmentDetailBean.vAlertRepeat.split(",");
			for (int i = 0; i < weekList.length; i++) {
                            
                            	int weekitem = Integer.parseInt(weekList[i]);
				
				
                            weekitem = weekitem - 6;
                            previouslySelectedWeekIndex[weekitem] = 1;
				weekItemBeanList.get(weekitem).isChecked = true;
			}

			repeatitemSelectedIndex = 2;//week index
			repeatItemBeanList.get(2).isChecked = true;

			repeat_value.setText(repeatItemarray[2]);
		} else {
			// A single value of 6 or more is one weekday, so "8" checks position 2 and marks
			// option 2. A smaller value is the repeat option index itself.
			int repeatindex = Integer.parseInt(appointmentDetailBean.vAlertRepeat.toString());
			if(repeatindex >= 6)
			{
				repeatindex = repeatindex -6;
				previouslySelectedWeekIndex[repeatindex] = 1;
				weekItemBeanList.get(repeatindex).isChecked = true;
				repeatitemSelectedIndex = 2;
				repeatItemBeanList.get(2).isChecked = true;

				repeat_value.setText(repeatItemarray[2]);
			}
			else
			{
			repeatitemSelectedIndex =repeatindex;
			repeatItemBeanList.get(repeatindex).isChecked = true;

			repeat_value.setText(repeatItemarray[repeatindex]);
			}
		}

		// Caregiver ids start from the bean, so a Save with untouched pickers sends the stored
		// ids.
		strCareGiverDropID = appointmentDetailBean.iUserID;// user id
		strCareGiverPickID = appointmentDetailBean.iUserID_2;
		str_is_main = appointmentDetailBean.is_main;
		iAppointmentID = appointmentDetailBean.iAppointmentID;

		int primary_alert_index = 0;
		int secondary_alert_index = 0;

		// vAlertBefore is "p" or "p,s", with positions in alert_string_array, and an empty value
		// counts as 0. For "2,4" both labels at positions 2 and 4 are shown. A parse failure or an
		// index outside the array is only printed and leaves the labels as laid out.
		try {
			if (appointmentDetailBean.vAlertBefore.contains(",")) {

				String[] AlertArray = appointmentDetailBean.vAlertBefore.split(",");
				primary_alert_index = Integer.parseInt(AlertArray[0]);
				secondary_alert_index = Integer.parseInt(AlertArray[1]);

				this.primary_alert_index = AlertArray[0];
				this.secondary_alert_index = AlertArray[1];

			} else {
				if (appointmentDetailBean.vAlertBefore.equalsIgnoreCase("")) {
					this.primary_alert_index = "0";
					primary_alert_index = 0;
				} else {
					primary_alert_index = Integer.parseInt(appointmentDetailBean.vAlertBefore);
					this.primary_alert_index = appointmentDetailBean.vAlertBefore;
				}
			}

			if (appointmentDetailBean.vAlertBefore.equalsIgnoreCase("0")) {
				alert_value.setText(getResources().getString(R.string.none));

			} else {
				String[] some_array = getResources().getStringArray(
						R.array.alert_string_array);
				// A lone primary alert sets only the first label.
				if (secondary_alert_index == 0 && primary_alert_index != 0 ) {

					alert_value.setText(some_array[primary_alert_index]);

				} else if (secondary_alert_index != 0 && secondary_alert_index != 0) {

					alert_value.setText(some_array[primary_alert_index]);
					secondAlert_value
							.setText(some_array[secondary_alert_index]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the repeat chooser. Save commits the checked option and weekday flags, while Cancel
	 * or Back restores the lists as they were before the dialog.
	 */
	public Dialog repeatEventHandler() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		View dialogLayout;
		LayoutInflater layOutInflater = LayoutInflater.from(context);
		dialogLayout = layOutInflater.inflate(
				R.layout.dialog_appointment_repeat, null);

		Button save_btn = (Button) dialogLayout.findViewById(R.id.saveButton);
		Button cancel_btn = (Button) dialogLayout.findViewById(R.id.cancelButton);

		builder.title(getResources().getString(
				R.string.repeat_txt));
		builder.customView(dialogLayout, true);
		builder.titleColor(getResources().getColor(R.color.blue_text));

		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Takes the last checked option. The option list's tap handler keeps exactly one
				// row checked, so this is the tapped one.
				for (int i = 0; i < repeatItemBeanList.size(); i++) {
					if (repeatItemBeanList.get(i).isChecked) {
                                               
						repeatitemSelectedIndex = i;
					}
				}
				// Weekday flags are saved even when the weekly option is not chosen, so those days
				// come back checked next time.
				for (int i = 0; i < weekItemBeanList.size(); i++)
					previouslySelectedWeekIndex[i] = weekItemBeanList.get(i).isChecked ? 1 : 0;
				repeat_value.setText(repeatItemBeanList.get(
						repeatitemSelectedIndex).label);
				repeatDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				repeatDialog.cancel();
			}
		});
		// Cancel or Back puts back the lists saving reads, as they were before the dialog.
		final ArrayList<RepeatItemBean> repeatBefore = repeatItemBeanList, weekBefore = weekItemBeanList;
		builder.cancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				repeatItemBeanList = repeatBefore;
				weekItemBeanList = weekBefore;
			}
		});
		setupRepeatListUI(dialogLayout);
		repeatDialog = builder.build();
		return repeatDialog;
	}

	/**
	 * Rebuilds both check lists from the saved state and binds them to the two ListViews. The
	 * frequency and weekday blocks show only while option 2 is checked.
	 */
	private void setupRepeatListUI(View dialogLayout) {
		RelativeLayout frequency_block = (RelativeLayout) dialogLayout
				.findViewById(R.id.frequency_block);
		RelativeLayout week_block = (RelativeLayout) dialogLayout
				.findViewById(R.id.week_block);
		TextView events_occur_txt = (TextView) dialogLayout.findViewById(R.id.events_occur_txt);
		ListView repeatListView = (ListView) dialogLayout
				.findViewById(R.id.repeatList);
		ListView weekList = (ListView) dialogLayout
				.findViewById(R.id.weekList);

		String[] repeatItemarray = getResources().getStringArray(
				R.array.repeatItemArray);
		String[] weekItemarray = getResources().getStringArray(
				R.array.weekItemArray);

		repeatItemBeanList = new ArrayList<RepeatItemBean>();

		for (int i = 0; i < repeatItemarray.length; i++) {
			RepeatItemBean rptBean = new RepeatItemBean();
                        
			// The list is rebuilt on every opening from repeatitemSelectedIndex.
			if (i == repeatitemSelectedIndex) {
				rptBean.isChecked = true;
				if (repeatitemSelectedIndex == 2) {
					frequency_block.setVisibility(View.VISIBLE);
					week_block.setVisibility(View.VISIBLE);
				}

			} else {
				rptBean.isChecked = false;
			}
			rptBean.label = repeatItemarray[i];
			repeatItemBeanList.add(rptBean);
		}

		final RepeatItemsAdapter arrayAdapter = new RepeatItemsAdapter(
				getActivity(), repeatItemBeanList);
		repeatListView.setAdapter(arrayAdapter);
		repeatListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Makes the option list single-choice: the tapped row is checked and every other
				// row is cleared.
				for (int i = 0; i < repeatItemBeanList.size(); i++) {
					if (position == i) {
						repeatItemBeanList.get(i).isChecked = true;
					} else {
						repeatItemBeanList.get(i).isChecked = false;
					}
				}
				// Option 2 is the weekly option, so only it shows the frequency and weekday
				// blocks.
				if (position == 2) {
					frequency_block.setVisibility(View.VISIBLE);
					week_block.setVisibility(View.VISIBLE);
				} else {
					frequency_block.setVisibility(View.GONE);
					week_block.setVisibility(View.GONE);
				}

				arrayAdapter.notifyDataSetChanged();
				repeatListView.invalidate();

			}
		});

		weekItemBeanList = new ArrayList<RepeatItemBean>();
                int selectedDay = 0;
		String eventstxt = getResources().getString(R.string.repeat_events_will_occur);
		ArrayList<String> checkedDays = new ArrayList<String>();
		for (int i = 0; i < weekItemarray.length; i++) {
			RepeatItemBean rptBean = new RepeatItemBean();
			// The drop-off weekday is always checked when the dialog opens. The weekdays last saved
			// (in edit mode, first the stored ones) are also checked.
			selectedDay = WHTKUtility.getSelectedWeekdayIndex(selectedWeekDay);
			
			if (i == selectedDay) {
				rptBean.isChecked = true;
			}
			
                        else if(previouslySelectedWeekIndex[i] != 0)
                            {
					rptBean.isChecked = true;
			} 
                        else
                        {
				rptBean.isChecked = false;
			}
			if (rptBean.isChecked)
				checkedDays.add(weekItemarray[i]);
			rptBean.label = weekItemarray[i];
			weekItemBeanList.add(rptBean);
		}
		// Names every checked day as a tap does: "A,B and C".
		int last = checkedDays.size() - 1;
		if (last >= 0)
			events_occur_txt.setText(eventstxt + " " + TextUtils.join(",", checkedDays.subList(0, last))
					+ (last > 0 ? " and " : "") + checkedDays.get(last));

		final WeekListAdapter WeekListAdapter = new WeekListAdapter(
				getActivity(), weekItemBeanList);
		weekList.setAdapter(WeekListAdapter);

                // Starts at the drop-off weekday and then follows the last day checked by a tap.
                selectedIndex = selectedDay;
		weekList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Counts the checked days so that at least one stays checked. A checked day is
				// cleared only while more than one is checked, and tapping an unchecked day checks
				// it.
				int selectedWeekCount = 0;
				for (int i = 0; i < weekItemBeanList.size(); i++) {
					if (weekItemBeanList.get(i).isChecked) {
						selectedWeekCount++;
					}
				}
				for (int i = 0; i < weekItemBeanList.size(); i++) {
					if (position == i) {
						if (selectedWeekCount > 1) {
							if (weekItemBeanList.get(i).isChecked) {
								weekItemBeanList.get(i).isChecked = false;
                                                            selectedWeekCount--;
							} else {
								weekItemBeanList.get(i).isChecked = true;
                                                                selectedIndex = i; 
                                                                selectedWeekCount++;
                                                                
                                                                
							}

						} else {
                                                    
							if (!weekItemBeanList.get(i).isChecked) {
								weekItemBeanList.get(i).isChecked = true;
                                                                selectedIndex = i;        
                                                                selectedWeekCount++;
							}

						}
					}
				}
				// set text
				String text = getResources().getString(
						R.string.repeat_events_will_occur);
				// Builds the summary from the first checked day, then "," before each further day
				// and " and " before the last. With days A, B and C checked, count goes 3, 2, 1
				// and gives "A,B and C". A single day gives just its label.
				String aftertext = "";
				int count = selectedWeekCount;
				for (int c = 0; c < weekItemBeanList.size(); c++) {
					if (count == selectedWeekCount) {
						if (weekItemBeanList.get(c).isChecked) {
							aftertext = weekItemBeanList.get(c).label;
                                                        count--;
						}
					} else if (count == 1) {
						if (weekItemBeanList.get(c).isChecked) {
							aftertext = aftertext
									+ " and "
									+ weekItemBeanList
											.get(c).label;
								count--;
						}

					} else {
						if (weekItemBeanList.get(c).isChecked) {
							aftertext = aftertext
									+ ","
									+ weekItemBeanList
											.get(c).label;
								count--;
						}
					}

				}

				text = text + " " + aftertext;

				events_occur_txt.setText(text);

				WeekListAdapter.notifyDataSetChanged();
				weekList.invalidate();

			}
		});

	}

	/*
	 * alert before started
	 */
	private void alertTimePicker(final String alertBox) {

		// alertBox picks the target slot by comparing with the primaryAlertBox label. The chosen
		// position is kept as a string for isValidDataForAddAppointment to join.
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
				context);
		if (alertBox.equalsIgnoreCase(getResources().getString(
				R.string.primaryAlertBox))) {
			builderSingle
					.title(getResources().getString(R.string.alert_txt));

		} else {
			builderSingle.title(getResources().getString(
					R.string.secondaryAlert_txt));
		}
		builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));
		// The list opens with position 0 preselected, not with the alert chosen before.
		builderSingle.items((R.array.alert_string_array))
				.itemsCallbackSingleChoice(0,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {
								String strName = (String) text;
								if (alertBox
										.equalsIgnoreCase(getResources()
												.getString(
														R.string.primaryAlertBox))) {
									alert_value.setText(strName);
									primary_alert_index = "" + which;

								} else {
									secondary_alert_index = "" + which;
									secondAlert_value.setText(strName);
								}
								return true;
							}
						});
		builderSingle
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
					}
				});
		builderSingle.show();
	}

	/*
	 * To find out care giver name and id picker.
	 */
	private void alertCareGiverNamePicker(
			final ArrayList<CareTakerBean> careTakerBeanList,
			final String DropOfforPickUp) {

		// The choices are the careGiverArray entries followed by each caretaker name, with
		// indexList preselected. The chosen position is then read from careTakerBeanList to set
		// the id and the shown name.
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
				context);
		builderSingle.title("Select Care Giver");
		String[] array = getResources().getStringArray(R.array.careGiverArray);

		ArrayList<String> arrayList = new ArrayList<String>();
		List<String> list = Arrays.asList(array);
		arrayList = new ArrayList<String>(list);

		if (careTakerBeanList != null && careTakerBeanList.size() > 0) {
			for (int i = 0; i < careTakerBeanList.size(); i++) {
				arrayList.add(careTakerBeanList.get(i).strName);
			}
		}
		String careGiverNames[] = arrayList.toArray(new String[list.size()]);
		builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));

		builderSingle.items((careGiverNames)).itemsCallbackSingleChoice(
				indexList,
				new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						if (DropOfforPickUp.equalsIgnoreCase("drof_off")) {
							strCareGiverDropID = careTakerBeanList.get(which).strUserID;
							edt_dropOff_name
									.setText(careTakerBeanList.get(which).strName);
						} else {
							strCareGiverPickID = careTakerBeanList.get(which).strUserID;
							edt_pickUp_name
									.setText(careTakerBeanList.get(which).strName);

						}

						return true;
					}
				});
		builderSingle
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						indexList = 0;
					}
				});
		// With no caretakers loaded, the builder is made but not shown.
		if (careTakerBeanList != null && careTakerBeanList.size() > 0)
			builderSingle.show();
	}

	/**
	 * Sets drop-off to now and pick-up to one hour later in the dateTimeFormate pattern. It then
	 * recomputes the span, so a later drop-off change keeps the one-hour gap.
	 */
	private void setCurrentDateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat(
				getResources().getString(R.string.dateTimeFormate));
		String currentDateTime = sdf.format(new Date());
		edt_dropOff_date.setText(currentDateTime);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		selectedWeekDay = new SimpleDateFormat("EEEE").format(cal.getTime());

		cal.add(Calendar.HOUR_OF_DAY, 1);
		String defaultPickUpDate = new SimpleDateFormat(
				getResources().getString(R.string.dateTimeFormate)).format(cal
				.getTime());
		edt_pickUp_date.setText(defaultPickUpDate);
		calculateDateTimeDifference();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles a child in the adapter's list and marks the form as changed. It does nothing
		// while no adapter is set.
		if (kidsRowAdpater != null) {
			ChildDetailBean childBean = kidsRowAdpater
					.getItem(position);
			if (childBean.isSelected) {
				childBean.isSelected = false;
			} else {
				childBean.isSelected = true;
			}

			kidsRowAdpater.notifyDataSetChanged();
			isDataChangedForEditAppointment = true;
		}
	}

	/**
	 * Second step of the date-then-time chain. It opens on hourGlobal and minuteGlobal and passes
	 * the formatted time to updateDateTime, together with the label that names the field.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		private String fromPickerValue;

		public TimePickerFragment() {
			// The system re-creates a shown picker through this; the label comes back from the arguments.
		}

		public TimePickerFragment(String fromPicker) {
			fromPickerValue = fromPicker;
			Bundle arguments = new Bundle();
			arguments.putString("fromPicker", fromPicker);
			setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The label is read back from the arguments here, because a re-created fragment has
			// only those.
			fromPickerValue = getArguments().getString("fromPicker");
			return new TimePickerDialog(getActivity(), this, hourGlobal,
					minuteGlobal, DateFormat.is24HourFormat(getActivity()));
		}

		/**
		 * Formats only hour and minute, with timeFormate, into the static time. The date half
		 * comes from monthName, which onDateSet set before opening this picker.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			hourGlobal = hourOfDay;
			minuteGlobal = minute;
			Date dateNew = new Date();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
			String strtimeFormat = getResources().getString(R.string.timeFormate);
			time = new SimpleDateFormat(strtimeFormat).format(mCalendar
					.getTime());

			updateDateTime(fromPickerValue);

		}
	}

	/**
	 * Writes monthName plus time into the field that the label names. A new drop-off also moves
	 * pick-up by hourDifference minutes, starting from the picked date and time. A new pick-up
	 * recomputes the span, and an end-repeat pick changes only its own field. An unknown label
	 * changes nothing.
	 */
	public static void updateDateTime(String fromPickerValue) {

		if (fromPickerValue
				.equalsIgnoreCase(context.getResources().getString(R.string.dropOff))) {
			edt_dropOff_date.setText(monthName + " " + time);
			setPickUpDateTime(hourDifference);
		} else if (fromPickerValue.equalsIgnoreCase(context.getResources()
				.getString(R.string.pickUp))) {
			edt_pickUp_date.setText(monthName + " " + time);
                        calculateDateTimeDifference();

		} else if (fromPickerValue.equalsIgnoreCase(context.getResources()
				.getString(R.string.endRepeat_txt))) {
			endRepeat_value.setText(monthName + " " + time);
		}
	}

	/**
	 * Calculate the time difference between DropOff date time and PickUp date
	 * time.
	 */
	public static void calculateDateTimeDifference() {
		// Both texts are parsed back by WHTKUtility.setTextToCalendar. The millisecond difference
		// is divided by 60000 and truncated to whole minutes, so 09:15 to 10:45 gives 90. A
		// pick-up before drop-off gives a negative span.
		String pickUpDateTime = edt_pickUp_date.getText().toString();
		String dropOffDateTime = edt_dropOff_date.getText().toString();
		Calendar calendarPickUp = WHTKUtility.setTextToCalendar(
				pickUpDateTime, context);
		Calendar calendarDropOff = WHTKUtility.setTextToCalendar(
				dropOffDateTime, context);
		
		int differenceInMinutes = 0;
		
		differenceInMinutes = (int) ((calendarPickUp.getTimeInMillis() - calendarDropOff
								.getTimeInMillis()) / (60 * 1000));
                 hourDifference = differenceInMinutes;
               
	}

	/**
	 * First step of the chain. It opens on yearGlobal, monthGlobal and dayGlobal, stores the
	 * picked date, then opens the time picker with the same label.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		private String fromPickerValue;

		public DatePickerFragment() {
			// The system re-creates a shown picker through this; the label comes back from the arguments.
		}

		public DatePickerFragment(String fromPicker) {
			fromPickerValue = fromPicker;
			Bundle arguments = new Bundle();
			arguments.putString("fromPicker", fromPicker);
			setArguments(arguments);
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			fromPickerValue = getArguments().getString("fromPicker");

			DatePickerDialog datePickerDialog = new DatePickerDialog(
					getActivity(), this, yearGlobal, monthGlobal, dayGlobal);
			// The minimum is one second before now, so days before today cannot be picked.
			datePickerDialog.getDatePicker().setMinDate(
					System.currentTimeMillis() - 1000);

			return datePickerDialog;

		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Runs only for the first call after a click. The next click on a date field raises
			// dateSetterCalled again.
			if (dateSetterCalled) {
				dateSetterCalled = false;
				yearGlobal = year;
				monthGlobal = month;
				dayGlobal = day;

				// Only year, month and day are set on today's calendar. monthName uses
				// dateFormate_endRepeat for the end-repeat field and dateFormate for the others.
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.MONTH, month);
				mCalendar.set(Calendar.DAY_OF_MONTH, day);
				mCalendar.set(Calendar.YEAR, year);

				String strDateFormat = "";
				if (fromPickerValue.equalsIgnoreCase(getResources().getString(
						R.string.endRepeat_txt))) {
					strDateFormat = getResources().getString(R.string.dateFormate_endRepeat);
				} else {
					strDateFormat = getResources()
							.getString(R.string.dateFormate);
				}

				monthName = new SimpleDateFormat(strDateFormat).format(mCalendar
						.getTime());
				// Only a drop-off pick changes the weekday pre-checked in the repeat dialog.
				if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.dropOff)))
                                selectedWeekDay = new SimpleDateFormat("EEEE").format(mCalendar
						.getTime());
				DialogFragment newFragment = new TimePickerFragment(
						fromPickerValue);
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}

	/**
	 * Parses a field's text into the five picker fields, so both pickers open on that field's
	 * current value.
	 */
	private static void initializeCalendarToSetDateTime(String strDateTime) {
		Calendar cal = WHTKUtility.setTextToCalendar(strDateTime, context);
		yearGlobal = cal.get(Calendar.YEAR);
		monthGlobal = cal.get(Calendar.MONTH);
		dayGlobal = cal.get(Calendar.DAY_OF_MONTH);
		hourGlobal = cal.get(Calendar.HOUR_OF_DAY);
		minuteGlobal = cal.get(Calendar.MINUTE);
	}

	/**
	 * Builds pick-up from the picked date and time plus hourTime minutes. Calendar.add rolls over
	 * into the next day or month as needed. The seconds stay those of the moment of the call, and
	 * the result is written in dateTimeFormate.
	 */
	private static void setPickUpDateTime(int hourTime) { 

		Date dateNow = new Date();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.set(yearGlobal, monthGlobal, dayGlobal, hourGlobal,
				minuteGlobal);
		mCalendar.add(Calendar.MINUTE, hourTime);

		dateNow = mCalendar.getTime();
		String strDateFormat = context.getResources().getString(R.string.dateTimeFormate);
		String dateEdtDate = new SimpleDateFormat(strDateFormat)
				.format(dateNow);
		edt_pickUp_date.setText(dateEdtDate);
	}

	/**
	 * Mail Verification Task
	 */
	private void FetchMailVerificationStatusTask() {
		// Each request builds the same headers from the stored API key, access token and user id.
		// This reply arrives under HTTP_REQ_FETCH_VERIFICATION_STATUS.
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
				accessToken, userID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, mHeaders, HTTP_REQ_FETCH_VERIFICATION_STATUS, HttpTaskExecutor.GET);
		httpTaskExecutor.execute(mUrlFactory.getMailVerificationStatusURL());
	}

	/**
	 * Fetch Child List
	 */
	private void FetchChildListTask() {
		// The reply is handled in httpResponse, which then starts fetchCareTakerTask. Caregivers
		// are therefore fetched only after the child list.
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
				accessToken, userID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, mHeaders, HTTP_REQ_FETCHCHILDLIST, HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(mUrlFactory.getFetchChildListURL());
	}

	/**
	 * Reads the whole form into the str* fields and encodes alerts, children and repeat. It then
	 * checks them in order and shows a toast for the first problem. On success it rewrites start
	 * and end into server format, so it must run right before addAppointmentTask or
	 * editAppointmentTask.
	 */
	private boolean isValidDataForAddAppointment() {
		strTitle = edt_title.getText().toString();
		strStartTime = edt_dropOff_date.getText().toString();
		strEndTime = edt_pickUp_date.getText().toString();
		strLocation = edt_location.getText().toString();
		strNotes = edt_notes.getText().toString();
		// Primary "2" with an empty secondary gives "2", primary "2" with secondary "4" gives
		// "2,4", and both empty give "0".
		if (secondary_alert_index.equalsIgnoreCase("")) {
			strAlertIndex = primary_alert_index;
		} else {
			strAlertIndex = primary_alert_index + ","
					+ secondary_alert_index;
		}

		if (strAlertIndex.equalsIgnoreCase("")) {
			strAlertIndex = "0";
		}

		// Reset on each call, so values left over from an earlier Save are not sent again.
		strRepeatIndex = "0";
		strEndRepeatDateSend = "";
		strChildID = "";

		// Selected children are joined in list order, so ids 12 and 15 give "12,15".
		if (childDetailList != null) {

			for (int i = 0; i < childDetailList.size(); i++) {
				if (childDetailList.get(i).isSelected) {
					if (strChildID.equalsIgnoreCase(""))
						strChildID = childDetailList.get(i).strChildID;
					else
						strChildID = strChildID + ","
								+ childDetailList.get(i).strChildID;

				}
			}
		}

		// Repeat index
		if (repeatItemBeanList != null && weekItemBeanList != null) {
			// Takes the checked option index. For option 2 the checked weekday positions are sent
			// plus 6, so positions 1 and 3 give "7,9", the form setUpUIforEditAppointment reads
			// back.
			for (int i = 0; i < repeatItemBeanList.size(); i++) {
				if (repeatItemBeanList.get(i).isChecked) {
					strRepeatIndex = String.valueOf(i);
				}
			}

			if (strRepeatIndex.equalsIgnoreCase("2")) {
				strRepeatIndex = "";
				for (int i = 0; i < weekItemBeanList.size(); i++) {
					if (weekItemBeanList.get(i).isChecked) {
						if (strRepeatIndex.equalsIgnoreCase("")) {
                                                       
							strRepeatIndex = String.valueOf(i+6);
						} else {
                                                       
							strRepeatIndex = strRepeatIndex + ","
									+ String.valueOf(i+6);
						}

					}
				}
			}
		}

		// Repeat end date
		if (!repeat_value.getText().toString()
				.equalsIgnoreCase(getResources().getString(R.string.never_txt))) {
			// Any repeat other than Never sends the end date converted by getEndRepeatForServer.
			// Never leaves the end date empty.
			strEndRepeatDateSend = WHTKUtility
					.getEndRepeatForServer(endRepeat_value.getText().toString());
		}

		if (TextUtils.isEmpty(strTitle)
				&& TextUtils.isEmpty(strStartTime)
				&& TextUtils.isEmpty(strEndTime)
				&& TextUtils.isEmpty(strCareGiverDropID)
				&& TextUtils.isEmpty(strCareGiverPickID)
				&& TextUtils.isEmpty(strChildID)

		) {
			Toast.makeText(context, "Please fill all fields.",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strChildID)) {
			Toast.makeText(context, "There is no child selected.",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strTitle)) {
			Toast.makeText(context, "Please enter appointment title.",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strStartTime)) {
			Toast.makeText(context, "Start Date should not be blank.",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strEndTime)) {
			Toast.makeText(context, "End Date should not be blank.",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {

			// Caregivers and location are checked next. The three date checks below run only after
			// these pass.
			if (TextUtils.isEmpty(strCareGiverDropID)
					&& TextUtils.isEmpty(strCareGiverPickID)) {
				Toast.makeText(context, "You have not selected a caregiver.",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(strCareGiverDropID)) {
				Toast.makeText(context, "Please select caregiver for drop off.",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(strCareGiverPickID)) {
				Toast.makeText(context, "Please select caregiver for pick up.",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(strLocation)) {
				Toast.makeText(context, "Location should not be blank.",
						Toast.LENGTH_SHORT).show();
				return false;

			}

			// Start must be later than now when both are read at the precision of
			// dateTimeFormate_droff_pickup. A parse failure is only printed and validation goes
			// on.
			Date date1, date2;
			SimpleDateFormat formatter;
			try {
				formatter = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormate_droff_pickup));
				date1 = formatter.parse(strStartTime);

				Calendar c = Calendar.getInstance();
				String currentDate = formatter.format(c.getTime());

				date2 = formatter.parse(currentDate);
				if (date1.compareTo(date2) == 0) {
					Toast.makeText(context, "The start date must be "
									+ "future from current date/time.",
							Toast.LENGTH_SHORT).show();
					return false;
				} else if (date1.compareTo(date2) < 0) {
					Toast.makeText(context, " The start date must be "
									+ "future from current date/time.",
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Start must be strictly before end, and equal times are rejected.
			try {
				formatter = new SimpleDateFormat(getResources().getString(
						R.string.dateTimeFormate_droff_pickup));
				date1 = formatter.parse(strStartTime);
				date2 = formatter.parse(strEndTime);
				if (date1.compareTo(date2) == 0) {
					Toast.makeText(context,
							"The start time must be " + "before the end time.",
							Toast.LENGTH_SHORT).show();
					return false;

				} else if (date1.compareTo(date2) > 0) {
					Toast.makeText(context,
							"The start time must be " + "before the end time.",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Pick-up must be strictly before the repeat end, which is read in yyyy-MM-dd
			// HH:mm:ss. With no end date the parse fails and this check is skipped.
			try {
				formatter = new SimpleDateFormat(getResources().getString(
						R.string.dateTimeFormate_droff_pickup));
				SimpleDateFormat serverFormatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				date1 = formatter.parse(strEndTime);
				date2 = serverFormatter.parse(strEndRepeatDateSend);
				if (date1.compareTo(date2) == 0) {
					Toast.makeText(context, "The repeat time must be "
							+ "after the pick up time.", Toast.LENGTH_SHORT)
							.show();
					return false;

				} else if (date1.compareTo(date2) > 0) {
					Toast.makeText(
							context,
							"The repeat time must be "
									+ "after the pick up time.",
							Toast.LENGTH_SHORT).show();
					return false;
				} else {

				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Converted only after the checks, because the checks parse the display format.
			strStartTime = WHTKUtility.getAppointmentDateForServer(strStartTime);
			strEndTime = WHTKUtility.getAppointmentDateForServer(strEndTime);
			if (isFromEdit.equalsIgnoreCase("Edit")) {
			}
			return true;
		}

	}

	/**
	 * Item 0 deletes with only_current "y" and item 1 with "n". The choice itself starts the
	 * delete, after a network check.
	 */
	public void deleteAppointmentDialog() {

		new MaterialDialog.Builder(context)
				.title("Delete for real?")
				.content(
						"Are you absolutely sure you want to delete this appointment?")
				.items(R.array.deleteAppointmentOptions)
				.itemsCallbackSingleChoice(0,
						new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {

								if (which == 0) {
									only_current = "y";
									if (!mWHTKUtility
											.haveNetworkConnection(context)) {
										mWHTKUtility
												.internetConnectionPopup(context);
									} else {
										deleteAppointmentTask();
									}

								}

								if (which == 1) {
									only_current = "n";

									if (!mWHTKUtility
											.haveNetworkConnection(context)) {
										mWHTKUtility
												.internetConnectionPopup(context);
									} else {
										deleteAppointmentTask();
									}
								}
								return true;
							}
						}).titleColorRes(R.color.dialog_pink)
				.positiveColorRes(R.color.dialog_pink)
				.neutralColorRes(R.color.text_grey)
				.contentColorRes(R.color.black)
				.positiveText("YES, FOR REALLY REAL")
				.neutralText("NOPE")
				.show();
	}

	/**
	 * Sends the values that isValidDataForAddAppointment has just gathered. The reply is handled
	 * under HTTP_REQ_ADD_APPOINTMENT.
	 */
	private void addAppointmentTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
				accessToken, userID);
		List<NameValuePair> nameValuePairs = mPostRequestParam.getAddAppointmentParam(strTitle, strStartTime,
						strEndTime, strLocation, strCareGiverDropID,
						strAlertIndex, strRepeatIndex, strChildID, strNotes,
						strCareGiverPickID, strEndRepeatDateSend);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				nameValuePairs, mHeaders, HTTP_REQ_ADD_APPOINTMENT, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getAddAppointmentURL());

	}

	/**
	 * Sends iAppointmentID, only_current and is_main, all set before the confirmation dialog.
	 */
	public void deleteAppointmentTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam
				.getFetchChildListHeader(
						mPreference
								.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);
		List<NameValuePair> nameValuePairs = mPostRequestParam
				.getDeleteAppointmentParam(iAppointmentID, only_current, is_main);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				nameValuePairs, mHeaders, HTTP_REQ_DELETE_APPT, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getDeleteAppointmentURL());

	}

	/**
	 * Sends the fields of an add plus str_is_main, strOnlyCurrent and iAppointmentID. Those come
	 * from setUpUIforEditAppointment and the occurrence choice.
	 */
	private void editAppointmentTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
				accessToken, userID);
		List<NameValuePair> nameValuePairs = mPostRequestParam.editAppointmentParam(
						strTitle, strStartTime, strEndTime, strLocation,
						strCareGiverDropID, strAlertIndex, strRepeatIndex,
						strChildID, strNotes, strCareGiverPickID,
						strEndRepeatDateSend, str_is_main, strOnlyCurrent,iAppointmentID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				nameValuePairs, mHeaders, HTTP_REQ_EDIT_APPOINTMENT, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getEditAppointmentURL());
	}

	/**
	 * Asks the server to send the verification email again. The reply's DATA text is shown as a
	 * toast.
	 */
	private void VerifyMailTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
				accessToken, userID);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, mHeaders, HTTP_REQ_RESEND_EMAIL, HttpTaskExecutor.GET);
		httpTaskExecutor.execute(mUrlFactory.geVerifyEmailTaskURL());
	}

	/**
	 * The reply fills careTakerBeanList and sets the default drop-off and pick-up caregivers.
	 */
	private void fetchCareTakerTask() {
		String accessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> mHeaders = mPostRequestParam
				.getFetchChildListHeader(
						mPreference
								.getStringValue(getString(R.string.pref_X_API_KEY)),
						accessToken, userID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, mHeaders, HTTP_REQ_FETCH_CAREGIVERLIST, HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(mUrlFactory.getCareTakerListURL());
	}

	/**
	 * Dispatches each reply by its request code. It returns at once when the fragment is no longer
	 * added, since the branches use resources, views or getActivity().
	 */
	@Override
	public void httpResponse(String response, int request) {
		if (!isAdded())
			return;

		switch (request) {
		case HTTP_REQ_ADD_APPOINTMENT:
			AddChildParser addChildParser = new AddChildParser();
			SignUpBean model = new SignUpBean();
			model = addChildParser
					.parseChildResponse(response);
			int success = model.success;
			// On success the dialog closes and the listing is refreshed through the interface or
			// the fragment set by setFragment. Local notifications are then fetched again.
			if (success == 1) {
				dismiss();
				if (apptListInterface != null)
					apptListInterface.refreshApptList();
				
				if (mCurrentFragment != null) {
					if (mCurrentFragment instanceof AppointmentFragment)
						((AppointmentFragment) mCurrentFragment)
								.updateAppointmentList();
					else if (mCurrentFragment instanceof HomeFragment)
						((HomeFragment) mCurrentFragment).getHandOffListTask();
				}

				getLocalNotificationTask();
			}
			break;
		case HTTP_REQ_FETCHCHILDLIST:
			// Only the first bean's success flag is read. A value of 0 skips building the child
			// rows but still fetches caregivers.
			singleChildModel = new ChildDetailBean();
			childDetailList = new ArrayList<ChildDetailBean>();
			FetchChildParser fetchChildParser = new FetchChildParser();
			childDetailList = fetchChildParser
					.parseChildListWithoutSlots(response);
			singleChildModel = childDetailList.get(0);
			if (singleChildModel.success == 0) {
				fetchCareTakerTask();
			} else {
				// In edit mode, children whose id appears in vChildID, single or comma-joined,
				// start selected before the rows are built.
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					String childIDs = appointmentDetailBean.vChildID;
					if (childIDs.contains(",")) {
						String[] childArray = childIDs.split(",");
						for (int count = 0; count < childDetailList.size(); count++) {
							for (int j = 0; j < childArray.length; j++) {
								if (childDetailList.get(count).strChildID
										.equalsIgnoreCase(childArray[j])) {
									childDetailList.get(count).isSelected = true;
								}
							}
						}
					} else {
						for (int count = 0; count < childDetailList.size(); count++) {
							if (childDetailList.get(count).strChildID
									.equalsIgnoreCase(childIDs)) {
								childDetailList.get(count).isSelected = true;
							}
						}
					}
				}

				setChildList();
				fetchCareTakerTask();
			}
			break;

		case HTTP_REQ_FETCH_CAREGIVERLIST:
			careTakerBeanList = new ArrayList<CareTakerBean>();
			FetchCareGiverParser fetchCareGiverParser = new FetchCareGiverParser();
			careTakerBeanList = fetchCareGiverParser.parseCareTaker(response);
			if (careTakerBeanList != null) {
				// Edit mode restores the stored names and ids. Add mode sets both caregivers to
				// the logged-in user's entry, or to the first entry when that user is not listed.
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					edt_dropOff_name.setText(appointmentDetailBean.vUserName);
					strCareGiverDropID = appointmentDetailBean.iUserID;
					edt_pickUp_name.setText(appointmentDetailBean.vUserName_2);
					strCareGiverPickID = appointmentDetailBean.iUserID_2;
				} else {
					int index = getCareGiverIndexFrom(careTakerBeanList);
					edt_dropOff_name.setText(careTakerBeanList.get(index).strName);
					strCareGiverDropID = careTakerBeanList.get(index).strUserID;
					edt_pickUp_name.setText(careTakerBeanList.get(index).strName);
					strCareGiverPickID = careTakerBeanList.get(index).strUserID;
				}

			}
			break;

		case HTTP_REQ_EDIT_APPOINTMENT:
			AddChildParser editChildParser = new AddChildParser();
			SignUpBean editModel = new SignUpBean();
			editModel = editChildParser.parseChildResponse(response);
			int editsuccess = editModel.success;
			// On success the dialog closes, the host activity refreshes, and notifications are
			// fetched again. On failure the server message is shown in an alert box.
			if (editsuccess == 1) {
				dismiss();
				if (apptDetailsInterface != null)
					apptDetailsInterface.refresh();

				getLocalNotificationTask();
			} else {
				WHTKUtility.AlertBox(editModel.message,
						context);
			}
			break;

		case HTTP_REQ_DELETE_APPT:
			AddChildParser deleteAppointment = new AddChildParser();
			SignUpBean deleteModel = new SignUpBean();
			deleteModel = deleteAppointment.parseChildResponse(response);
			int deleteStatus = deleteModel.success;
			// Closes the form and finishes the host activity, then fetches notifications again.
			if (deleteStatus == 1) {
				OptionDialog.dismiss();
				getActivity().finish();
				getLocalNotificationTask();
			} else {
				Toast.makeText(context, deleteModel.message, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case HTTP_REQ_FETCH_VERIFICATION_STATUS:
			String SUCCESS = "";
			String eSTATUS = "";
			// A missing key leaves the value empty, so no verification dialog appears.
			try {
				JSONObject obj = new JSONObject(response);
				SUCCESS = obj.getString("SUCCESS");
				eSTATUS = obj.getString("eStatus");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (SUCCESS.equalsIgnoreCase("1")
					&& (eSTATUS.equalsIgnoreCase("Inactive"))) {
				ShowDialogForVerifyMail();
			}
			break;
		case HTTP_REQ_RESEND_EMAIL:
			String resendSuccess = "";
			String data = "";
			JSONObject jobj;
			try {
				jobj = new JSONObject(response);
				resendSuccess = jobj.getString("SUCCESS");
				data = jobj.getString("DATA");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server's DATA text is shown as a toast whether or not SUCCESS is "1".
			if (resendSuccess.equalsIgnoreCase("1")) {
				Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Returns the logged-in user's position among the caretakers, or 0 when the user is absent. A
	 * match also becomes indexList for the picker.
	 */
	private int getCareGiverIndexFrom(
			ArrayList<CareTakerBean> careTakerBeanList) {
		int index = 0;
		strLoggedInUserId = "";
		strLoggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));
		for (int i = 0; i < careTakerBeanList.size(); i++) {
			if (careTakerBeanList.get(i).strUserID
					.equalsIgnoreCase(strLoggedInUserId)) {
				index = i;
				indexList = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Rebuilds one row per child, each with a profile image and a shade image over it. A visible
	 * shade means the child is not selected, and each view's tag holds the child's list position.
	 */
	private void setChildList() {
		mLinearChild.removeAllViews();

		if (childDetailList != null && childDetailList.size() != 0) {
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			for (int i = 0; i < childDetailList.size(); i++) {
				View view = layoutInflater.inflate(
						R.layout.kids_appointment_todo_dialog, null);
				RoundedImageView imgProfile = (RoundedImageView) view
						.findViewById(R.id.imageview_profile_pic);
				RoundedImageView imageShade = (RoundedImageView) view
						.findViewById(R.id.imageview_profile_Shade);
				ChildDetailBean model = childDetailList.get(i);
				model.childView = imgProfile;
				model.ChildShade = imageShade;
				
				imageLoader.displayImage(model.StrImagePath, imgProfile, options);
				
				imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgProfile.setCornerRadius(getResources().getDimensionPixelSize(
						R.dimen.border_radius_mini));
				imgProfile.setBorderWidth(getResources().getDimensionPixelSize(
						R.dimen.border_width_mini));
				if (!model.strColor.equalsIgnoreCase("")) {
					imgProfile.setBorderColor(Color.parseColor(model.strColor));
				}
				imgProfile.setAlpha(50f);
				imgProfile.setTag(i);

				imageShade.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageShade.setCornerRadius(getResources().getDimensionPixelSize(
						R.dimen.border_radius_mini));
				imageShade.setBorderWidth(getResources().getDimensionPixelSize(
						R.dimen.border_width_mini));
				imageShade.setBackgroundResource(R.drawable.transparent);
				imageShade.setTag(i);

				// Tapping the shade selects the child and hides the shade. It also clears focus
				// from the text fields.
				imageShade.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ChildDetailBean childBean = childDetailList
								.get((Integer) v.getTag());
						childBean.isSelected = true;
						childBean.ChildShade.setVisibility(View.GONE);
						childDetailList.get((Integer) v.getTag()).isSelected = true;
						if (isFromEdit.equalsIgnoreCase("Edit")) {
							isDataChangedForEditAppointment = true;
						}
						edt_location.clearFocus();
						edt_notes.clearFocus();
						edt_title.clearFocus();

					}
				});

				// Tapping the profile deselects the child and shows the shade again.
				imgProfile.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ChildDetailBean childBean = childDetailList
								.get((Integer) v.getTag());
						childBean.isSelected = false;
						childBean.ChildShade.setVisibility(View.VISIBLE);
						childDetailList.get((Integer) v.getTag()).isSelected = false;
						if (isFromEdit.equalsIgnoreCase("Edit")) {
							isDataChangedForEditAppointment = true;
						}
					}
				});

				// The initial shade follows isSelected, so children preselected from edit data
				// appear unshaded.
				if (model.isSelected) {

					ChildDetailBean childBean = childDetailList
							.get((Integer) imgProfile.getTag());
					childBean.ChildShade.setVisibility(View.GONE);
				} else {

					ChildDetailBean childBean = childDetailList
							.get((Integer) imgProfile.getTag());
					childBean.ChildShade.setVisibility(View.VISIBLE);
				}

				// A lone child is selected automatically.
				if (childDetailList.size() == 1) {
					ChildDetailBean childBean = childDetailList
							.get((Integer) imgProfile.getTag());
					childBean.ChildShade.setVisibility(View.GONE);

					childDetailList.get((Integer) imgProfile.getTag()).isSelected = true;

				}
				mLinearChild.addView(view);
			}
		}
	}

	/**
	 * Offers hand-off parts by role. The creator, or a user holding both ends, gets the
	 * three-option list. A user holding only drop-off or only pick-up gets that single list.
	 */
	public void apptHandsoffDialog() {

		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
				context);
		builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));
		builderSingle.title("Hand-off what,exactly ?");
		builderSingle
				.content("We need to know what you'd like to hand-off,and to whom.");

		String loggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));
		if (appointmentDetailBean.creator.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items((R.array.appt_handoff_alert_type_3options));
		} else if (appointmentDetailBean.iUserID
				.equalsIgnoreCase(loggedInUserId)
				&& appointmentDetailBean.iUserID_2
						.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items((R.array.appt_handoff_alert_type_3options));
		} else if (appointmentDetailBean.iUserID
				.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items((R.array.appt_handoff_alert_type_Dropoff));
		} else if (appointmentDetailBean.iUserID_2
				.equalsIgnoreCase(loggedInUserId)) {
			builderSingle.items((R.array.appt_handoff_alert_type_Pickup));
		}

		builderSingle.itemsCallbackSingleChoice(0,
				new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						String strName = (String) text;
						// Maps the chosen label to ePersonCat on the shared bean, then opens
						// HandOff_Dialog with that bean.
						if (strName.equalsIgnoreCase("Drop-off")) {
							appointmentDetailBean.ePersonCat = "drop";
						}
						if (strName.equalsIgnoreCase("Pick-up")) {
							appointmentDetailBean.ePersonCat = "pick";
						}
						if (strName.equalsIgnoreCase("Entire appointment")) {
							appointmentDetailBean.ePersonCat = "entire";
						}
						showCreateHandoffDialog();
						return true;
					}
				});
		builderSingle.show();
	}

	public void showCreateHandoffDialog() {
		// Passes the same bean object with the "appointment" type, so the hand-off dialog sees the
		// ePersonCat just set.
		HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
		uiDialogMessage.setApptData(appointmentDetailBean, "appointment");
		uiDialogMessage.show(getFragmentManager(), "dialog");
	}

	/**
	 * Called after each successful add, edit or delete. It asks LocalNotificationManagement to
	 * fetch the notification data again.
	 */
	private void getLocalNotificationTask() {
		LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
		localNotificationManagement.fetchLocalNotificationTask();
	}

}
