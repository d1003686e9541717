/*
 * Lets the user view and manage a family's caregivers. It fetches the caregiver list from the
 * server and shows it in an expanding list, and it adds, edits, deletes or invites caregivers
 * through asynchronous HTTP tasks that all report back to httpResponse, keyed by request code. The
 * form, the list rows' callbacks and the confirmation dialogs fill shared string fields that the
 * task methods read to build request parameters, so those fields must be set before a task starts.
 * _StrWhat and checkState carry the operation in flight from request to response. When the
 * signed-in user demotes their own access, a successful edit ends in a forced logout.
 */
package com.miriro.whtk.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.CareTakerAdapter;
import com.miriro.whtk.beans.CareGiverBean;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.customfonts.NunitoLightTextView;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.customviews.ExpandableHeightListView;
import com.miriro.whtk.customviews.PhoneNumberTextWatcher;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.NotifyService;
import com.miriro.whtk.parser.CareTakerParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.SplashActivity;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CareTakerFragment extends Fragment implements View.OnClickListener,
        HTTPResponseUpdator {

    private EditText ct_primary_edit_name, ct_primary_edit_lastName,
            ct_primary_edit_Email, ct_primary_edit_phone;
    private TextView txtView_careTaker_Options;
    /**
     * Request codes passed to HttpTaskExecutor and switched on in httpResponse; add, edit and
     * delete all share HTTP_REQ_ADDEDITCARETAKER, so _StrWhat is what tells their responses apart.
     */
    private final int HTTP_REQ_FETCHCARETAKERLIST = 1, HTTP_REQ_ADDEDITCARETAKER = 2, HTTP_REQ_INVITECARETAKER = 3,HTTP_LOGOUT_REQ=4;

    /** Preference */
    private Preference mPreference;

    /** Factory object for web service URL's */
    private URLFactory mUrlFactory;
    /** Object for Generic methods */
    private WHTKUtility mWHTKUtility;
    /** Object for web services parameters */
    private PostRequestParam mPostRequestParam = null;

    CareTakerAdapter careTakerAdapter;
    NunitoRegularTextView txtView_careTaker_Option;
    private ImageView addCareTaker;
    private RelativeLayout layoutCareTaker;
    Context context;
    ToggleButton toggleview;
    ExpandableHeightListView listView;
    NunitoLightTextView texttoggle;
    ArrayList<CareGiverBean> careGiverList;
    CareGiverBean careGiverBean;

    /** Edit / delete caregiver call back listener */
    CareTakerAdapter.EditCallBackListener editCallBack;

    /** Edit caregiver row call back listener and variables */
    CareTakerAdapter.EditRowCallBackListener editRowCallBack;
    /**
     * Shared operation state written by onClick, the adapter callbacks and the dialogs, and read
     * by the task builders and httpResponse; _StrWhat holds "Add", "Edit" or "delete" and is reset
     * to empty after each add/edit/delete response.
     */
    private String _StrWhat, _StrCareTakerId;
    private String _StrName = "";
    private String _StrLastName = "";
    private String _StrMail = "";
    private String _StrContact = "";
    private String _StrType, _StrMesg;
    /**
     * isOriginalEdited is set only when the signed-in user's own row is changed to Secondary; a
     * successful edit with it set triggers the access-changed alert and logout.
     */
    private boolean mTogglestate,isOriginalEdited,isUserPrimary;
    /**
     * "Edit" while an inline row edit is open (the add form is hidden), otherwise "None"; onClick
     * uses it to choose between an edit and an add request.
     */
    private String checkState = "None";
    private int callbackPos;
    private PhoneNumberTextWatcher numberFormatPrimary;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** View for this fragment */
        View view = inflater.inflate(R.layout.caretakers, container, false);
        // The views must be bound (initializeUI) before setUpPhoneFonts touches them, and
        // initializeUI also creates both adapter callbacks before any fetch response can reach
        // setAdapterData.
        context = getActivity();
        initializeUI(view);
        setUpPhoneFonts();
        /** Initialize web service parameter class */
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();

        /** Initialize preference */
        mPreference = new Preference(getActivity());
        /** Initialize URL's web service class */
        mUrlFactory = new URLFactory();

        // The user type is read from preferences before the fetch so the disabling block below
        // knows whether to lock the form.
        if(mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary"))
        {
            isUserPrimary=true;
        }

        // With no connection only a popup appears and the list stays empty; nothing retries the
        // fetch later.
        if (!mWHTKUtility
                .haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());

        } else {
            FetchCareTakerList();
        }

        // Non-primary users still get the fetched list, but the add form, add button and access
        // toggle are made inert and dimmed to half opacity.
        if(!isUserPrimary)
        {
            ct_primary_edit_name.setFocusable(false);
            ct_primary_edit_lastName.setFocusable(false);
            ct_primary_edit_Email.setFocusable(false);
            ct_primary_edit_phone.setFocusable(false);
            txtView_careTaker_Options.setClickable(false);
            txtView_careTaker_Options.setFocusable(false);
            addCareTaker.setClickable(false);
            addCareTaker.setFocusable(false);
            addCareTaker.setAlpha(0.5f);
            toggleview.setClickable(false);
            toggleview.setEnabled(false);
            toggleview.setAlpha(0.5f);
        }
        return view;
    }

    public void setUpPhoneFonts() {

        // Focuses the first-name field while keeping the soft keyboard hidden until the user taps.
        ct_primary_edit_name.requestFocus();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(12);
        // The watcher is run once over the phone field's current text so any existing value is
        // formatted straight away.
        numberFormatPrimary = new PhoneNumberTextWatcher(ct_primary_edit_phone);
        numberFormatPrimary
                .afterTextChanged(ct_primary_edit_phone.getEditableText());
    }

    /**
     * Call task to fetch caregiver list
     */
    private void FetchCareTakerList() {

        // Every caregiver request sends the same header set built by getFetchChildListHeader from
        // the stored API key, access token and user id.
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID =  mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(CareTakerFragment.this,
                null,null,tableHeader, HTTP_REQ_FETCHCARETAKERLIST, HttpTaskExecutor.GET,false);
        httpTaskExecutor.execute(mUrlFactory.getCareTakerList());
    }

    /** Call task to add a caregiver */
    private void addCareTakerTask() {
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID =  mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID);

        // Reads the shared fields filled in by onClick or the row callback; _StrCareTakerId may
        // still hold a value from an earlier edit or delete.
        List<NameValuePair> params = mPostRequestParam.getAddEditCareTaker(_StrName, _StrLastName, _StrContact, _StrType, _StrMail,"Add",_StrCareTakerId);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
                CareTakerFragment.this, null, params,tableHeader,
                HTTP_REQ_ADDEDITCARETAKER,HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getAddCareTaker());
    }

    private void editCareTakerTask() {
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID =  mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID);

        // Same parameters as the add request except for the "Edit" action, so _StrCareTakerId must
        // name the row being edited.
        List<NameValuePair> params = mPostRequestParam.getAddEditCareTaker(_StrName, _StrLastName, _StrContact, _StrType, _StrMail,"Edit",_StrCareTakerId);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
                CareTakerFragment.this, null, params,tableHeader,
                HTTP_REQ_ADDEDITCARETAKER,HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getEditCareTaker());
    }

    private void deleteCareTakerTask() {
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID =  mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID);

        // Only the caregiver id is sent; it is set from the tapped row in editCallBack before the
        // confirmation dialog appears.
        List<NameValuePair> params = mPostRequestParam.getDeleteCareTaker(_StrCareTakerId);

        // Reuses the add/edit request code, so the response goes through the
        // HTTP_REQ_ADDEDITCARETAKER branch and ends in its final else branch because _StrWhat is
        // "delete".
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
                CareTakerFragment.this, null, params,tableHeader,
                HTTP_REQ_ADDEDITCARETAKER,HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getDeleteCareTaker());

    }

    private void inviteCareTaker()
    {
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID =  mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID);
        // Sent from the invite dialog after an add response; by then _StrWhat has already been
        // cleared to empty by httpResponse, so that is the value passed here.
        List<NameValuePair> params = mPostRequestParam.getInviteCareTaker(_StrName, _StrLastName, _StrContact, _StrType, _StrMail,_StrWhat,_StrCareTakerId);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(CareTakerFragment.this,
                null, params,tableHeader, HTTP_REQ_INVITECARETAKER,HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getInviteCareTaker());
    }

    /*
     * initialize UI
     */
    private void initializeUI(View inflateView) {
        layoutCareTaker = (RelativeLayout) inflateView
                .findViewById(R.id.layout_primary_caretaker);
        ct_primary_edit_name = (EditText) inflateView
                .findViewById(R.id.edt_careTaker_FirstName);
        ct_primary_edit_lastName = (EditText) inflateView
                .findViewById(R.id.edt_careTaker_LastName);
        ct_primary_edit_Email = (EditText) inflateView
                .findViewById(R.id.edt_careTaker_Email);
        ct_primary_edit_phone = (EditText) inflateView
                .findViewById(R.id.edt_careTaker_PhoneNumber);
        txtView_careTaker_Options = (TextView) inflateView
                .findViewById(R.id.txtView_careTaker_Options);
        txtView_careTaker_Options.setOnClickListener(this);

        // Looks up the same view id as txtView_careTaker_Options, so both fields refer to one
        // view: text set by setToggleStateForAccess is what onClick later clears.
        texttoggle = (NunitoLightTextView) inflateView
                .findViewById(R.id.txtView_careTaker_Options);
        toggleview = (ToggleButton) inflateView.findViewById(R.id.toggleonoff);
        toggleview.setText("");
        toggleview.setTextOn("");
        toggleview.setTextOff("");

        txtView_careTaker_Option = (NunitoRegularTextView) inflateView
                .findViewById(R.id.txtView_careTaker_Option);
        addCareTaker = (ImageButton) inflateView
                .findViewById(R.id.ct_primary_button_add);
        addCareTaker.setOnClickListener(this);
        toggleview.setOnClickListener(this);
        // The toggle starts checked, which onClick maps to the "Primary" caregiver type.
        mTogglestate = true;
        toggleview.setChecked(mTogglestate);

        // Caregiver list view
        listView = (ExpandableHeightListView) inflateView
                .findViewById(R.id.careTaker_list);
        listView.setExpanded(true);




        // Called by the adapter when an inline row edit is submitted, with the edited values and
        // the row position in careGiverList.
        editRowCallBack = new CareTakerAdapter.EditRowCallBackListener() {
            @Override
            public void onAddAction(String selCareTakerType, String name, String lastname, String mail, String contact, int pos) {
                _StrWhat = "Edit";
                _StrType = selCareTakerType;
                _StrName = name;
                _StrLastName = lastname;
                _StrMail = mail;
                _StrContact = contact;
                _StrCareTakerId = careGiverList.get(pos).iUserID;

                // All five values are compared case-insensitively with the stored row; if nothing
                // changed, no request is made, the row leaves edit mode, the list is rebuilt and
                // the add form comes back.
                if (careGiverList.get(pos).vUserName.equalsIgnoreCase(_StrName)
                        && careGiverList.get(pos).vLastName.equalsIgnoreCase(_StrLastName)
                        && careGiverList.get(pos).vEmail.equalsIgnoreCase(_StrMail)
                        && careGiverList.get(pos).vPhone.equalsIgnoreCase(_StrContact)
                        && careGiverList.get(pos).vCareTakerType.equalsIgnoreCase(_StrType)) {
                    careGiverList.get(pos).state = false;
                    checkState = "None";
                    _StrCareTakerId="";
                    setAdapterData();
                    layoutCareTaker.setVisibility(View.VISIBLE);
                } else {
                    // The same access type means a plain edit; a changed type first asks for
                    // confirmation in accessChangedDialog.
                    if (careGiverList.get(pos).vCareTakerType.equalsIgnoreCase(_StrType))
                    {
                        callAddEditCareTaker("Edit");
                    } else {
                        // Example: the signed-in user, whose id equals this row's iUserID,
                        // switches their own row to "Secondary"; the flag makes the success path
                        // force a logout.
                        if(careGiverList.get(pos).iUserID.equalsIgnoreCase(mPreference.getStringValue(getString(R.string.pref_userId))) && _StrType.equalsIgnoreCase("Secondary"))
                        {
                            isOriginalEdited=true;
                        }

                        accessChangedDialog();
                    }
                }
            }
        };

        // Called by the adapter for a row's edit or delete button. "Edit" only switches to edit
        // mode and hides the add form; the request comes later from editRowCallBack.
        editCallBack = new CareTakerAdapter.EditCallBackListener() {
            @Override
            public void onEditAction(String editDeletePressed, int pos) {
                callbackPos = pos;
                if (editDeletePressed.equalsIgnoreCase("Edit")) {
                    checkState = "Edit";
                    layoutCareTaker.setVisibility(View.GONE);
                } else if (editDeletePressed.equalsIgnoreCase("Delete")) {
                    // The id is stored before callAddEditCareTaker so deleteCareTakerTask can read
                    // it once the delete dialog is confirmed.
                    _StrCareTakerId = careGiverList.get(pos).iUserID;
                    _StrWhat = "delete";
                    callAddEditCareTaker("Delete");
                }

            }
        };


    }

    /**
     * Only the positive button sends the edit; choosing the neutral button sends nothing and
     * leaves checkState as "Edit".
     */
    private void accessChangedDialog()
    {
        final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

        builderSingle.title("Change caregiver access?");
        builderSingle.content("Are you absolutely sure you want to change caregiver’s access?");
        builderSingle.positiveText("YES").neutralText("NOPE");

        builderSingle.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                callAddEditCareTaker("Edit");
            }
        });

builderSingle.show();
    }

    @Override
    public void httpResponse(String response, int requestCode) {

        // Responses that arrive after the fragment is detached are dropped, since getString,
        // getActivity and the views would no longer be usable.
        if (isAdded()) {
            switch (requestCode) {
                case HTTP_REQ_FETCHCARETAKERLIST:

                    careGiverBean = new CareGiverBean();
                    careGiverList = new ArrayList<CareGiverBean>();
                    ArrayList<CareGiverBean> childDetailsList = new ArrayList<CareGiverBean>();
                    CareTakerParser careParser = new CareTakerParser();
                    // The parser returns null on failure; an empty list makes get(0) throw, and
                    // the catch below swallows that, leaving the old list on screen.
                    careGiverList = careParser
                            .parseCareTakerResponse(response, context);
                    try {
                        if (careGiverList != null) {
                            // The list is shown only when the first entry's success flag is
                            // non-zero.
                            if (careGiverList.get(0).success != 0) {
                                setAdapterData();
                            }
                        } else {
                            WHTKUtility.AlertBox("Please try again later", context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HTTP_REQ_ADDEDITCARETAKER:
                    // Any add/edit/delete response ends edit mode, even a failure.
                    checkState = "None";
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        // SUCCESS is read as a string. "0" shows the server MESSAGE, with
                        // "ALREADY_ADDED_BY_YOU" mapped to friendlier text; other values are
                        // handled per operation below.
                        String state = obj.getString("SUCCESS");
                        if (state.equalsIgnoreCase("0")) {
                            _StrMesg = obj.getString("MESSAGE");
                            String message = _StrMesg;
                            if (_StrMesg.equalsIgnoreCase("ALREADY_ADDED_BY_YOU")) {
                                message = "This Caregiver already exists";
                            }
                            WHTKUtility.AlertBox(message, context);
                            isOriginalEdited=false;
                        } else {
                            if (_StrWhat.equalsIgnoreCase("Add")) {
                                if (state.equalsIgnoreCase("1")) {
                                    obj = obj.getJSONObject("DATA");
                                    _StrMesg = obj.getString("msg");
                                    // On an add, DATA.msg decides the outcome: "ADDED" reloads the
                                    // list, "PLS_SEND_INVITATION" offers an invite, and any other
                                    // message is shown as an already-invited alert.
                                    if (_StrMesg.equalsIgnoreCase("ADDED")) {
                                        FetchCareTakerList();
                                    } else {
                                        if (_StrMesg.equalsIgnoreCase("PLS_SEND_INVITATION")) {
                                            inviteCareTakerDialog();

                                        } else {
                                            WHTKUtility.AlertBox("You have already sent an invitation", context);
                                        }

                                    }

                                }
                            } else if (_StrWhat.equalsIgnoreCase("Edit")) {
                                if (state.equalsIgnoreCase("1")) {
                                    // A successful edit reloads the list and shows the add form
                                    // again; the self-demotion alert runs before the flag is
                                    // cleared.
                                    FetchCareTakerList();
                                    layoutCareTaker.setVisibility(View.VISIBLE);
                                    if(isOriginalEdited)
                                    {
                                        accessChangedAlert();
                                    }
                                    isOriginalEdited=false;

                                } else {
                                    // For an edit, a SUCCESS other than "0" or "1" is expected to
                                    // carry its reason in DATA.msg.
                                    obj = obj.getJSONObject("DATA");
                                    _StrMesg = obj.getString("msg");
                                    WHTKUtility.AlertBox(_StrMesg, context);
                                }
                            } else {
                                // Reached for deletes, whose _StrWhat is "delete".
                                if (state.equalsIgnoreCase("1")) {
                                    FetchCareTakerList();
                                    layoutCareTaker.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing the action here means a later response handled without a fresh
                    // _StrWhat falls into the final else branch above.
                    _StrWhat = "";
                    break;

                case HTTP_REQ_INVITECARETAKER:

                    try {
                        JSONObject objinvite = new JSONObject(response);
                        String inviteres = objinvite.getString("SUCCESS");
                        if (inviteres.equalsIgnoreCase("1")) {
                            WHTKUtility.AlertBox("Invitation sent successfully", context);
                        } else {
                            WHTKUtility.AlertBox("Failed to send invitation,please try again", context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case HTTP_LOGOUT_REQ:
                    if (response != null && response.length() != 0) {
                        // Plain substring match on the raw body: a response written as "SUCCESS":
                        // "1", with a space after the colon, does not match and shows the retry
                        // toast.
                        if (response.contains("\"SUCCESS\":\"1\"")) {
                            // Stored email, password and API key are blanked before the splash
                            // screen starts; the access token preference is left untouched here.
                            mPreference.savePreferences(getString(R.string.pref_email), "");
                            mPreference.savePreferences(getString(R.string.pref_pass), "");
                            mPreference.savePreferences(getString(R.string.pref_X_API_KEY), "");

                            Intent splash_intent = new Intent(getActivity(), SplashActivity.class);
                            // These flags clear the existing task so the user cannot navigate back
                            // into the logged-out session.
                            splash_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(splash_intent);
                            // Scheduled alarms and chat history are removed after the splash
                            // activity is launched but before this activity finishes.
                            clearLocalNotification();
                            new DatabaseHandler(context).deleteChatHistory();
                            // As on the other log-outs, the HTTP response cache goes with the
                            // session, so none of it is served to the next user.
                            try {
                                HttpResponseCache cache = HttpResponseCache.getInstalled();
                                if (cache != null) {
                                    cache.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getActivity().finish();
                        } else
                            Toast.makeText(context, "Please try after some time.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "Please try after some time.", Toast.LENGTH_SHORT).show();
                    break;

                default:

            }
        }
    }

    /**
     * Cancels each scheduled alarm recorded in the local notification table without deleting the
     * rows themselves.
     */
    private void clearLocalNotification(){
        DatabaseHandler db = new DatabaseHandler(context);
        ArrayList<LocalNotficationSQLBean> localNotificationList = new ArrayList<LocalNotficationSQLBean>();

        localNotificationList = db.getLocalNotificationList();

        if(localNotificationList != null){
            for(int i=0;i < localNotificationList.size();i++){
                LocalNotficationSQLBean localNotificationBean = new LocalNotficationSQLBean();
                localNotificationBean = localNotificationList.get(i);
                Intent myIntent = new Intent(context,
                        NotifyService.class);
                // A PendingIntent matches the scheduled one only if it has the same request code
                // and an equal NotifyService intent; notification_ID must be a decimal integer
                // string, or parseInt throws and the loop stops.
                PendingIntent pendingIntent = PendingIntent.getService(
                        context, Integer.parseInt(localNotificationBean.notification_ID),
                        myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which starts the logout request.
     */
    private void accessChangedAlert()
    {
        final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);

        builderSingle.title("Caregiver Access Changed");
        builderSingle.content("You can now only access items assigned to you for this family. Please login again to Who Has the Kids.");
        builderSingle.positiveText("OK");

        builderSingle.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                logoutUser();
                super.onPositive(dialog);
            }
        });
builderSingle.cancelable(false);
        builderSingle.show();
    }


    private void logoutUser(){
        URLFactory mUrlFactory = new URLFactory();
        PostRequestParam mPostRequestParam = new PostRequestParam();

        // Logout uses getCommonHeader with the stored email in place of the user id used by the
        // caregiver requests.
        String mUserName = mPreference.getStringValue(getString(R.string.pref_email)).trim();
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String X_API_KEY=mPreference.getStringValue(getString(R.string.pref_X_API_KEY));
        Hashtable<String, String> header = mPostRequestParam.getCommonHeader(X_API_KEY, accessToken, mUserName);

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(CareTakerFragment.this, null, null, header, HTTP_LOGOUT_REQ, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getLogoutURL());
    }

    /**
     * Shown when an add reports that the person already has an account; only the positive button
     * sends the invite, after a fresh connectivity check.
     */
    private void inviteCareTakerDialog() {

        final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
                context);

        builderSingle.title("Who Has The Kids");
        builderSingle
                .content("This caregiver already has an account on  Who has the Kids. We can send them an invite to join your family if you'd like?");

        builderSingle.positiveText("SEND INVITE").neutralText("CANCEL");
        builderSingle.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {

                if (!mWHTKUtility.haveNetworkConnection(context)) {
                    mWHTKUtility.internetConnectionPopup(context);

                } else {
                    inviteCareTaker();
                }
            }
        });

        builderSingle.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Reads the form, validates it, and sends an add or edit depending on checkState; each
            // failed check shows a toast and returns before the form is cleared.
            case R.id.ct_primary_button_add:
                _StrName = "";
                _StrLastName = "";
                _StrMail = "";
                _StrContact = "";

                _StrName = ct_primary_edit_name.getText().toString();
                _StrLastName = ct_primary_edit_lastName.getText().toString();
                _StrMail = ct_primary_edit_Email.getText().toString();
                _StrContact = ct_primary_edit_phone.getText().toString();
                _StrType = txtView_careTaker_Option.getText().toString();
                // Both paths set the label to "Can Access Everything", matching the toggle being
                // reset to checked once the add has passed its checks.
                if (toggleview.isChecked()) {
                    if (toggleview.isChecked()) {
                        txtView_careTaker_Option.setText("Can Access Everything");
                    } else {
                        txtView_careTaker_Option.setText("Can Access Assigned items");
                    }
                } else {
                    txtView_careTaker_Option.setText("Can Access Everything");
                }
                // The toggle alone decides the access type: checked is "Primary", unchecked is
                // "Secondary".
                if (toggleview.isChecked())
                    _StrType = "Primary";
                else
                    _StrType = "Secondary";

                if(careGiverList != null) {
                    for (int i = 0; i < careGiverList.size(); i++) {
                        if (careGiverList.get(i).vEmail.equalsIgnoreCase(_StrMail)) {
                            Toast.makeText(getActivity(),
                                    "This Caregiver already exists",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (_StrName.equalsIgnoreCase("")
                        || _StrLastName.equalsIgnoreCase("")
                        || _StrMail.equalsIgnoreCase("")
                        || _StrContact.equalsIgnoreCase("")) {

                    Toast.makeText(getActivity(),
                            "Please fill all the fields", Toast.LENGTH_SHORT)
                            .show();
                    return;

                } else {

                    if (_StrType.equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(),
                                "Please select access type for Caregiver",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (_StrName.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(),
                                    "Please enter first name.", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (_StrLastName.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(),
                                    "Please enter last name.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (_StrMail.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(),
                                    "Please enter Email.", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (_StrContact.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(),
                                    "Please enter contact number.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!WHTKUtility.isEmail(_StrMail)) {
                                Toast.makeText(getActivity(),
                                        "Please enter a valid Email",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (_StrContact.length() < 12) {
                                Toast.makeText(getActivity(),
                                        "Please enter a valid phone number.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (!WHTKUtility.isEmail(_StrMail)) {
                                Toast.makeText(getActivity(),
                                        "Please enter a valid email address.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (checkState.equalsIgnoreCase("Edit")) {
                                    _StrWhat = "Edit";
                                    callAddEditCareTaker(_StrWhat);
                                } else {
                                    _StrWhat = "Add";
                                    callAddEditCareTaker(_StrWhat);
                                }


                            }
                        }
                    }
                }


                // Reached only after callAddEditCareTaker ran, including when it only showed the
                // no-connection popup; the form resets and the toggle goes back to checked.
                ct_primary_edit_name.setText("");
                ct_primary_edit_lastName.setText("");
                ct_primary_edit_Email.setText("");
                ct_primary_edit_phone.setText("");
                txtView_careTaker_Options.setText("");
                mTogglestate = true;
                toggleview.setChecked(mTogglestate);
                ct_primary_edit_name.setFocusableInTouchMode(true);
                ct_primary_edit_name.requestFocus();

                break;

            case R.id.toggleonoff:

                // Only primary users update the explanatory text; for others the toggle is already
                // disabled in onCreateView.
                if(isUserPrimary)
                {
                    setToggleStateForAccess();
                }
                break;
        }
    }

    /**
     * Shows the message for the toggle's new checked state in the shared options text view.
     */
    private void setToggleStateForAccess() {

        if (toggleview.isChecked()) {
            texttoggle.setText(context.getResources().getString(
                    R.string.caregiver_primary_message));
            texttoggle.setHintTextColor(Color.BLACK);
        } else if (!toggleview.isChecked()) {
            texttoggle.setText(context.getResources().getString(
                    R.string.caregiver_secondary_message));
            texttoggle.setHintTextColor(Color.BLACK);
        }

    }


    /**
     * The parameter shadows the _StrWhat field and does not update it, so callers set the field
     * themselves when the response must know the action. A string matching none of the three
     * actions does nothing.
     */
    public void callAddEditCareTaker(String _StrWhat) {

        if (!mWHTKUtility
                .haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());

        } else {

            if (_StrWhat.equalsIgnoreCase("Add"))
                addCareTakerTask();
            else if (_StrWhat.equalsIgnoreCase("Edit"))
                editCareTakerTask();
            else if (_StrWhat.equalsIgnoreCase("Delete"))
                deleteCareTakerDialog();
        }
    }

    /**
     * The delete request is sent only from the positive button; the neutral button sends nothing.
     */
    private void deleteCareTakerDialog() {

        final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
                context);

        builderSingle.title("Who Has The Kids?");
        builderSingle.content("Are you sure you want to delete this Caregiver?");
        builderSingle.titleColorRes(R.color.dialog_pink)
                .positiveColorRes(R.color.dialog_pink)
                .neutralColorRes(R.color.text_grey)
                .contentColorRes(R.color.black)
                .positiveText("YES, FOR REALLY REAL").neutralText("NOPE");

        builderSingle.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                deleteCareTakerTask();
            }
        });

        builderSingle.show();
    }

    /**
     * Builds a new adapter on each call over the current careGiverList with both callbacks, so the
     * list always reflects the latest fetch; the keyboard is forced hidden afterwards.
     */
    private void setAdapterData() {
        careTakerAdapter = new CareTakerAdapter(getActivity(), careGiverList,
                editCallBack, editRowCallBack);
        listView.setAdapter(careTakerAdapter);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
