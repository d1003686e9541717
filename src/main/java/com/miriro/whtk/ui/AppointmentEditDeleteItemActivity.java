/*
 * Shows one appointment fetched from the server and lets the user edit, hand off or delete it from
 * the toolbar menu. onCreate binds the views and toolbar and, when online, calls
 * getAppointmentDetailsTask. That method takes the appointment id and is_main either from
 * notification extras or from the bean held by DataSource, then posts an asynchronous request.
 * Replies come back through httpResponse, keyed by request code: a successful details reply
 * replaces appointmentDetailBean and fills the views, and a successful delete closes the screen,
 * re-fetches local notifications and asks the list to refresh. refresh re-runs the details
 * request.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customviews.Appointment_Dialog;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.interfaces.ApptListInterface;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.AppointmentDetailsParser;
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

public class AppointmentEditDeleteItemActivity extends WHTKBaseActivity implements
        HTTPResponseUpdator, Appointment_Dialog.ApptDetailsInterface {
    public static boolean isRefreshOn = false;
    /**
     * Set by onOptionsItemSelected to 1 for edit, 2 for hand-off and 3 for delete, before the
     * matching dialog opens.
     */
    public int actionItemSelected;
    /**
     * Points at the AppointmentFragment created together with this activity; refreshApptList is
     * called on it after a successful delete and on Up when not opened from a notification.
     */
    ApptListInterface apptListInterface;
    /**
     * Null until DataSource supplies a bean or a details reply succeeds; the menu handler ignores
     * all actions except Up while it is null.
     */
    public AppointmentDetailBean appointmentDetailBean;
    private TextView appoinment_title;
    private TextView appoinment_location;
    private TextView appoinment_droppingOff_details;
    private TextView appoinment_droppingOff_details_date;
    private TextView appoinment_pickingUp_details;
    private TextView appoinment_pickingUp_details_date;
    private TextView appoinment_repeat_details;
    public Context context;
    private LinearLayout mLinearChild;
    private ArrayList<ChildDetailBean> childDetailList;
    private TextView appoinment_notes_txt;
    public WHTKUtility mWHTKUtility;
    public Preference mPreference;
    public URLFactory mUrlFactory;
    public PostRequestParam mPostRequestParam;
    public Toolbar toolbar;
    /**
     * True only when the stored user type equals "Primary", ignoring case; edit and delete are
     * refused with an alert otherwise.
     */
    private boolean isUserPrimary;
    /**
     * iAppointmentID and is_main are sent with both the details and delete requests. only_current
     * starts as "y" and is set by the delete dialog: "y" for the first list option or a one-off
     * confirm, "n" for the second option.
     */
    String iAppointmentID = "0", only_current = "y",
            is_main = "";
    /**
     * Request codes handed to HttpTaskExecutor and returned to httpResponse to tell the replies
     * apart; HTTP_REQ_DELETE_CHILD is the one used for deleting the appointment.
     */
    public final int HTTP_REQ_DELETE_CHILD = 1;
    public final int HTTP_REQ_APPT_DETAILS = 2;
    AppointmentFragment appointmentFragment = new AppointmentFragment();
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Read from the "fromNotification" extra in getAppointmentDetailsTask; when true, Up and Back
     * restart HomeActivity in a cleared task instead of just closing.
     */
    boolean isfromNotifFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // setStatusBarColor needs API 21, so the colour is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources()
                    .getColor(R.color.status_bar_color_DarkBlue));
        }
        setContentView(R.layout.edit_delete_appointment);

        // findViewById only works once setContentView has run, so initialize must stay after it.
        initialize();
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(context);
        mUrlFactory = new URLFactory();
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();

        apptListInterface = appointmentFragment;

        // isUserPrimary is read once here; a user type changed while the screen is open takes
        // effect only on the next launch.
        if (mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary")) {
            isUserPrimary = true;
        }

        toolbar = (Toolbar)
                findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.appointment_txt));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Offline, only the connection popup is shown and no details are requested, so
        // appointmentDetailBean stays null and the menu actions do nothing.
        try {
            if (!mWHTKUtility.haveNetworkConnection(context)) {
                mWHTKUtility.internetConnectionPopup(context);
            } else {
                getAppointmentDetailsTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the appointment source on each call. From a notification, the id and is_main come from
     * the "appt_id" and "is_main" extras. Otherwise they come from the DataSource bean, which also
     * becomes appointmentDetailBean so the menu works before the reply arrives. If that bean is
     * null, the previous id (initially "0") is sent. The headers combine the stored API key,
     * access token and user id, and the reply reaches httpResponse with HTTP_REQ_APPT_DETAILS.
     */
    public void getAppointmentDetailsTask() {
        isfromNotifFlag = getIntent().getBooleanExtra("fromNotification", false);
        if (isfromNotifFlag) {
            is_main = getIntent().getStringExtra("is_main");
            iAppointmentID = getIntent().getStringExtra("appt_id");
        } else {
            appointmentDetailBean = DataSource.getInstance().getmAppointmentDetailBean();
            if (appointmentDetailBean != null) {
                is_main = appointmentDetailBean.is_main;
                iAppointmentID = appointmentDetailBean.iAppointmentID;
            }
        }
        String accessToken = mPreference
                .getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam
                .getFetchChildListHeader(mPreference
                        .getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getAppointmentDetailsParam(iAppointmentID, is_main);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
                HTTP_REQ_APPT_DETAILS, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getAppointmentDetailsURL());
    }

    /**
     * Copies the bean into the views and maps vAlertRepeat to a label from repeatItemArray. A
     * comma-separated value such as "1,3" shows entry 2. An empty string is stored back as "0" and
     * shows entry 0. A single number shows that entry, for example "4" shows entry 4, while
     * anything 6 or above, such as "7", falls back to entry 2. The children row is rebuilt only
     * inside the non-null vAlertRepeat branch, so a reply without a repeat value leaves it as it
     * was.
     */
    public void setValuesToView() {
        appoinment_title.setText(appointmentDetailBean.vTitle);
        appoinment_location.setText(appointmentDetailBean.vLocation);
        appoinment_droppingOff_details.setText(appointmentDetailBean.vUserName);
        appoinment_droppingOff_details_date.setText(" on "
                + WHTKUtility.getEditAppointDateFormat(appointmentDetailBean.dtStart));
        appoinment_pickingUp_details.setText(appointmentDetailBean.vUserName_2);
        appoinment_pickingUp_details_date.setText(" at "
                + WHTKUtility.getEditAppointDateFormat(appointmentDetailBean.dtEnd));
        appoinment_notes_txt.setText(appointmentDetailBean.tNotes);
        String repeattext;
        String[] repeatItemarray = getResources().getStringArray(R.array.repeatItemArray);
        if (appointmentDetailBean.vAlertRepeat != null) {
            if (appointmentDetailBean.vAlertRepeat.contains(",")) {
                repeattext = repeatItemarray[2];
                appoinment_repeat_details.setText(repeattext);

            } else {
                if (appointmentDetailBean.vAlertRepeat.toString().equalsIgnoreCase("")) {
                    appointmentDetailBean.vAlertRepeat = "0";
                }
                int repeatindex = Integer.parseInt(appointmentDetailBean.vAlertRepeat.toString());
                if (repeatindex >= 6) {
                    repeattext = repeatItemarray[2];
                    appoinment_repeat_details.setText(repeattext);

                } else {
                    repeattext = repeatItemarray[repeatindex];
                    appoinment_repeat_details.setText(repeattext);

                }
            }
            childDetailList = appointmentDetailBean.childDetailBeanList;
            if (childDetailList != null) {
                // Every child of the appointment is marked selected before being drawn.
                for (int i = 0; i < childDetailList.size(); i++) {
                    childDetailList.get(i).isSelected = true;
                }
                setChildList(mLinearChild, childDetailList);
            }
        }
    }

    /**
     * Binds the text views and the horizontal children container from edit_delete_appointment.
     */
    private void initialize() {
        appoinment_title = (TextView) findViewById(R.id.appoinment_title);
        appoinment_location = (TextView) findViewById(R.id.appoinment_location);
        appoinment_droppingOff_details = (TextView) findViewById(R.id.appoinment_droppingOff_details);
        appoinment_droppingOff_details_date = (TextView) findViewById(R.id.appoinment_droppingOff_details_date);
        appoinment_pickingUp_details = (TextView) findViewById(R.id.appoinment_pickingUp_details);
        appoinment_pickingUp_details_date = (TextView) findViewById(R.id.appoinment_pickingUp_details_date);
        appoinment_repeat_details = (TextView) findViewById(R.id.appoinment_repeat_details);
        mLinearChild = (LinearLayout) findViewById(R.id.mChildlist_h);
        appoinment_notes_txt = (TextView) findViewById(R.id.appoinment_notes_txt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appointment, menu);
        return true;
    }

    /**
     * Dispatches the toolbar actions. Edit passes the whole bean, serialised, with
     * "isFromEditFlow" = "Edit" to Appointment_Dialog. Hand-off opens its dialog only when
     * isValidForHandsOffDialog accepts the logged-in id, the creator and both role user ids. Every
     * branch falls through to the super call for its return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Until the details have arrived (a push opened offline) there is no appointment to act on.
        if (appointmentDetailBean == null && id != android.R.id.home) {
            return true;
        }

        if (id == R.id.edit) {
            if (isUserPrimary) {
                actionItemSelected = 1;
                Bundle args = new Bundle();
                args.putSerializable("AppointmentDetailBean", appointmentDetailBean);
                args.putString("isFromEditFlow", "Edit");
                DialogFragment uiDialogMessage = Appointment_Dialog.newInstance();
                uiDialogMessage.setArguments(args);
                uiDialogMessage.show(getSupportFragmentManager(), "dialog");
            } else {
                WHTKUtility.AlertBox("Only Primary Caregivers can edit appointments.", context);
            }
        } else if (id == R.id.shake_hand) {
            actionItemSelected = 2;
            String loggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));
            if (mWHTKUtility.isValidForHandsOffDialog(
                    loggedInUserId, appointmentDetailBean.creator, appointmentDetailBean.iUserID,
                    appointmentDetailBean.iUserID_2)) {
                apptHandsoffDialog();
            }

        } else if (id == R.id.delete) {
            if (isUserPrimary) {
                actionItemSelected = 3;
                deleteAppointmentDialog();
            } else {
                WHTKUtility.AlertBox("Only Primary Caregivers can delete appointments.", context);
            }
        } else if (id == android.R.id.home) {
            if (isfromNotifFlag) {
                Intent intent = new Intent(this,HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                finish();
                apptListInterface.refreshApptList();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the hand-off choices from the logged-in user's role. The creator, or a user holding
     * both drop-off and pick-up, gets the three-option array. A user who is only the drop-off
     * person gets the drop-off array, and one who is only the pick-up person gets the pick-up
     * array. Anyone else gets no items from this method.
     */
    public void apptHandsoffDialog() {
        MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
        builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
        builderSingle.positiveText(getResources().getString(R.string.done_capital));
        builderSingle.title("Hand-off what, exactly?");
        builderSingle.content("We need to know what you'd like to hand-off, and to whom.");
        String loggedInUserId = mPreference.getStringValue(getString(R.string.pref_userId));
        if (appointmentDetailBean.creator.equalsIgnoreCase(loggedInUserId)) {
            builderSingle.items(R.array.appt_handoff_alert_type_3options);

        } else {
            if ((appointmentDetailBean.iUserID.equalsIgnoreCase(loggedInUserId)) && (appointmentDetailBean.iUserID_2.equalsIgnoreCase(loggedInUserId))) {
                builderSingle.items(R.array.appt_handoff_alert_type_3options);

            } else if (appointmentDetailBean.iUserID.equalsIgnoreCase(loggedInUserId)) {
                builderSingle.items(R.array.appt_handoff_alert_type_Dropoff);
            } else if (appointmentDetailBean.iUserID_2.equalsIgnoreCase(loggedInUserId)) {
                builderSingle.items(R.array.appt_handoff_alert_type_Pickup);
            }
        }
        builderSingle.itemsCallbackSingleChoice(0,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen label is matched case-insensitively: "Drop-off" sets
                        // ePersonCat to "drop", "Pick-up" to "pick" and "Entire appointment" to
                        // "entire". Any other label leaves ePersonCat unchanged before
                        // HandOff_Dialog opens.
                        String strName = (String) text;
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
                }
        );
        builderSingle.show();
    }

    /**
     * HandOff_Dialog receives the same bean instance, including the ePersonCat just set, with the
     * type "appointment".
     */
    public void showCreateHandoffDialog() {
        HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
        uiDialogMessage.setApptData(appointmentDetailBean, "appointment");
        uiDialogMessage.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A repeating appointment gets a single-choice list whose first option sends only_current "y"
     * and second "n". A one-off gets a plain confirm where only the positive button deletes, with
     * "y". Each path checks the connection again before deleteAppointmentTask and shows the popup
     * instead when offline.
     */
    public void deleteAppointmentDialog() {
        MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
        builderSingle.title("Delete for real?");
        builderSingle.content("Are you absolutely sure you want to delete this appointment?");
        // A reply without a repeat value counts as a one-off.
        if (appointmentDetailBean.vAlertRepeat != null && !appointmentDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
            builderSingle.items(R.array.deleteAppointmentOptions);

            builderSingle.itemsCallbackSingleChoice(0,
                    new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                only_current = "y";
                                if (!mWHTKUtility.haveNetworkConnection(context)) {
                                    mWHTKUtility.internetConnectionPopup(context);
                                } else {
                                    deleteAppointmentTask();
                                }
                            }
                            if (which == 1) {
                                only_current = "n";
                                if (!mWHTKUtility.haveNetworkConnection(context)) {
                                    mWHTKUtility.internetConnectionPopup(context);
                                } else {
                                    deleteAppointmentTask();
                                }
                            }
                            return true;
                        }
                    }
            );

        } else {

            builderSingle.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    only_current = "y";
                    if (!mWHTKUtility.haveNetworkConnection(context)) {
                        mWHTKUtility.internetConnectionPopup(context);
                    } else {
                        deleteAppointmentTask();
                    }
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);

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
     * Posts the delete with the same headers as the details request, plus iAppointmentID,
     * only_current and is_main; the reply reaches httpResponse with HTTP_REQ_DELETE_CHILD.
     */
    public void deleteAppointmentTask() {
        String accessToken = mPreference
                .getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam
                .getFetchChildListHeader(mPreference
                        .getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getDeleteAppointmentParam(iAppointmentID, only_current, is_main);
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader,
                HTTP_REQ_DELETE_CHILD, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getDeleteAppointmentURL());
    }


    @Override
    public void httpResponse(String response, int requestCode) {
        switch (requestCode) {

            // The delete reply is parsed with AddChildParser into a SignUpBean; success 1 closes
            // the screen, re-fetches local notification data and refreshes the list, and any other
            // value shows the server's message as a toast.
            case HTTP_REQ_DELETE_CHILD:
                AddChildParser deleteAppointment = new AddChildParser();
                SignUpBean mSignUpBean = new SignUpBean();
                mSignUpBean = deleteAppointment.parseChildResponse(response);
                if (mSignUpBean.success == 1) {
                    finish();
                    getLocalNotificationTask();
                    apptListInterface.refreshApptList();
                } else {
                    Toast.makeText(context, mSignUpBean.message, Toast.LENGTH_SHORT).show();
                }
                break;

            case HTTP_REQ_APPT_DETAILS:
                AppointmentDetailsParser appointmentDetailsParser = new AppointmentDetailsParser();
                // A failed reply (e.g. the appointment was deleted meanwhile) keeps the bean and the
                // views as they were.
                AppointmentDetailBean details = appointmentDetailsParser.getAppointmentDetail(response);
                if (details.success == 1) {
                    appointmentDetailBean = details;
                    setValuesToView();
                }
                break;
        }
    }


    /**
     * Clears the container first so repeated refreshes do not duplicate avatars, then inflates one
     * avatar per child. Each image view is stored in the child's childView and tagged with its
     * list index, and its picture is loaded through ImageLoader with memory and disc caching. A
     * border colour is applied only when strColor is non-empty, and it must be a string
     * Color.parseColor accepts, such as "#RRGGBB".
     */
    private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
        mLinearChild.removeAllViews();
        if (childDetailList != null && childDetailList.size() != 0) {
            for (int i = 0; i < childDetailList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.kids_layout_appt_details, null);
                RoundedImageView imgProfile = (RoundedImageView) view
                        .findViewById(R.id.imageview_profile_pic);
                ChildDetailBean model = childDetailList.get(i);
                model.childView = imgProfile;
                imageLoader.displayImage(model.StrImagePath, imgProfile, options);
                imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgProfile.setCornerRadius(getResources().getDimensionPixelSize(
                        R.dimen.border_radius_mini));
                imgProfile.setBorderWidth(getResources().getDimensionPixelSize(
                        R.dimen.border_width_mini_listView));
                if (!model.strColor.equalsIgnoreCase("")) {
                    imgProfile.setBorderColor(Color.parseColor(model.strColor));
                }
                imgProfile.setAlpha(50.0F);
                imgProfile.setTag(i);
                mLinearChild.addView(view);
            }
        }
    }

    /**
     * Re-runs the details request from the same source as at launch, so the views pick up changes
     * made elsewhere.
     */
    @Override
    public void refresh() {
        getAppointmentDetailsTask();
    }

    /**
     * Creates a LocalNotificationManagement for this context and starts its local notification
     * fetch; called after a successful delete.
     */
    private void getLocalNotificationTask() {
        LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
        localNotificationManagement.fetchLocalNotificationTask();
    }

    /**
     * super.onBackPressed closes this screen first; when it was opened from a notification,
     * HomeActivity is then started in a cleared task so the home screen opens in a fresh task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isfromNotifFlag) {
            Intent intent = new Intent(this,HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }
}
