/*
 * Shows one to-do's details and lets the user edit, hand off or delete it. onCreate builds the
 * views and toolbar, then posts a details request. httpResponse gets both the details reply and
 * the delete reply, told apart by request code, and fills the views only when the details parse
 * with success 1. The menu acts on the fetched bean: edit opens AddToDo_Dialog, whose refresh
 * callback fetches the details again, and delete asks for confirmation, sets only_current, then
 * posts the delete with the to-do id and is_main kept from the details request. Only Primary users
 * may edit or delete, and an activity opened from a notification leads back to HomeActivity with
 * its task cleared.
 */
package com.miriro.whtk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.customviews.AddToDo_Dialog;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.ToDoDetailsParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * TO DO - EDIT, DELETE, MAKEHAND OFF
 * 
 */
public class AddToDoEditDeleteActivity extends WHTKBaseActivity implements
		HTTPResponseUpdator, AddToDo_Dialog.TODODetailsInterface {

	/**
	 * Request codes given to HttpTaskExecutor; httpResponse switches on them to pick the parser
	 * for each reply.
	 */
	public final int HTTP_REQ_TODO_DETAILS = 1, HTTP_REQ_DELETE_TODO = 2;
	/**
	 * True only when the stored user type equals "Primary", ignoring case; it gates edit and
	 * delete.
	 */
	private boolean isUserPrimary;

	// For async task and post values
	private PostRequestParam mPostRequestParam;
	private URLFactory mUrlFactory;
	Preference mPreference;

	public TodoDetailBean tododetailbean;
	/**
	 * Id sent with both the details and the delete request; it stays "0" until getToDoDetailsTask
	 * finds an id.
	 */
	String iTODOid = "0";

	public WHTKUtility mWHTKUtility;

	private ArrayList<ChildDetailBean> childDetailList;

	NunitoRegularTextView due_txt_name;
	// Iamge loader initialisation
	ImageLoader imageLoader;
	/**
	 * Options shared by every child picture: cached in memory and on disc, with the view cleared
	 * before each load.
	 */
	DisplayImageOptions options;

	// Declaring Design Variables
	private TextView todo_title, tododetail_date;
	private LinearLayout mLinearChild;
	private TextView repeattextvalue;
	private TextView todo_notes_txt;
	/**
	 * Read from the intent in getToDoDetailsTask, so back and up navigation use it only after that
	 * method has run.
	 */
	boolean isfromNotifFlag;

	public Toolbar toolbar;
	/**
	 * Records the last menu action: 1 for edit, 2 for hand off, 3 for delete.
	 */
	public int actionItemSelected;
	/**
	 * Sent as the only_current delete parameter: "y" by default and for the first delete choice,
	 * "n" for the second.
	 */
	String only_current = "y";
	/**
	 * Sent with both requests; it stays empty when neither the intent nor a stored bean gives a
	 * value.
	 */
	String is_main = "";

	/**
	 * Helpers and views must exist before setupUI and the details request, since both use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_to_do_editdelete);
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(context);
		mUrlFactory = new URLFactory();

		// Image laoder initialisation
		imageLoader = ImageLoader.getInstance();

		// Image loader options
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();
		setupUI();

		// Any other stored user type leaves isUserPrimary false.
		if (mPreference.getStringValue(getString(R.string.pref_userType))
				.equalsIgnoreCase("Primary")) {
			isUserPrimary = true;
		}

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
		toolbar.setTitle(getResources().getString(R.string.apptodo_txt));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The back arrow is tinted white with SRC_ATOP so it matches the title color on the
		// toolbar.
		Drawable upArrow = getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		// With no network only a popup is shown, so the bean stays null until refresh is called.
		try {
			if (!mWHTKUtility.haveNetworkConnection(context)) {
				mWHTKUtility.internetConnectionPopup(context);
			} else {
				getToDoDetailsTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the views that setValuesToViewinToDo and setChildList fill later.
	 */
	private void setupUI() {

		todo_title = (TextView) findViewById(R.id.text_doname);
		due_txt_name = (NunitoRegularTextView) findViewById(R.id.due_txt_name);
		tododetail_date = (TextView) findViewById(R.id.edt_due_date);
		repeattextvalue = (TextView) findViewById(R.id.repeattextvalue);
		mLinearChild = (LinearLayout) findViewById(R.id.mChildlist_h);
		todo_notes_txt = (TextView) findViewById(R.id.todo_notes_txt);

	}

	/**
	 * The system back action runs first; a notification launch then also opens HomeActivity with
	 * its task cleared.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (isfromNotifFlag) {
			Intent intent = new Intent(AddToDoEditDeleteActivity.this,
					HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds and posts the details request; its reply comes back to httpResponse with
	 * HTTP_REQ_TODO_DETAILS.
	 */
	private void getToDoDetailsTask() {

		isfromNotifFlag = getIntent().getBooleanExtra("fromNotification", false);

		// A notification launch carries the id and is_main as extras; otherwise they come from the
		// bean kept in DataSource, and a null bean leaves the defaults in place.
		if (isfromNotifFlag) {
			is_main = getIntent().getStringExtra("is_main");
			iTODOid = getIntent().getStringExtra("todo_id");
		} else {
			tododetailbean = DataSource.getInstance().getmTODODetailBean();
			if (tododetailbean != null) {
				is_main = tododetailbean.is_main;
				iTODOid = tododetailbean.iTodoID;
			}
		}

		// The API key, access token and user id from preferences make the header for both
		// requests.
		String KeyApiKey = mPreference.getStringValue(getString(R.string.pref_X_API_KEY));
		String KeyAccessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String KeyUserId = mPreference.getStringValue(getString(R.string.pref_userId));

		Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(KeyApiKey, KeyAccessToken, KeyUserId);

		List<NameValuePair> params = mPostRequestParam.getTODODetailsParam(
				iTODOid, is_main);

		// Passes this activity as the listener, so the reply arrives at httpResponse.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				params, tableHeader, HTTP_REQ_TODO_DETAILS, HttpTaskExecutor.POST);

		httpTaskExecutor.execute(mUrlFactory.getToDoDetailsURL());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appointment, menu);
		return true;
	}

	/**
	 * Each branch falls through to the super call, so the return value always comes from the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.edit) {

			// There is nothing to edit before the details have arrived (offline, or an error reply).
			if (isUserPrimary && tododetailbean != null && tododetailbean.vAlertRepeat != null) {
				// The bean goes to AddToDo_Dialog with the "Edit" flag; when it changes the to-do,
				// refresh loads the details again.
				actionItemSelected = 1;
				Bundle args = new Bundle();
				args.putSerializable("todoDetailBean", tododetailbean);
				args.putString("isFromEditFlow", "Edit");

				DialogFragment uiDialogMessage = AddToDo_Dialog.newInstance();
				uiDialogMessage.setArguments(args);
				uiDialogMessage.show(getSupportFragmentManager(), "dialog");

			} else if (!isUserPrimary) {
				WHTKUtility.AlertBox(
						"Only Primary Caregivers can edit todos.", this);
			}

		} else if (id == R.id.shake_hand) {
			// Hand off has no user-type check and passes the bean as it stands, which may be null.
			actionItemSelected = 2;
			showCreateHandoffDialog();

		} else if (id == R.id.delete) {

			if (isUserPrimary) {
				actionItemSelected = 3;
				deleteAddtodoDialog();
			} else {
				WHTKUtility.AlertBox(
						"Only Primary Caregivers can delete todos.", this);
			}

		} else if (id == android.R.id.home) {

			// Up from a notification launch rebuilds the HomeActivity task; otherwise it just
			// closes this screen.
			if (isfromNotifFlag) {
				Intent intent = new Intent(AddToDoEditDeleteActivity.this,
						HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

			} else {
				finish();
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * to delete todo
	 */
	private void deleteAddtodoDialog() {

		// Builds the delete confirmation; every delete path ends in deleteTODOTask once
		// only_current is set and a network is found.
		final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
				AddToDoEditDeleteActivity.this);
		builderSingle.title("Delete for real?");
		builderSingle.content("Are you absolutely sure you want to delete this todo?");

		// A repeat value other than "0" offers a list of delete choices, and picking an item
		// deletes at once. A value of "0" means no repeat, so only the plain confirm button is
		// shown; so is it for a to-do whose details have not arrived (offline, or an error reply),
		// and its button asks to delete this one only.
		if (tododetailbean != null && tododetailbean.vAlertRepeat != null
				&& !tododetailbean.vAlertRepeat.equalsIgnoreCase("0")) {

			builderSingle.items(R.array.deleteAddtodooptions);
			final MaterialDialog.ListCallbackSingleChoice deleteChoice = new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public boolean onSelection(MaterialDialog dialog,
						View view,
						int which, CharSequence text) {

					// Choice 0 sends only_current "y"; for example, picking the first row posts
					// the delete with "y".
					if (which == 0) {
						only_current = "y";
						dialog.dismiss();

						if (!mWHTKUtility.haveNetworkConnection(context))
							mWHTKUtility.internetConnectionPopup(context);
						else {
							// Call delete todo service
							deleteTODOTask();
							dialog.dismiss();
						}
					}

					// Choice 1 sends only_current "n", for the case where the delete should reach
					// beyond this one entry.
					if (which == 1) {
						only_current = "n";

						if (!mWHTKUtility.haveNetworkConnection(context))
							mWHTKUtility.internetConnectionPopup(context);
						else {
							// Call delete todo service
							deleteTODOTask();
							dialog.dismiss();
						}
						dialog.dismiss();
					}

					// Returning true marks the choice as accepted.
					return true;
				}
			};
			// The button deletes as the preselected choice says, as a pick does.
			builderSingle.alwaysCallSingleChoiceCallback().itemsCallbackSingleChoice(0, deleteChoice).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					deleteChoice.onSelection(dialog, null, dialog.getSelectedIndex(), null);
				}
			});
		} else {
			// With no repeat, a yes always sends only_current "y".
			builderSingle.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);

					only_current = "y";
					dialog.dismiss();

					if (!mWHTKUtility.haveNetworkConnection(context))
						mWHTKUtility.internetConnectionPopup(context);
					else {
						// Call delete todo service
						deleteTODOTask();
						dialog.dismiss();
					}

				}
			});
		}

		// Colors, button texts and show are applied after the callbacks, whichever branch ran.
		builderSingle.titleColorRes(R.color.dialog_pink);
		builderSingle.positiveColorRes(R.color.dialog_pink);
		builderSingle.neutralColorRes(R.color.text_grey);
		builderSingle.contentColorRes(R.color.black);
		builderSingle.positiveText("YES, FOR REALLY REAL");
		builderSingle.neutralText("NOPE");
		builderSingle.show();

	}

	/**
	 * Create handoff when user click from top menu button(shake button)
	 */
	public void showCreateHandoffDialog() {
		HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
		uiDialogMessage.setApptData(tododetailbean, "todo");
		uiDialogMessage.show(getSupportFragmentManager(), "dialog");

	}

	/**
	 * Delete todo
	 */
	private void deleteTODOTask() {
		// Posts the delete with the id and is_main from the details request and only_current from
		// the dialog.
		String KeyApiKey = mPreference.getStringValue(getString(R.string.pref_X_API_KEY));
		String KeyAccessToken = mPreference
				.getStringValue(getString(R.string.pref_accessToken));
		String KeyUserId = mPreference.getStringValue(getString(R.string.pref_userId));

		Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(KeyApiKey, KeyAccessToken, KeyUserId);

		List<NameValuePair> params = mPostRequestParam.getDeleteTODOParam(
				iTODOid, only_current, is_main);

		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				params, tableHeader, HTTP_REQ_DELETE_TODO, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getDeleteTODOURL());
	}

	/**
	 * Parse the todo detail and delete todo responses
	 */
	@Override
	public void httpResponse(String response, int requestCode) {
		// The request code chooses the parser; any other code is ignored.
		switch (requestCode) {
			case HTTP_REQ_TODO_DETAILS:
				ToDoDetailsParser tododetailsparser = new ToDoDetailsParser();
				tododetailbean = tododetailsparser.getAppointmentDetail(response);
				// The child list is taken before the success check, since the parser always
				// returns a bean.
				childDetailList = tododetailbean.childDetailBeanList;
				// The parser always returns a bean; the one from an error reply has no details to show.
				if (tododetailbean.success == 1) {
					setValuesToViewinToDo();
				}
				break;

			case HTTP_REQ_DELETE_TODO:
				AddChildParser deleteAppointment = new AddChildParser();
				SignUpBean deleteChildreslt = new SignUpBean();
				deleteChildreslt = deleteAppointment.parseChildResponse(response);
				// On success the screen closes and the local notification list is fetched again;
				// otherwise the server message is shown in a toast.
				if (deleteChildreslt.success == 1) {
					finish();
					getLocalNotificationTask();
				} else {
					Toast.makeText(context,
							deleteChildreslt.message, Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}

	/**
	 * Set the todo detail values to views
	 */
	private void setValuesToViewinToDo() {

		// Fills the views from the bean; it runs only after a details reply with success 1.
		todo_title.setText(tododetailbean.vTitle);
		due_txt_name.setText(tododetailbean.vUserName);
		// The user name is drawn in light grey, RGB 219, 219, 220.
		due_txt_name.setTextColor(Color.rgb(219, 219, 220));
		// The due date is formatted by WHTKUtility and prefixed with " on ".
		tododetail_date.setText(" on "+WHTKUtility.getEditAppointDateFormat(tododetailbean.dtTask));

		if (tododetailbean.tNotes != null && tododetailbean.tNotes.length() >= 0) {
			todo_notes_txt.setText(tododetailbean.tNotes);
		}
		// A repeat value maps to an entry of repeatItemArray, and index 2 also covers custom and
		// large values.
		String repeatItemarray[] = getResources().getStringArray(
				R.array.repeatItemArray);

		// With no repeat value neither the repeat label nor the child list is filled.
		if (tododetailbean.vAlertRepeat != null) {

			// Custom repeat option keeo like weeks , month,year check
			if (tododetailbean.vAlertRepeat.contains(",")) {

				// A comma-separated value such as "1,3" is a custom repeat and shows entry 2.
				repeattextvalue.setText(repeatItemarray[2]);

			} else {
				// An empty value is stored back as "0", so it shows entry 0 and the delete dialog
				// then treats the to-do as one that does not repeat.
				if (tododetailbean.vAlertRepeat.toString().equalsIgnoreCase(
						""))
					tododetailbean.vAlertRepeat = "0";
				int repeatindex = Integer
						.parseInt(tododetailbean.vAlertRepeat.toString());

				// For example, "7" shows entry 2 and "3" shows entry 3.
				if (repeatindex >= 6) {
					repeattextvalue.setText(repeatItemarray[2]);

				} else {
					repeattextvalue.setText(repeatItemarray[repeatindex]);
				}
			}
			// Every child is marked selected before the pictures are drawn.
			childDetailList = tododetailbean.childDetailBeanList;

			if (childDetailList != null) {
				for (int i = 0; i < childDetailList.size(); i++) {
					childDetailList.get(i).isSelected = true;
				}

				// ArrayList Set value to view
				setChildList(mLinearChild, childDetailList);
			}

		}
	}

	/**
	 * Fills the layout with rounded profile pictures of the children
	 * 
	 * @param childDetailList */
	private void setChildList(LinearLayout mLinearChild,
			ArrayList<ChildDetailBean> childDetailList) {
		// Old pictures are removed first, so a refresh does not add the children twice.
		mLinearChild.removeAllViews();

		if (childDetailList == null || childDetailList.size() == 0)
			return;

		for (int i = 0; i < childDetailList.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.kids_layout_appt_details, null);
			RoundedImageView imgProfile = (RoundedImageView) view
					.findViewById(R.id.imageview_profile_pic);

			ChildDetailBean model = childDetailList.get(i);
			// Each bean keeps a reference to its picture view, and the view's tag holds the list
			// position.
			model.childView = imgProfile;

			imageLoader.displayImage(model.StrImagePath, imgProfile, options);
			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setCornerRadius(getResources().getDimensionPixelSize(
					R.dimen.border_radius_mini));
			imgProfile.setBorderWidth(getResources().getDimensionPixelSize(
					R.dimen.border_width_mini_listView));

			// An empty color string leaves the default border, because Color.parseColor throws on
			// a string it cannot read.
			if (!model.strColor.equalsIgnoreCase(""))
				imgProfile.setBorderColor(Color.parseColor(model.strColor));
			imgProfile.setAlpha(50.0f);
			imgProfile.setTag(i);
			mLinearChild.addView(view);
		}
	}

	/**
	 * Now refresh the local notification list task
	 */
	private void getLocalNotificationTask() {

		// Fetches the local notification list again after a delete succeeds.
		LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(
				context);
		localNotificationManagement.fetchLocalNotificationTask();

	}

	/**
	 * Reloads the todo details
	 */
	@Override
	public void refresh() {
		getToDoDetailsTask();

	}

}
