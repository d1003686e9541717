/*
 * Collects a to-do's title, notes, due date and time, caregiver, children, up to two alerts, a
 * repeat rule and an end-repeat date, validates them, and creates, edits or deletes the to-do on
 * the server. onCreate reads the edit bean and the mode flag from the arguments. onCreateDialog
 * builds the layout, wires every control, fills the fields in edit mode and starts two GET
 * requests. Each request passes a request code to HttpTaskExecutor, and httpResponse branches on
 * that code; the child-list reply starts the caregiver fetch. Date and time are picked through the
 * static DatePickerFragment and then TimePickerFragment, which talk to the dialog only through
 * static fields and the static text views.
 */
package com.miriro.whtk.customviews;

import android.annotation.SuppressLint;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.KidsIncomingRowsAdapter;
import com.miriro.whtk.adapter.RepeatItemsAdapter;
import com.miriro.whtk.adapter.WeekListAdapter;
import com.miriro.whtk.beans.CareTakerBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.RepeatItemBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customfonts.NunitoRegularEditBox;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.fragment.TodoUncompletedFragment;
import com.miriro.whtk.interfaces.ApptListInterface;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.FetchCareGiverParser;
import com.miriro.whtk.parser.FetchChildParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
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
 * Implements HTTPResponseUpdator so that the reply to every request it starts comes back to
 * httpResponse with the request code that was passed in.
 */
public class AddToDo_Dialog extends DialogFragment implements OnItemClickListener, HTTPResponseUpdator {

	/**
	 * Static so that the static picker fragments can read them. initializeCalendarToSetDateTime
	 * seeds them from the text on screen before a picker opens, and the picker callbacks overwrite
	 * them with the chosen values.
	 */
	private static int yearGlobal;
	private static int monthGlobal;
	private static int dayGlobal;

	private static LinearLayout alert_linearLayout;

	private static LinearLayout secondAlert_linearLayout;

	private static LinearLayout repeat_linearLayout;
	/**
	 * Date part formatted by DatePickerFragment.onDateSet. TimePickerFragment.updateDateTime joins
	 * it to time with a space to build the text shown in the field.
	 */
	private static String monthName;
	private static int hourGlobal;
	private static int minuteGlobal;
	/**
	 * Time part formatted with R.string.timeFormate in TimePickerFragment.onTimeSet.
	 */
	private static String time;
	/**
	 * Set to the host activity in onCreate, and static so that the static
	 * initializeCalendarToSetDateTime can pass it to WHTKUtility.
	 */
	private static Context context;
	private static int hourDifference = 1;

	NunitoRegularTextView edt_due_name, alert_value, secondAlert_value, todorepeat_value;
	// Static, as the static picker fragments below write them.
	static NunitoRegularTextView endRepeat_value, tododuedate;
	private Button cancelButton, saveButton;
	private EditText edt_notes;
	EditText edt_todo_title;

	private Button handoff_btn, delete_btn;
	/**
	 * The argument "isFromEditFlow" compared case-insensitively with "Edit". A match puts the
	 * whole dialog into edit mode; any other value gives add mode.
	 */
	private String isFromEdit = "";

	ImageLoader imageLoader;
	DisplayImageOptions options;

	private Preference mPreference;
	private WHTKUtility mWHTKUtility;
	private URLFactory mUrlFactory;
	private Dialog OptionDialog, repeatDialog;
	TextView dialog_title;

	TodoDetailBean toDoDetailBean;
	TODODetailsInterface todoDetailsInterface;
	private LinearLayout mLinearChild;
	ApptListInterface apptListInterface;
	
	private static LinearLayout endRepeat_linearLayout;
	View endRepeat_block_divider3;

	/**
	 * Row indexes chosen in alert_string_array, kept as text. An empty secondary value means only
	 * the primary alert is sent.
	 */
	String primary_alert_index = "";
	String secondary_alert_index = "";

	/**
	 * One flag per weekday, indices 0 to 6. They are set in edit mode from the stored repeat code
	 * minus 6 and by the repeat dialog's Save, and they keep those days checked when the repeat
	 * list is rebuilt.
	 */
	int[] previouslySelectedWeekIndex = new int[] { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Set by the watchers and by every picker or child tap in edit mode, even when the value ends
	 * up the same. Save in edit mode refuses with a toast while it is false. Nothing resets it to
	 * false.
	 */
	private boolean isDataChangedForEditTODO = false;
	/**
	 * Index of the chosen repeat option. Index 2 is the weekday mode, whose days come from the
	 * week list.
	 */
	int repeatitemSelectedIndex = 0;
	/**
	 * Set to true right before a date picker is shown and cleared on the first onDateSet. A second
	 * onDateSet from the same picker therefore does not open a second time picker.
	 */
	private static boolean dateSetterCalled = true;
	/**
	 * Caregiver row preselected in the caregiver picker. getCareGiverIndexFrom sets it to the
	 * logged-in user's row, and Done resets it to 0.
	 */
	private int indexList = 0;

	ArrayList<RepeatItemBean> repeatItemBeanList = new ArrayList<RepeatItemBean>();
	ArrayList<RepeatItemBean> weekItemBeanList = new ArrayList<RepeatItemBean>();
	/**
	 * Full weekday name ("EEEE") of the due date. setupRepeatListUI turns it into a week-list
	 * index so that this day is checked in the weekday list.
	 */
	static String selectedWeekDay;
	int selectedIndex = 0;
	/**
	 * Request codes passed to HttpTaskExecutor. Each one comes back as requestCode in httpResponse
	 * and picks the branch that parses that reply.
	 */
	final private int HTTP_REQ_FETCHCHILDLIST = 1;
	final private int HTTP_REQ_FETCH_CAREGIVERLIST = 2;
	final private int HTTP_REQ_ADD_TODO = 3;
	final private int HTTP_REQ_EDIT_TODO = 4;
	final private int HTTP_REQ_DELETE_TODO = 5;
	final private int HTTP_REQ_FETCH_VERIFICATION_STATUS = 6;
	final private int HTTP_REQ_RESEND_EMAIL = 7;
	private PostRequestParam mPostRequestParam = null;
	ArrayList<CareTakerBean> careTakerBeanList;
	ArrayList<ChildDetailBean> childDetailList;
	KidsIncomingRowsAdapter kidsRowAdpater;
	ChildDetailBean singleChildModel;
	String strDueTime;
	String strNotes;
	/**
	 * The str* request values. isValidDataForAddAppointment fills most of them and the add and
	 * edit builders read them. The caregiver ID also comes from the picker, the caregiver reply or
	 * the edit bean.
	 */
	String strAlertIndex = "0";
	String strRepeatIndex = "0";
	String strChildID;
	String strCareGiverID;
	String strTitle;
	private String strLoggedInUserId;
	String is_main = "";
	String strEndRepeatDateSend = "";
	/**
	 * Scope flag for an edit of a repeating to-do: "y" after the first option in
	 * showCurrentOrFutureDialog, "n" after the other. The delete flow uses only_current in the
	 * same way.
	 */
	String strOnlyCurrent = "n";
	String only_current = "";
	/**
	 * ID sent in edit and delete requests. It stays "0" in add mode; edit mode copies it from the
	 * bean.
	 */
	String iTODOid = "0";

	public static AddToDo_Dialog newInstance() {

		return new AddToDo_Dialog();
	}

	private Fragment mCurrentFragment;

	public void setFragment(Fragment fragment) {
		mCurrentFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in the static field so that the static date helper and later dialogs can use the
		// activity as their context.
		context = getActivity();
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(context);
		mUrlFactory = new URLFactory();

		if (getActivity() instanceof AddToDoEditDeleteActivity) {
			todoDetailsInterface = (TODODetailsInterface) getActivity();
		}

		try {
			Bundle mArgs = getArguments();
			if (mArgs != null) {
				toDoDetailBean = (TodoDetailBean) mArgs.getSerializable("todoDetailBean");
				isFromEdit = mArgs.getString("isFromEditFlow");
			}
		} catch (Exception e) {
		}

		imageLoader = ImageLoader.getInstance();
		// Child pictures are cached in memory and on disc, and the image view is cleared before
		// each load so that a recycled view never shows an old picture.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The MaterialDialog builder, given a custom view.
		Builder builder = new Builder(context);
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(context);
		@SuppressLint("InflateParams")
		View dialogLayout = inflater.inflate(R.layout.dialog_add_to_do, null);

		dialog_title = (TextView) dialogLayout.findViewById(R.id.txt_header);
		handoff_btn = (Button) dialogLayout.findViewById(R.id.handoff_btn);
		delete_btn = (Button) dialogLayout.findViewById(R.id.delete_btn);
		// Add mode gets the new-to-do title and no handoff or delete buttons; edit mode shows both
		// buttons.
		if (!isFromEdit.equalsIgnoreCase("Edit")) {
			dialog_title.setText(getResources().getString(R.string.new_todo_txt));
			handoff_btn.setVisibility(View.GONE);
			delete_btn.setVisibility(View.GONE);
		} else {
			dialog_title.setText(getResources().getString(R.string.edit_todo_txt));
			handoff_btn.setVisibility(View.VISIBLE);
			delete_btn.setVisibility(View.VISIBLE);
		}
		builder.customView(dialogLayout, false);
		// Not cancelable, so a touch outside or Back does not close the form; only Cancel, a reply
		// or a delete closes it.
		builder.cancelable(false);

		edt_todo_title = (NunitoRegularEditBox) dialogLayout.findViewById(R.id.edt_todo_title);
		edt_notes = (EditText) dialogLayout.findViewById(R.id.edt_notes);
		edt_due_name = (NunitoRegularTextView) dialogLayout.findViewById(R.id.edt_due_name);
		tododuedate = (NunitoRegularTextView) dialogLayout.findViewById(R.id.todoedt_due_date);
		mLinearChild = (LinearLayout) dialogLayout.findViewById(R.id.linearChild);
		alert_value = (NunitoRegularTextView) dialogLayout.findViewById(R.id.alert_value);
		secondAlert_value = (NunitoRegularTextView) dialogLayout.findViewById(R.id.secondAlert_value);
		alert_linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.alert_linearLayout);
		secondAlert_linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.secondAlert_linearLayout);
		todorepeat_value = (NunitoRegularTextView) dialogLayout.findViewById(R.id.todorepeat_value);
		repeat_linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.repeat_linearLayout);

		endRepeat_linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.endRepeat_linearLayout);
		todorepeat_value = (NunitoRegularTextView) dialogLayout.findViewById(R.id.todorepeat_value);
		endRepeat_block_divider3 = dialogLayout.findViewById(R.id.endRepeat_block_divider3);
		endRepeat_linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.endRepeat_linearLayout);
		endRepeat_value = (NunitoRegularTextView) dialogLayout.findViewById(R.id.endRepeat_value);

		// In edit mode this marks the form as changed whenever the notes differ, ignoring case,
		// from the stored notes. Typing the old text back does not clear the flag.
		edt_notes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(toDoDetailBean.tNotes)) {
						isDataChangedForEditTODO = true;
					}
				}
			}
		});

		// Same check for the title against the stored vTitle. When setUpUIforEditAppointment loads
		// the stored title it matches, so the flag stays unset.
		edt_todo_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(toDoDetailBean.vTitle)) {
						isDataChangedForEditTODO = true;
					}
				}
			}
		});

		edt_notes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (!s.toString().equalsIgnoreCase(toDoDetailBean.tNotes)) {
						isDataChangedForEditTODO = true;
					}
				}
			}
		});

		// Opens HandOff_Dialog on top of this one with the current to-do bean.
		handoff_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreateHandoffDialog();
			}
		});

		delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the ID and is_main from the bean first, because deleteTODOTask builds its
				// parameters from these fields and not from the bean.
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					iTODOid = toDoDetailBean.iTodoID;
					is_main = toDoDetailBean.is_main;
					deleteAddtodoDialog();
				}
			}
		});

		// Runs on every setText, including the one from setUpUIforEditAppointment and the repeat
		// dialog's Save. The end-repeat row is shown for every value except R.string.never_txt.
		todorepeat_value.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!s.toString().equalsIgnoreCase(getResources().getString(R.string.never_txt))) {
					endRepeat_linearLayout.setVisibility(View.VISIBLE);
					endRepeat_block_divider3.setVisibility(View.VISIBLE);
				} else {
					endRepeat_linearLayout.setVisibility(View.GONE);
					endRepeat_block_divider3.setVisibility(View.GONE);
				}
			}
		});

		// Choosing an end-repeat value. Row 0 writes its label straight into the field. Any other
		// row opens the date picker and then the time picker, labelled endRepeat_txt, and these
		// write the joined date and time into endRepeat_value.
		endRepeat_value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}

				MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
				builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
				builderSingle.positiveText(getResources().getString(R.string.done_capital));

				builderSingle.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				});

				builderSingle.title("Select End Date");
				builderSingle.items(R.array.endRepeatList).itemsCallbackSingleChoice(0,

						new MaterialDialog.ListCallbackSingleChoice() {

							@Override
							public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

								String strName = (String) text;
								if (which == 0) {
									endRepeat_value.setText(strName);
								} else {
									// The globals are seeded from the current end-repeat text
									// before the picker is created, because
									// DatePickerFragment.onCreateDialog reads them as its initial
									// date.
									initializeCalendarToSetDateTime(endRepeat_value.getText().toString());
									dateSetterCalled = true;
									DialogFragment newFragment = new DatePickerFragment(getResources().getString(
											R.string.endRepeat_txt));
									newFragment.show(getFragmentManager(), "datePicker");
								}
								// Returning true lets the list accept the tapped row.
								return true;
							}
						});
				builderSingle.show();
			}
		});

		// The caregiver list stays null until the caregiver reply arrives. Until then the picker
		// builds nothing visible, but the changed flag is still set in edit mode.
		edt_due_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertCareGiverNamePicker(careTakerBeanList);
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}
			}
		});

		repeat_linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}
				// A new repeat dialog is built on each tap, so the lists are rebuilt from the
				// saved selection every time.
				repeatEventHandler().show();
			}
		});

		alert_linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}
				alertTimePicker(getResources().getString(R.string.primaryAlertBox));
			}
		});
		// The second alert can only be picked once the first alert shows something other than
		// R.string.none.
		secondAlert_linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}
				if (!alert_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.none))) {
					alertTimePicker(getResources().getString(R.string.secondaryAlertBox));
				}
			}
		});

		tododuedate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSetterCalled = true;
				initializeCalendarToSetDateTime(tododuedate.getText().toString());

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					isDataChangedForEditTODO = true;
				}

				DialogFragment newFragment = new DatePickerFragment(getResources().getString(R.string.duename));
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		// Puts the current date and time into the due field and sets today's weekday. In edit mode
		// setUpUIforEditAppointment overwrites both right after.
		setCurrentDateTime();

		cancelButton = (Button) dialogLayout.findViewById(R.id.cancelButton);
		saveButton = (Button) dialogLayout.findViewById(R.id.saveButton);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OptionDialog.dismiss();
			}
		});

		// Edit mode validates first, then needs a change, then asks for the scope when the to-do
		// repeats. Add mode only validates. Validation must run right before the request because
		// it fills the str* fields and changes strDueTime to server format.
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isFromEdit.equalsIgnoreCase("Edit")) {
					if (isValidDataForAddAppointment()) {
						if (isDataChangedForEditTODO) {

							if (!todorepeat_value.getText().toString()
									.equalsIgnoreCase(getResources().getString(R.string.never_txt))) {
								showCurrentOrFutureDialog();
							} else {
								editAppointmentTask();
							}
						} else {
							Toast.makeText(context, "Edit data first", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (isValidDataForAddAppointment()) {
						addTODOtask();
					}
				}
			}
		});

		// Runs after the watchers are attached, so loading the stored values sets the end-repeat
		// row's visibility through the repeat watcher.
		if (isFromEdit.equalsIgnoreCase("Edit")) {
			setUpUIforEditAppointment(toDoDetailBean);
		}

		// With no connection, neither list is fetched. The child and caregiver lists stay null,
		// and the child check in validation then fails.
		if (!mWHTKUtility.haveNetworkConnection(context)) {
			mWHTKUtility.internetConnectionPopup(context);
		} else {
			// The child-list reply starts the caregiver fetch, so the caregiver list arrives only
			// after the child list.
			FetchMailVerificationStatusTask();
			FetchChildListTask();
		}

		// Kept in a field so that Cancel and a successful delete can dismiss it.
		OptionDialog = builder.build();

		return OptionDialog;
	}

	/**
	 * Asks whether an edit of a repeating to-do applies to one occurrence or to the rest. The
	 * first row sets strOnlyCurrent to "y" and any other row to "n". Each choice then sends the
	 * edit if a connection exists, or shows the no-connection popup.
	 */
	private void showCurrentOrFutureDialog() {
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
		builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));

		builderSingle.title("Select Option");
		builderSingle.items(R.array.currentOrFutureoptions).itemsCallbackSingleChoice(0,

		new MaterialDialog.ListCallbackSingleChoice() {

			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

				String s = (String) text;
				if (which == 0) {
					strOnlyCurrent = "y";
					if (!mWHTKUtility.haveNetworkConnection(context)) {
						mWHTKUtility.internetConnectionPopup(context);
					} else {
						editAppointmentTask();
					}
				} else {
					strOnlyCurrent = "n";
					if (!mWHTKUtility.haveNetworkConnection(context)) {
						mWHTKUtility.internetConnectionPopup(context);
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
	 * Delete confirmation. A repeating to-do (vAlertRepeat not "0") offers two rows: the first
	 * sends only_current "y" and the second "n". A non-repeating one just uses the positive button
	 * with "y". The neutral button closes without deleting.
	 */
	private void deleteAddtodoDialog() {
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

		builderSingle.title("Delete for real?");

		builderSingle.content("Are you absolutely sure you want to delete this todo?");

		if (!toDoDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
			builderSingle.items(R.array.deleteAddtodooptions);
			final MaterialDialog.ListCallbackSingleChoice deleteChoice = new MaterialDialog.ListCallbackSingleChoice() {

				@Override
				public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

					if (which == 0) {
						only_current = "y";

						dialog.dismiss();
						if (!mWHTKUtility.haveNetworkConnection(context)) {
							mWHTKUtility.internetConnectionPopup(context);
						} else {
							deleteTODOTask();
							dialog.dismiss();
						}
					}
					if (which == 1) {
						only_current = "n";
						if (!mWHTKUtility.haveNetworkConnection(context)) {
							mWHTKUtility.internetConnectionPopup(context);
						} else {
							deleteTODOTask();
							dialog.dismiss();
						}
						dialog.dismiss();
					}

					return true;
				}
			};
			// The button deletes as the preselected choice says, as a pick does.
			builderSingle.alwaysCallSingleChoiceCallback().itemsCallbackSingleChoice(0, deleteChoice).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					// Passes the list's current index, so a press without any tap uses preselected
					// row 0. The null view and text are never read by deleteChoice.
					deleteChoice.onSelection(dialog, null, dialog.getSelectedIndex(), null);
				}
			});
		} else {
			builderSingle.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);

					only_current = "y";

					dialog.dismiss();
					if (!mWHTKUtility.haveNetworkConnection(context)) {
						mWHTKUtility.internetConnectionPopup(context);
					} else {
						deleteTODOTask();
						dialog.dismiss();
					}

				}
			});
		}

		builderSingle.titleColorRes(R.color.dialog_pink);
		builderSingle.positiveColorRes(R.color.dialog_pink);
		builderSingle.neutralColorRes(R.color.text_grey);

		builderSingle.contentColorRes(R.color.black);
		builderSingle.positiveText("YES, FOR REALLY REAL");
		builderSingle.neutralText("NOPE");

		builderSingle.show();

	}

	/**
	 * @Description This method is used to Delete TODO task
	 */

	private void deleteTODOTask() {
		// Every request here sends the same headers, built from the API key, access token and user
		// ID in preferences. This one posts the ID, only_current and is_main, and its reply lands
		// in the HTTP_REQ_DELETE_TODO branch.
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		List<NameValuePair> params = mPostRequestParam.getDeleteTODOParam(iTODOid, only_current,is_main);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_DELETE_TODO,
				HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getDeleteTODOURL());
	}

	/**
	 * @Description This method is used to Edit TODO task
	 */

	private void editAppointmentTask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		// Sends what isValidDataForAddAppointment just produced, together with iTODOid, is_main
		// and the caregiver ID that setUpUIforEditAppointment or the pickers stored.
		List<NameValuePair> params = mPostRequestParam.getEditTODOParam(strTitle, strDueTime, strCareGiverID,
				strAlertIndex, strRepeatIndex, strChildID, iTODOid, strOnlyCurrent, strEndRepeatDateSend,  is_main,strNotes);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_EDIT_TODO, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getEDITTodoURL());
	}

	/**
	 * @Description This method is used to add TODO task
	 */

	private void addTODOtask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		// Same values as the edit request but without ID, scope or is_main; the reply lands in
		// HTTP_REQ_ADD_TODO.
		List<NameValuePair> params = mPostRequestParam.getAddTODOParam(strTitle, strDueTime, strCareGiverID,
				strAlertIndex, strRepeatIndex, strChildID, strNotes,strEndRepeatDateSend);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_ADD_TODO, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getADDTodoURL());
	}

	/**
	 * @Description This method is used to get Mail verification status task
	 */

	private void FetchMailVerificationStatusTask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		// GET with no body. The reply decides in httpResponse whether the resend-mail prompt
		// appears.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader,
				HTTP_REQ_FETCH_VERIFICATION_STATUS, HttpTaskExecutor.GET);
		httpTaskExecutor.execute(mUrlFactory.getMailVerificationStatusURL());
	}

	/**
	 * @Description This method is used to Get Fetch children task
	 */

	private void FetchChildListTask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		// Child list GET; its reply fills the child row and then starts fetchCareTakerTask.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader,
				HTTP_REQ_FETCHCHILDLIST, HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(mUrlFactory.getFetchChildListURL());
	}

	/**
	 * @Description This method is used to fetch the Care Takerlist .
	 */

	private void fetchCareTakerTask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader,
				HTTP_REQ_FETCH_CAREGIVERLIST, HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(mUrlFactory.getCareTakerListURL());
	}

	/**
	 * @Description This method is used to resend the verification mail .
	 */
	private void VerifyMailTask() {
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String userID = mPreference.getStringValue(getString(R.string.pref_userId));
		Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(
				mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
		// Resend of the verification mail; the reply's DATA text is shown as a toast.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_REQ_RESEND_EMAIL, HttpTaskExecutor.GET);
		httpTaskExecutor.execute(mUrlFactory.geVerifyEmailTaskURL());
	}

	/**
	 * @Description This method is used to setup values to UI of TODO details.
	 * @param toDoDetailBean
	 */
	private void setUpUIforEditAppointment(TodoDetailBean toDoDetailBean) {

		/** Set End repeat **/
		if (toDoDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
			// A repeat of "0" means no repeat, so the end-repeat row is hidden.
			endRepeat_linearLayout.setVisibility(View.GONE);
			endRepeat_block_divider3.setVisibility(View.GONE);
		} else {

			// This all-zero timestamp from the server is shown as R.string.never_txt; any other
			// value is reformatted for display.
			if (toDoDetailBean.repeat_end.equalsIgnoreCase("0000-00-00 00:00:00")) {
				endRepeat_value.setText(getResources().getString(R.string.never_txt));
			} else {
				endRepeat_value.setText(WHTKUtility.getEndRepeatTimeFormat(toDoDetailBean.repeat_end));
			}
			endRepeat_linearLayout.setVisibility(View.VISIBLE);
			endRepeat_block_divider3.setVisibility(View.VISIBLE);
		}

		/** set todo title **/
		edt_todo_title.setText(toDoDetailBean.vTitle);

		/** set todo due name **/
		edt_due_name.setText(toDoDetailBean.vUserName);

		/** set notes **/
		edt_notes.setText(toDoDetailBean.tNotes);

		/** set  Apointment date & time**/

		String due_date = WHTKUtility.getAppointDateFormat(toDoDetailBean.dtTask);
		// The formatted due date is parsed back into a Calendar to get its weekday name, which
		// later preselects that day in the week list.
		tododuedate.setText(due_date);
		Calendar calendar = WHTKUtility.setTextToCalendar(due_date, context);
		selectedWeekDay = new SimpleDateFormat("EEEE").format(calendar.getTime());

		/** repeat item **/
		int i;

		// Fresh unchecked lists built from the resources, so only the stored repeat is checked
		// below.
		String[] repeatItemarray = getResources().getStringArray(R.array.repeatItemArray);
		String[] weekItemarray = getResources().getStringArray(R.array.weekItemArray);

		repeatItemBeanList = new ArrayList<RepeatItemBean>();
		weekItemBeanList = new ArrayList<RepeatItemBean>();

		for (i = 0; i < repeatItemarray.length; i++) {
			RepeatItemBean repeatItemBean = new RepeatItemBean();
			repeatItemBean.label = repeatItemarray[i];
			repeatItemBean.isChecked = false;
			repeatItemBeanList.add(repeatItemBean);
		}

		for (i = 0; i < weekItemarray.length; i++) {
			RepeatItemBean repeatItemBean = new RepeatItemBean();
			repeatItemBean.label = weekItemarray[i];
			repeatItemBean.isChecked = false;
			weekItemBeanList.add(repeatItemBean);
		}

		// Several weekday codes separated by commas. Each code minus 6 is a week-list index, for
		// example "6,8" checks indexes 0 and 2. Repeat option 2 is then selected.
		if (toDoDetailBean.vAlertRepeat.contains(",")) {

			String[] weekList = toDoDetailBean.vAlertRepeat.split(",");

			for (i = 0; i < weekList.length; i++) {
				int weekitem = Integer.parseInt(weekList[i]);
				weekitem = weekitem - 6;

				previouslySelectedWeekIndex[weekitem] = 1;
				weekItemBeanList.get(weekitem).isChecked = true;

			}

			repeatitemSelectedIndex = 2;
			repeatItemBeanList.get(2).isChecked = true;
			todorepeat_value.setText(repeatItemarray[2]);

		} else {

			// A single code of 6 or more is one weekday, for example "9" checks index 3 and
			// selects option 2. A smaller code is the repeat option itself, for example "1"
			// selects option 1.
			int repeatindex = Integer.parseInt(toDoDetailBean.vAlertRepeat.toString());

			if (repeatindex >= 6) {
				// Values from 6 upwards are weekdays
				repeatindex = repeatindex - 6;

				previouslySelectedWeekIndex[repeatindex] = 1;
				weekItemBeanList.get(repeatindex).isChecked = true;

				repeatitemSelectedIndex = 2;
				repeatItemBeanList.get(2).isChecked = true;
				todorepeat_value.setText(repeatItemarray[2]);
			} else {
				repeatitemSelectedIndex = repeatindex;
				repeatItemBeanList.get(repeatindex).isChecked = true;
				todorepeat_value.setText(repeatItemarray[repeatindex]);
			}
		}

		/** Set Care giver ID **/
		strCareGiverID = toDoDetailBean.iUserID;

		/** Set Is main value **/
		is_main = toDoDetailBean.is_main;

		/** Set todo ID **/
		iTODOid = toDoDetailBean.iTodoID;

		/** Set Alert **/

		int primary_alert_index = 0, secondary_alert_index = 0;
		// vAlertBefore is "p" or "p,s". For example "3,5" gives primary 3 and secondary 5, ""
		// becomes "0" and "4" gives primary 4. Any parse or index failure is printed and the
		// remaining fields keep their defaults.
		try {
			if (toDoDetailBean.vAlertBefore.contains(",")) {

				String[] AlertArray = toDoDetailBean.vAlertBefore.split(",");

				primary_alert_index = Integer.parseInt(AlertArray[0]);
				secondary_alert_index = Integer.parseInt(AlertArray[1]);

				this.primary_alert_index = AlertArray[0];
				this.secondary_alert_index = AlertArray[1];

			} else if (toDoDetailBean.vAlertBefore.equalsIgnoreCase("")) {

				this.primary_alert_index = "0";
				primary_alert_index = 0;

			} else {
				primary_alert_index = Integer.parseInt(toDoDetailBean.vAlertBefore);
				this.primary_alert_index = toDoDetailBean.vAlertBefore;
			}

			// A stored "0" shows R.string.none; other values show the labels at those indexes in
			// alert_string_array.
			if (toDoDetailBean.vAlertBefore.equalsIgnoreCase("0")) {
				alert_value.setText(getResources().getString(R.string.none));
			} else {

				String[] some_array = getResources().getStringArray(R.array.alert_string_array);

				if (secondary_alert_index == 0 && primary_alert_index != 0) {
					alert_value.setText(some_array[primary_alert_index]);
				} else if (secondary_alert_index != 0 && secondary_alert_index != 0) {
					alert_value.setText(some_array[primary_alert_index]);
					secondAlert_value.setText(some_array[secondary_alert_index]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isValidDataForAddAppointment() {

		// get reqd data
		strTitle = edt_todo_title.getText().toString();
		strDueTime = tododuedate.getText().toString();
		strNotes = edt_notes.getText().toString();

		// Builds the alert value: with primary "2" and secondary "4" this gives "2,4", and with no
		// alerts chosen it gives "0".
		if (secondary_alert_index.equalsIgnoreCase("")) {
			strAlertIndex = this.primary_alert_index;
		} else {
			strAlertIndex = this.primary_alert_index + "," + this.secondary_alert_index;
		}

		if (strAlertIndex.equalsIgnoreCase("")) {
			strAlertIndex = "0";
		}

		// Reset on each call so that values from an earlier failed save are not sent.
		strRepeatIndex = "0";
		strEndRepeatDateSend = "";
		strChildID = "";

		// Joins the IDs of the selected children with commas in list order. For example, selected
		// children with IDs 11 and 13 give "11,13"; none selected gives "".
		if (childDetailList != null) {
			for (int i = 0; i < childDetailList.size(); i++) {
				if (childDetailList.get(i).isSelected) {
					if (strChildID.equalsIgnoreCase("")) {
						strChildID = childDetailList.get(i).strChildID;
					} else {
						strChildID = strChildID + "," + childDetailList.get(i).strChildID;
					}
				}
			}
		}

		if (repeatItemBeanList != null && weekItemBeanList != null) {
			int i;
			// The last checked repeat row wins. For option 2 the value is replaced by weekday
			// codes (index plus 6): indexes 0 and 3 give "6,9", the reverse of the minus 6 in
			// setUpUIforEditAppointment.
			for (i = 0; i < repeatItemBeanList.size(); i++) {
				if (repeatItemBeanList.get(i).isChecked) {
					strRepeatIndex = String.valueOf(i);
				}
			}

			if (strRepeatIndex.equalsIgnoreCase("2")) {
				strRepeatIndex = "";
				for (i = 0; i < weekItemBeanList.size(); i++) {
					if (weekItemBeanList.get(i).isChecked) {
						if (strRepeatIndex.equalsIgnoreCase("")) {
							strRepeatIndex = String.valueOf(i + 6);
						} else {
							strRepeatIndex = strRepeatIndex + "," + String.valueOf(i + 6);
						}
					}
				}
			}

		}

		// The end-repeat date is only converted when a repeat is set; otherwise it stays "" from
		// the reset above.
		if (!todorepeat_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.never_txt))) {
			strEndRepeatDateSend = WHTKUtility.getEndRepeatForServer(endRepeat_value.getText().toString());
		}

		/* Check for empty fields */
		if (TextUtils.isEmpty(strTitle) && TextUtils.isEmpty(strNotes) && TextUtils.isEmpty(strDueTime)
				&& TextUtils.isEmpty(strCareGiverID) && TextUtils.isEmpty(strChildID)) {

			Toast.makeText(context, "Please fill all fields.", Toast.LENGTH_SHORT).show();
			return false;

		} else if (TextUtils.isEmpty(strChildID)) {

			Toast.makeText(context, "There is no child selected.", Toast.LENGTH_SHORT).show();
			return false;

		} else if (TextUtils.isEmpty(strTitle)) {

			Toast.makeText(context, "Please enter todo title.", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strDueTime)) {

			Toast.makeText(context, "Start date should not be blank.", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(strCareGiverID)) {

			Toast.makeText(context, "You have not selected a caregiver.", Toast.LENGTH_SHORT).show();
			return false;

		} else {

			// Formatting the current time and parsing it back trims it to the format's precision,
			// so a due time in the current minute counts as equal and is rejected like a past one.
			// A parse failure is printed and the check is skipped.
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						getResources().getString(R.string.dateTimeFormate_droff_pickup));
				Date date1 = formatter.parse(strDueTime);

				Calendar c = Calendar.getInstance();
				String currentDate = formatter.format(c.getTime());
				Date date2 = formatter.parse(currentDate);

				if (date1.compareTo(date2) == 0) {
					Toast.makeText(context, "The start date must be future from current date/time.", Toast.LENGTH_SHORT)
							.show();
					return false;

				} else if (date1.compareTo(date2) < 0) {
					Toast.makeText(context, " The start date must be future from current date/time.", Toast.LENGTH_SHORT)
							.show();
					return false;
				}

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// The due time must be strictly before the end-repeat time. With no repeat,
			// strEndRepeatDateSend is "", so parsing it throws ParseException and the check is
			// skipped.
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						getResources().getString(R.string.dateTimeFormate_droff_pickup));
				SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = formatter.parse(strDueTime);
				Date date2 = serverFormatter.parse(strEndRepeatDateSend);

				if (date1.compareTo(date2) == 0) {
					Toast.makeText(context, "The repeat time must be after the Due time.", Toast.LENGTH_SHORT).show();
					return false;

				} else if (date1.compareTo(date2) > 0) {
					Toast.makeText(context, "The repeat time must be after the Due time.", Toast.LENGTH_SHORT).show();
					return false;
				}

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Must come after both checks, which parse the display format. From here strDueTime
			// holds the server format.
			strDueTime = WHTKUtility.getAppointmentDateForServer(strDueTime);

			if (isFromEdit.equalsIgnoreCase("Edit")) {

			}

			return true;
		}

	}

	/**
	 * Lists the names from careGiverArray followed by the fetched caregivers' names, preselecting
	 * indexList. A pick stores that caregiver's ID and name. The dialog is shown only when the
	 * fetched list is non-empty.
	 */
	private void alertCareGiverNamePicker(final ArrayList<CareTakerBean> careTakerBeanList) {

		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

		builderSingle.title("Select Care Giver");

		String[] array = getResources().getStringArray(R.array.careGiverArray);

		List<String> list = new ArrayList<String>();
		list = Arrays.asList(array);
		ArrayList<String> careGiverNames = new ArrayList<String>(list);

		if (careTakerBeanList != null && careTakerBeanList.size() > 0) {

			for (int i = 0; i < careTakerBeanList.size(); i++) {
				careGiverNames.add(careTakerBeanList.get(i).strName);
			}
		}
		String[] stockArr = new String[list.size()];
		// toArray returns a new, larger array when the given one is too short, so every name is
		// kept.
		stockArr = careGiverNames.toArray(stockArr);

		builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));

		builderSingle.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				// Resets the preselection to row 0 for the next opening.
				indexList = 0;
			}
		});

		builderSingle.items(stockArr).itemsCallbackSingleChoice(indexList,

		new MaterialDialog.ListCallbackSingleChoice() {

			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				strCareGiverID = careTakerBeanList.get(which).strUserID;
				edt_due_name.setText(careTakerBeanList.get(which).strName);
				return true;
			}
		});
		if (careTakerBeanList != null && careTakerBeanList.size() > 0) {
			builderSingle.show();
		}
	}

	/**
	 * Fills the due field with the current date and time in R.string.dateTimeFormate and sets
	 * selectedWeekDay to today, which the weekly repeat list preselects.
	 */
	private void setCurrentDateTime() {

		SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormate));
		String currentDateTime = sdf.format(new Date());
		tododuedate.setText(currentDateTime);

		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		selectedWeekDay = new SimpleDateFormat("EEEE").format(cal.getTime());

		SimpleDateFormat tmpDateFormat = new SimpleDateFormat(getResources().getString(R.string.dateTimeFormate));
		String defaultPickUpDate = tmpDateFormat.format(cal.getTime());
		tododuedate.setText(defaultPickUpDate);
	}

	@Override
	public void httpResponse(String response, int requestCode) {
		// Replies that arrive after the fragment is detached are dropped, since the branches need
		// resources and the activity.
		if (isAdded()) {
			switch (requestCode) {

			case HTTP_REQ_FETCHCHILDLIST:
				// The parser's first element carries the success flag. With 0 the child row is not
				// built, but caregivers are still fetched.
				singleChildModel = new ChildDetailBean();
				childDetailList = new ArrayList<ChildDetailBean>();
				FetchChildParser fetchChildParser = new FetchChildParser();
				childDetailList = fetchChildParser.parseChildListWithoutSlots(response);
				singleChildModel = childDetailList.get(0);
				if (singleChildModel.success == 0) {
					fetchCareTakerTask();
				} else {
					// In edit mode the children named in the stored vChildID (one ID or several
					// joined by commas) are marked selected before the row is drawn.
					if (isFromEdit.equalsIgnoreCase("Edit")) {
						String childIDs = toDoDetailBean.vChildID;
						if (childIDs.contains(",")) {
							String[] childArray = childIDs.split(",");
							for (int count = 0; count < childDetailList.size(); count++) {
								for (int j = 0; j < childArray.length; j++) {
									if (childDetailList.get(count).strChildID.equalsIgnoreCase(childArray[j])) {
										childDetailList.get(count).isSelected = true;
									}
								}
							}
						} else {
							for (int count = 0; count < childDetailList.size(); count++) {
								if (childDetailList.get(count).strChildID.equalsIgnoreCase(childIDs)) {
									childDetailList.get(count).isSelected = true;
								}

							}
						}

					}
					setChildList();
					// The caregiver fetch starts only after this reply, which fixes the order of
					// the two replies.
					fetchCareTakerTask();
				}

				break;
			case HTTP_REQ_FETCH_CAREGIVERLIST:
				careTakerBeanList = new ArrayList<CareTakerBean>();
				FetchCareGiverParser fetchCareGiverParser = new FetchCareGiverParser();
				careTakerBeanList = fetchCareGiverParser.parseCareTaker(response);
				// Edit mode keeps the stored caregiver. Add mode defaults to the row matching the
				// logged-in user, or row 0 when none matches.
				if (careTakerBeanList != null) {

					if (isFromEdit.equalsIgnoreCase("Edit")) {
						edt_due_name.setText(toDoDetailBean.vUserName);
						strCareGiverID = toDoDetailBean.iUserID;
					} else {
						int index = getCareGiverIndexFrom(careTakerBeanList);
						edt_due_name.setText(careTakerBeanList.get(index).strName);
						strCareGiverID = careTakerBeanList.get(index).strUserID;
					}
				}

				break;
			case HTTP_REQ_ADD_TODO:

				AddChildParser addChildParser = new AddChildParser();
				SignUpBean signupBean = new SignUpBean();
				signupBean = addChildParser.parseChildResponse(response);

				// On success the form closes, the calling fragment reloads its list and local
				// notifications are rebuilt. A failure also closes the form, with no message.
				if (signupBean.success == 1) {
					dismiss();

					if (mCurrentFragment != null) {
						if (mCurrentFragment instanceof TodoUncompletedFragment) {
							((TodoUncompletedFragment) mCurrentFragment).updateTodoList();
						} else if (mCurrentFragment instanceof HomeFragment) {
							((HomeFragment) mCurrentFragment).getHandOffListTask();
						}
					}

					getLocalNotificationTask();

				} else {
					dismiss();
				}

				break;

			case HTTP_REQ_EDIT_TODO:

				AddChildParser editChildParser = new AddChildParser();
				signupBean = new SignUpBean();
				signupBean = editChildParser.parseChildResponse(response);

				if (signupBean.success == 1) {
					dismiss();

					if (todoDetailsInterface != null) {
						todoDetailsInterface.refresh();
					}
					getLocalNotificationTask();
				} else {
					WHTKUtility.AlertBox(signupBean.message, context);
				}

				break;

			case HTTP_REQ_DELETE_TODO:

				AddChildParser deleteAppointment = new AddChildParser();
				signupBean = new SignUpBean();
				signupBean = deleteAppointment.parseChildResponse(response);

				// A successful delete closes the form and also finishes the host activity. A
				// failure shows the server message.
				if (signupBean.success == 1) {
					
					OptionDialog.dismiss();
					getActivity().finish();

					getLocalNotificationTask();
				} else {
					Toast.makeText(context, signupBean.message, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case HTTP_REQ_FETCH_VERIFICATION_STATUS:
				String SUCCESS = "";
				String eSTATUS = "";
				JSONObject obj;

				// A reply that is not JSON, or lacks a key, leaves the values "", so the resend
				// prompt is not shown.
				try {
					obj = new JSONObject(response.toString());
					SUCCESS = obj.getString("SUCCESS");
					eSTATUS = obj.getString("eStatus");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (SUCCESS.equalsIgnoreCase("1")) {
					if (eSTATUS.equalsIgnoreCase("Inactive")) {
						ShowDialogForVerifyMail();
					}
				}
				break;

			case HTTP_REQ_RESEND_EMAIL:

				String success = "";
				String data = "";

				// The reply's DATA text is shown whether SUCCESS is "1" or not.
				try {
					JSONObject jobj = new JSONObject(response);
					success = jobj.getString("SUCCESS");
					data = jobj.getString("DATA");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success.equalsIgnoreCase("1")) {

					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the first caregiver whose user ID matches the logged-in user ignoring case, or 0
	 * when none does. It also stores that index in indexList so the picker preselects the same
	 * row.
	 */
	private int getCareGiverIndexFrom(ArrayList<CareTakerBean> careTakerBeanList) {
		int index = 0;
		strLoggedInUserId = "";
		strLoggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));
		for (int i = 0; i < careTakerBeanList.size(); i++) {
			if (careTakerBeanList.get(i).strUserID.equalsIgnoreCase(strLoggedInUserId)) {
				index = i;
				indexList = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Offers to resend the verification mail; Resend starts VerifyMailTask and Cancel just closes.
	 */
	private void ShowDialogForVerifyMail() {
		new MaterialDialog.Builder(getActivity()).title("Email Verification").content(R.string.dialog_text)
				.positiveText("Resend").negativeText("Cancel").callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						VerifyMailTask();
					}
				}).show();
	}

	/**
	 * @Description-This method is used to set child into Linear Layout with
	 *                different row in main UI.
	 */

	private void setChildList() {

		// Cleared first, so a later child reply redraws the row instead of appending to it.
		mLinearChild.removeAllViews();

		if (childDetailList != null && childDetailList.size() != 0) {

			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			for (int i = 0; i < childDetailList.size(); i++) {

				@SuppressLint("InflateParams")
				View view = layoutInflater.inflate(R.layout.kids_appointment_todo_dialog, null);
				// Each row stacks the profile picture and a shade. A visible shade means the child
				// is not selected: tapping the shade selects the child and hides the shade, and
				// tapping the picture deselects it and shows the shade again.
				RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);

				RoundedImageView imageShade = (RoundedImageView) view.findViewById(R.id.imageview_profile_Shade);

				final ChildDetailBean model = childDetailList.get(i);

				// The views are stored in the bean so that the click handlers can reach the shade
				// through the list.
				model.childView = imgProfile;
				model.ChildShade = imageShade;

				imageLoader.displayImage(model.StrImagePath, imgProfile, options);
				imgProfile.setScaleType(ScaleType.CENTER_CROP);
				imgProfile.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
				imgProfile.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.border_width_mini));

				// The border colour is applied only when the child has a colour string.
				if (!model.strColor.equalsIgnoreCase("")) {
					imgProfile.setBorderColor(Color.parseColor(model.strColor));
				}

				imgProfile.setAlpha(50.0F);
				// The tag holds the row's index in childDetailList, which is how both click
				// handlers find their bean.
				imgProfile.setTag(i);

				imageShade.setScaleType(ScaleType.CENTER_CROP);
				imageShade.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
				imageShade.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.border_width_mini));
				imageShade.setBackgroundResource(R.drawable.transparent);
				imageShade.setTag(i);

				imageShade.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						ChildDetailBean childBean = childDetailList.get((Integer) v.getTag());
						childBean.isSelected = true;
                        childBean.ChildShade.setVisibility(View.GONE);

						childDetailList.get((Integer) v.getTag()).isSelected = true;

						if (isFromEdit.equalsIgnoreCase("Edit")) {
							isDataChangedForEditTODO = true;
						}
					}
				});

				imgProfile.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						ChildDetailBean childBean = childDetailList.get((Integer) v.getTag());
						childBean.isSelected = false;
                        childBean.ChildShade.setVisibility(View.VISIBLE);

						childDetailList.get((Integer) v.getTag()).isSelected = false;

						if (isFromEdit.equalsIgnoreCase("Edit")) {
							isDataChangedForEditTODO = true;
						}
					}
				});

				// Matches the shade to the selection restored in edit mode.
				if (model.isSelected) {
					ChildDetailBean childBean = childDetailList.get((Integer) imgProfile.getTag());
			        childBean.ChildShade.setVisibility(View.GONE);
				} else {
					ChildDetailBean childBean = childDetailList.get((Integer) imgProfile.getTag());
			        childBean.ChildShade.setVisibility(View.VISIBLE);
				}

				// A lone child is selected automatically and shown unshaded.
				if (childDetailList.size() == 1) {
					ChildDetailBean childBean = childDetailList.get((Integer) imgProfile.getTag());
			        childBean.ChildShade.setVisibility(View.GONE);

					childDetailList.get((Integer) imgProfile.getTag()).isSelected = true;
				}

				mLinearChild.addView(view);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Flips the selection of a row in kidsRowAdpater when that adapter is set, and marks the
		// form changed.
		if (kidsRowAdpater != null) {
			ChildDetailBean childBean = kidsRowAdpater.getItem(position);
			if (childBean.isSelected) {
				childBean.isSelected = false;
			} else {
				childBean.isSelected = true;
			}

			kidsRowAdpater.notifyDataSetChanged();
			isDataChangedForEditTODO = true;
		}
	}

	/**
	 * One list serves both alerts and preselects row 0 each time. A tap writes the row's label
	 * into the matching field and its index as text, for example the third row gives "2".
	 */
	@SuppressLint("SimpleDateFormat")
	private void alertTimePicker(final String alertBox) {

		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

		if (alertBox.equalsIgnoreCase(getResources().getString(R.string.primaryAlertBox))) {
			builderSingle.title(getResources().getString(R.string.alert_txt));
		} else {
			builderSingle.title(getResources().getString(R.string.secondaryAlert_txt));
		}

		builderSingle.neutralText(getResources().getString(R.string.cancel_capital));
		builderSingle.positiveText(getResources().getString(R.string.done_capital));

		builderSingle.items(R.array.alert_string_array).itemsCallbackSingleChoice(0,

		new MaterialDialog.ListCallbackSingleChoice() {

			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

				String strName = (String) text;
				if (alertBox.equalsIgnoreCase(getResources().getString(R.string.primaryAlertBox))) {
					alert_value.setText(strName);
					primary_alert_index = "" + which;

				} else {
					secondary_alert_index = "" + which;
					secondAlert_value.setText(strName);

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
	 * Parses the displayed date-time text through WHTKUtility and copies its fields into the
	 * static values that the pickers open with.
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
	 * Builds the repeat dialog. Save commits the last checked option and the weekday flags and
	 * writes the option's label, which also updates the end-repeat row through the repeat watcher.
	 * Cancel closes without committing.
	 */
	public Dialog repeatEventHandler() {

		Builder builder = new Builder(context);

		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(context);

		@SuppressLint("InflateParams")
		View dialogLayout = inflater.inflate(R.layout.dialog_appointment_repeat, null);

		Button save_btn = (Button) dialogLayout.findViewById(R.id.saveButton);
		Button cancel_btn = (Button) dialogLayout.findViewById(R.id.cancelButton);

		builder.title(getResources().getString(R.string.repeat_txt)).customView(dialogLayout, true);

		builder.titleColor(getResources().getColor(R.color.blue_text));

		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int i = 0; i < repeatItemBeanList.size(); i++) {
					if (repeatItemBeanList.get(i).isChecked) {
						repeatitemSelectedIndex = i;
					}
				}
				for (int i = 0; i < weekItemBeanList.size(); i++)
					previouslySelectedWeekIndex[i] = weekItemBeanList.get(i).isChecked ? 1 : 0;

				// Setting this text triggers the repeat watcher, which shows or hides the
				// end-repeat row.
				todorepeat_value.setText(repeatItemBeanList.get(repeatitemSelectedIndex).label);
				repeatDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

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

	@SuppressLint("InflateParams")
	private void setupRepeatListUI(View dialogLayout) {

		// Rebuilds both lists from the saved selection. The week block is shown only when option 2
		// is selected, initially or after a tap.
		final RelativeLayout frequency_block = (RelativeLayout) dialogLayout.findViewById(R.id.frequency_block);
		final RelativeLayout week_block = (RelativeLayout) dialogLayout.findViewById(R.id.week_block);
		final TextView events_occur_txt = (TextView) dialogLayout.findViewById(R.id.events_occur_txt);

		final ListView repeatListView = (ListView) dialogLayout.findViewById(R.id.repeatList);
		final ListView weekList = (ListView) dialogLayout.findViewById(R.id.weekList);

		int i;

		String[] repeatItemarray = getResources().getStringArray(R.array.repeatItemArray);
		String[] weekItemarray = getResources().getStringArray(R.array.weekItemArray);

		// The repeat list is rebuilt from repeatitemSelectedIndex every time.
		repeatItemBeanList = new ArrayList<RepeatItemBean>();

		for (i = 0; i < repeatItemarray.length; i++) {

			RepeatItemBean rptBean = new RepeatItemBean();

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

		final RepeatItemsAdapter arrayAdapter = new RepeatItemsAdapter(getActivity(), repeatItemBeanList);

		repeatListView.setAdapter(arrayAdapter);
		repeatListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Single choice: the tapped row is checked and every other row is cleared.
				for (int i = 0; i < repeatItemBeanList.size(); i++) {

					if (position == i) {
						repeatItemBeanList.get(i).isChecked = true;
					} else {
						repeatItemBeanList.get(i).isChecked = false;
					}
				}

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

		// The due date's weekday is checked, along with any days flagged in
		// previouslySelectedWeekIndex.
		weekItemBeanList = new ArrayList<RepeatItemBean>();

		int selectedDay = 0;
		String eventstxt = getResources().getString(R.string.repeat_events_will_occur);
		ArrayList<String> checkedDays = new ArrayList<String>();

		for (i = 0; i < weekItemarray.length; i++) {

			RepeatItemBean rptBean = new RepeatItemBean();
			selectedDay = WHTKUtility.getSelectedWeekdayIndex(selectedWeekDay);

			if (i == selectedDay) {
				rptBean.isChecked = true;

			} else if (previouslySelectedWeekIndex[i] != 0) {
				rptBean.isChecked = true;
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

		final WeekListAdapter weekListAdapter = new WeekListAdapter(getActivity(), weekItemBeanList);
		weekList.setAdapter(weekListAdapter);

		// Starts at the due date's weekday; later week taps move it to the last day checked.
		selectedIndex = selectedDay;

		weekList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// At least one day stays checked. With one day checked, tapping it does nothing
				// and tapping another adds it. With more than one, a tap toggles the row.
				int selectedWeekCount = 0;
				for (int i = 0; i < weekItemBeanList.size(); i++) {
					if (weekItemBeanList.get(i).isChecked == true) {
						selectedWeekCount++;
					}
				}

				for (int i = 0; i < weekItemBeanList.size(); i++) {

					if (position == i) {
						if (selectedWeekCount > 1) {

							if (weekItemBeanList.get(i).isChecked == true) {
								weekItemBeanList.get(i).isChecked = false;
								selectedWeekCount--;
							} else {
								weekItemBeanList.get(i).isChecked = true;
								selectedIndex = i;
								selectedWeekCount++;
							}

						} else {

							if (weekItemBeanList.get(i).isChecked != true) {
								weekItemBeanList.get(i).isChecked = true;
								selectedIndex = i;
								selectedWeekCount++;
							}
						}
					}
				}

				String text = getResources().getString(R.string.repeat_events_will_occur);
				String aftertext = "";
				int count = selectedWeekCount;

				// Rebuilds the summary: the first checked day plain, the last one after " and ",
				// any others after ",". For A, C and E checked, count goes 3→2 at A, 2→1 at C
				// (",C"), then E adds " and E", giving "A,C and E".
				for (int c = 0; c < weekItemBeanList.size(); c++) {

					if (count == selectedWeekCount) {

						if (weekItemBeanList.get(c).isChecked == true) {
							aftertext = weekItemBeanList.get(c).label;
							count--;
						}
					} else {

						if (count == 1) {

							if (weekItemBeanList.get(c).isChecked == true) {
								aftertext = aftertext + " and " + weekItemBeanList.get(c).label;
								count--;
							}
						} else {

							if (weekItemBeanList.get(c).isChecked == true) {
								aftertext = aftertext + "," + weekItemBeanList.get(c).label;
								count--;
							}

						}
					}

				}

				text = text + " " + aftertext;
				events_occur_txt.setText(text);
				weekListAdapter.notifyDataSetChanged();
				weekList.invalidate();
			}

		});
	}

	/**
	 * @Description This method is used to show Handoff popup.
	 */

	public void showCreateHandoffDialog() {

		HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
		uiDialogMessage.setApptData(toDoDetailBean, "todo");
		uiDialogMessage.show(getFragmentManager(), "dialog");
	}

	/**
	 * Implemented by the host activity; refresh is called after a successful edit.
	 */
	public interface TODODetailsInterface {
		public void refresh();
	}

	/**
	 * Opens at the static date values and lets no day before today be picked. It then hands its
	 * label to TimePickerFragment, so one label picks the target field through both steps.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		private String fromPickerValue;

		public DatePickerFragment() {
			// The system re-creates a shown picker through this; the label comes back from the arguments.
		}

		/**
		 * The label is also stored in the arguments, so onCreateDialog reads it again after the
		 * system re-creates the fragment.
		 */
		public DatePickerFragment(String fromPicker) {
			fromPickerValue = fromPicker;
			Bundle arguments = new Bundle();
			arguments.putString("fromPicker", fromPicker);
			setArguments(arguments);
		}

		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			fromPickerValue = getArguments().getString("fromPicker");
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, yearGlobal, monthGlobal,
					dayGlobal);

			// One second before now, so today stays selectable while earlier days are blocked.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

			return datePickerDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			if (dateSetterCalled) {

				dateSetterCalled = false;

				yearGlobal = year;
				monthGlobal = month;
				dayGlobal = day;

				// A Calendar for now with the date fields replaced; only the date part is
				// formatted, with the end-repeat format or the due-date format depending on the
				// label.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				calendar.set(Calendar.YEAR, year);

				String tempDateFormat = "";
				if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.endRepeat_txt))) {
					tempDateFormat = getResources().getString(R.string.dateFormate_endRepeat);
				} else {
					tempDateFormat = getResources().getString(R.string.dateFormate);
				}
				monthName = new SimpleDateFormat(tempDateFormat).format(calendar.getTime());

				// Keeps the weekday in step with the new due date so the weekly repeat list
				// preselects it.
				if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.duename)))
					selectedWeekDay = new SimpleDateFormat("EEEE").format(calendar.getTime());

				// The time picker shows next with the same label, so its result goes to the same
				// field.
				DialogFragment newFragment = new TimePickerFragment(fromPickerValue);
				newFragment.show(getFragmentManager(), "timePicker");
			}
		}
	}

	/**
	 * Opens at the static hour and minute, using a 24-hour clock when the device is set to one. It
	 * formats the chosen time and joins it to the date step's text.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		Context context;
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
			fromPickerValue = getArguments().getString("fromPicker");
			final Calendar c = Calendar.getInstance();

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hourGlobal, minuteGlobal,
					DateFormat.is24HourFormat(getActivity()));
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			hourGlobal = hourOfDay;
			minuteGlobal = minute;

			new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			// Only the hour and minute are set, and only the time part is formatted.
			time = new SimpleDateFormat(getResources().getString(R.string.timeFormate)).format(calendar.getTime());
			updateDateTime(fromPickerValue);

		}

		/**
		 * Writes "date time" into the end-repeat field or the due field. The due text is what
		 * isValidDataForAddAppointment later parses.
		 */
		private void updateDateTime(String fromPickerValue) {
			String strDateTime = "";
			if (fromPickerValue.equalsIgnoreCase(getResources().getString(R.string.endRepeat_txt))) {
				strDateTime = monthName + " " + time;
				endRepeat_value.setText(strDateTime);
			} else {
				strDateTime = monthName + " " + time;
				tododuedate.setText(strDateTime);
			}
		}
	}

	/**
	 * Refreshes the local notifications.
	 */
	private void getLocalNotificationTask() {
		// Called after each successful add, edit or delete so that local notifications are fetched
		// again.
		LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
		localNotificationManagement.fetchLocalNotificationTask();
	}
}
