/*
 * Shows the user's children in a paged ViewPager and lets a primary user add, edit or delete a
 * child with a name, a colour and either a stock avatar or a photo. The child list is fetched from
 * the server when the view is created. A picture is picked through an options dialog that starts
 * the avatar chooser, the gallery or the camera, and onActivityResult turns each result into an
 * add or edit request through AddData and AddEditDeleteChildTask. strTag carries the mode across
 * these asynchronous steps: "EditChild", set by EditChange, routes results to edits and an empty
 * tag routes them to adds. Every server reply comes back through httpResponse, keyed by a
 * request-type constant, and a successful add, edit or delete fetches the list again.
 */
package com.miriro.whtk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.viewpagerindicator.CirclePageIndicator;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.AddChildPagerAdapter;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.ChildrenBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customfonts.NunitoRegularEditBox;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.FetchChildParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.ChooseAvatarActivity;
import com.miriro.whtk.ui.ColorListActivity;
import com.miriro.whtk.util.ChildValidation;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class AddChildFragment extends Fragment implements View.OnClickListener, HTTPResponseUpdator {
    /**
     * Panel hidden once a picture result has been turned into a request.
     */
    RelativeLayout LayoutSetPhoto;
    CirclePageIndicator circle;
    Button btn_ChooseAvartar, btn_TakePhoto, btn_ChoosePhoto, btn_Cancel,
            btn_ExistPhoto, btn_save_color;
    NunitoRegularTextView btn_child_color;
    ImageButton btn_child_add;
    NunitoRegularEditBox edit_childname;
    ViewPager mPager;
    AddChildPagerAdapter adapter;
    /**
     * strChildID is set by EditChange and sent with edit and delete requests; strName is read from
     * the edit box by AddData.
     */
    String strName, strChildID;
    /**
     * Empty when a stock avatar is chosen; otherwise a file path that is sent with the add or edit
     * request.
     */
    String imagePath = "";
    /**
     * The file the camera is asked to write; it becomes imagePath only once the camera returns a
     * picture.
     */
    String cameraPath;
    /**
     * Default colour sent for a new child until the colour picker returns one; onHiddenChanged
     * restores this value.
     */
    String selectedColor = "#EE1F59";
    /**
     * avatarID "0" means the child uses imagePath rather than a stock avatar, as EditChange reads
     * it and as the gallery and camera results set it. strTag is "EditChild", "DeleteChild" or
     * empty; strAction is "Add", "Edit" or "Delete" and selects the request in
     * AddEditDeleteChildTask.
     */
    String avatarID = "0", strTag, strAction;
    /**
     * mainChildList holds the groups shown as pager pages, each with its own child list;
     * EditChange indexes into it, so it must come from the latest fetch.
     */
    ChildrenBean mainChildModel;
    ChildDetailBean singleChildModel;
    ArrayList<ChildrenBean> mainChildList;
    ArrayList<ChildDetailBean> childDetailList;
    /**
     * Host callback, called with true after each handled picture result.
     */
    EnableButtonInterface enableinter;
    private WHTKUtility mWHTKUtility;
    private Preference mPreference;
    private URLFactory mUrlFactory;
    /** TRUE WHEN USER IS PRIMARY */
    private boolean isUserPrimary;

    /**
     * Request codes handed to HttpTaskExecutor and returned to httpResponse to pick the branch
     * that parses the reply.
     */
    private final int HTTP_REQ_FETCHCHILDLIST = 1;
    private final int HTTP_REQ_ADDCHILD = 2;
    private final int HTTP_REQ_EDITCHILD = 3;
    private final int HTTP_REQ_DELETECHILD = 4;
    private PostRequestParam mPostRequestParam = null;
    /**
     * Page index shared by both page listeners and restored after the pager adapter is replaced.
     */
    private int currentPosition = 0;

    public interface EnableButtonInterface {
        void Enable(boolean enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EnableButtonInterface, or this cast throws
        // ClassCastException when the fragment attaches.
        enableinter = (EnableButtonInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_children, container, false);
        // initUI must run before the listener wiring below, because it assigns every view field
        // used there.
        initUI(v);
        //initializing the object instance
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(getActivity());
        mUrlFactory = new URLFactory();
        //checking user is primary or not.
        if (mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase(
                "Primary")) {
            // The match ignores case; any other user type leaves isUserPrimary false and the
            // screen read-only.
            isUserPrimary = true;
        }
        //checking internet and calling fetchchildlist api
        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());
        } else {
            // The list is fetched for every user type; the reply arrives in httpResponse with
            // HTTP_REQ_FETCHCHILDLIST.
            FetchChildListTask();
        }
        //adding onclick listeners
        if (isUserPrimary) {
            btn_ChooseAvartar.setOnClickListener(this);
            btn_TakePhoto.setOnClickListener(this);
            btn_ChoosePhoto.setOnClickListener(this);
            btn_Cancel.setOnClickListener(this);
            btn_ExistPhoto.setOnClickListener(this);
            btn_save_color.setOnClickListener(this);
            btn_child_color.setOnClickListener(this);
            btn_child_add.setOnClickListener(this);
        } else {
            // Non-primary users get no click listeners at all, so the controls do nothing, and the
            // add button is dimmed to half opacity.
            edit_childname.setFocusable(false);
            btn_child_color.setFocusable(false);
            btn_child_add.setClickable(false);
            btn_child_add.setFocusable(false);
            btn_child_add.setAlpha(0.5f);
        }
        return v;
    }

    /**
     * <p>
     * Fetch Child List
     * </p>
     */
    private void FetchChildListTask() {
        /* code to get header and parameters */
        String accessToken =
                mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        // The same header builder, fed with the stored API key, access token and user ID, is used
        // for the add, edit and delete requests too.
        Hashtable<String, String> tableHeader =
                mPostRequestParam.getFetchChildListHeader(mPreference
                                .getStringValue(getString(R.string.pref_X_API_KEY)), accessToken,
                        userID);

        /* code to execute asynctask */
        HttpTaskExecutor httpTaskExecutor =
                new HttpTaskExecutor(this, null, null, tableHeader,
                        HTTP_REQ_FETCHCHILDLIST, HttpTaskExecutor.GET,
                        false);
        // A GET with no body parameters; this fragment is the listener, so the reply comes back
        // through httpResponse.
        httpTaskExecutor.execute(mUrlFactory.getFetchChildListURL());


    }

    /**
     * The method initUI.
     */
    private void initUI(View v) {
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.colorgridrelative);
        btn_child_color = (NunitoRegularTextView) v.findViewById(R.id.button_child_color);
        btn_child_add = (ImageButton) v.findViewById(R.id.button_child_add);
        edit_childname = (NunitoRegularEditBox) v.findViewById(R.id.edit_child_name);
        LayoutSetPhoto = (RelativeLayout) v.findViewById(R.id.layout_set_photo);
        mPager = (ViewPager) v.findViewById(R.id.view_pager);
        circle = (CirclePageIndicator) v.findViewById(R.id.indicator);
        btn_ChooseAvartar = (Button) v.findViewById(R.id.button_choose_avatar);
        btn_TakePhoto = (Button) v.findViewById(R.id.button_take_photo);
        btn_ChoosePhoto = (Button) v.findViewById(R.id.button_choose_photo);
        btn_Cancel = (Button) v.findViewById(R.id.button_cancel);
        btn_ExistPhoto = (Button) v.findViewById(R.id.button_exist_photo);
        btn_save_color = (Button) v.findViewById(R.id.button_save_color);
        // The colour button shows a text label until a colour is picked or loaded by EditChange.
        btn_child_color.setText(getResources().getString(R.string.color));
        mPager.setOnPageChangeListener(new DetailOnPageChangeListener());
        // Keeps currentPosition in step with the visible page, both while scrolling and when a
        // page is selected.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;


            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

            }
        });
    }

    /**
     * The method showPopOptionsForKids.
     */
    private void showPopOptionsForKids(final String addOrEdit) {

        // Builds a single-choice list dialog; "Add" gives the add item set, and any other value,
        // such as the "EditChild" passed from onClick, gives the edit item set, which has two more
        // items.
        MaterialDialog.Builder b = new MaterialDialog.Builder(getActivity());
        b.title(getActivity().getResources().getString(R.string.select_option));
        if (addOrEdit.equalsIgnoreCase("Add")) {
            b.items(R.array.select_addchildoptions);
        } else {
            b.items(R.array.select_editchildoptions);
        }
        b.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which,
                    CharSequence text) {
                // which is the index of the picked item in the chosen array: 0 starts the avatar
                // chooser, 1 the camera and 2 the gallery, in both modes.
                if (addOrEdit.equalsIgnoreCase("Add")) {
                    if (which == 0) {
                        Intent intent = new Intent(getActivity(), ChooseAvatarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Request code 2 is handled in onActivityResult as an avatar choice.
                        startActivityForResult(intent, 2);
                    }
                    if (which == 1) {
                        // The path is returned before the camera has written anything; it is
                        // kept in cameraPath until request code 4 returns a picture.
                        cameraPath = Camera();
                    }
                    if (which == 2) {
                        Intent i =
                                new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 3 is handled in onActivityResult as a gallery pick.
                        startActivityForResult(i, 3);
                    }

                } else {
                    if (which == 0) {
                        Intent intent = new Intent(getActivity(), ChooseAvatarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivityForResult(intent, 2);
                    }
                    if (which == 1) {
                        cameraPath = Camera();
                    }
                    if (which == 2) {
                        Intent i =
                                new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, 3);
                    }

                    if (which == 3) {
                        // Items 3 and 4 send the edit at once with the imagePath and avatarID
                        // already held, so the name and colour change while the picture stays as
                        // loaded; clearing strTag ends edit mode.
                        AddData(imagePath, "Edit");
                        strTag = "";
                    }
                    if (which == 4) {
                        AddData(imagePath, "Edit");
                        strTag = "";
                    }
                }
                return true;
            }
        });
        b.positiveText(getActivity().getResources().getString(R.string.done_capital));
        b.neutralText(getActivity().getResources().getString(R.string.cancel_capital));
        b.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Done and the negative button only check the network; the chosen item has already
                // started its action in the selection callback.
                if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                    mWHTKUtility.internetConnectionPopup(getActivity());
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                    mWHTKUtility.internetConnectionPopup(getActivity());
                }
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                // Cancel in edit mode runs onHiddenChanged(true) to clear the form and restore the
                // default colour; in add mode only the tag is cleared and the typed name is kept.
                if (!addOrEdit.equalsIgnoreCase("Add")) {
                    onHiddenChanged(true);
                }
                strTag = "";
            }
        });
        b.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_child_add:
                if (isUserPrimary) {
                    // When ChildValidation.validateName returns true, this alert asks for a name
                    // and nothing is sent.
                    if (ChildValidation.validateName(edit_childname.getText().toString())) {
                        AlertDialog alertDialog =
                                new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Who Has The Kids?");
                        alertDialog.setMessage("Please enter a child's name");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        alertDialog.show();
                    } else {
                        InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the options dialog opens.
                        imm.hideSoftInputFromWindow(edit_childname.getWindowToken(), 0);
                        // Only the "EditChild" tag opens the edit options; an empty tag or any
                        // other tag opens the add options.
                        if (!TextUtils.isEmpty(strTag)) {
                            if (strTag.equalsIgnoreCase("EditChild")) {
                                showPopOptionsForKids("EditChild");
                            } else {
                                showPopOptionsForKids("Add");
                            }
                        } else {
                            showPopOptionsForKids("Add");
                        }

                    }
                }
                break;
            case R.id.button_child_color:
                if (isUserPrimary) {
                    Intent colorintent = new Intent(getActivity(), ColorListActivity.class);
                    colorintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 1 is handled in onActivityResult as a colour choice.
                    startActivityForResult(colorintent, 1);
                }
                break;
            default:
                break;
        }
    }




    /**
     * Handles the results of the color picker, avatar chooser,
     * gallery and camera for adding or editing a child.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The colour picker must return a colour string in the "result" extra; Color.parseColor
        // throws IllegalArgumentException if it cannot parse it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                selectedColor = data.getStringExtra("result");
                // The background is swapped for the rounded drawable first, and that drawable's
                // GradientDrawable is then recoloured; the cast needs the resource to be a shape
                // drawable.
                btn_child_color.setBackgroundResource(R.drawable.rounded_border_transparent);
                GradientDrawable d = (GradientDrawable) btn_child_color.getBackground();
                d.setColor(Color.parseColor(selectedColor));
                btn_child_color.setPadding(18, 18, 18, 18);
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra("avatar", R.drawable.avatar_1);
                avatarID = data.getStringExtra("avatarID");
                // An avatar replaces any photo, so the path is cleared and only avatarID
                // identifies the picture.
                imagePath = "";
                // In edit mode the change is sent as an edit and the tag cleared; with no tag a
                // new child is added; with any other tag nothing is sent, though the panel is
                // still hidden.
                if (!TextUtils.isEmpty(strTag)) {
                    if (strTag.equalsIgnoreCase("EditChild")) {
                        AddData(imagePath, "Edit");
                        strTag = "";
                    }
                } else {
                    // AddData reads the name from the edit box now, so the name typed before the
                    // picture was chosen is the one sent.
                    AddData(imagePath, "Add");
                }
                LayoutSetPhoto.setVisibility(View.GONE);
                enableinter.Enable(true);
            }
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery photo replaces any avatar, so avatarID goes back to "0".
                avatarID = "0";
                Uri contentUri;
                // With no result intent nothing is sent and the photo panel stays visible.
                if (data != null) {
                    contentUri = data.getData();
                    // WHTKUtility.getPath turns the picked content URI into a file path; AddData
                    // stores it in imagePath.
                    String tmppath =
                            WHTKUtility.getPath(getActivity(), contentUri);
                    if (!TextUtils.isEmpty(strTag)) {
                        if (strTag.equalsIgnoreCase("EditChild")) {
                            AddData(tmppath, "Edit");
                            strTag = "";
                        }
                    } else {
                        AddData(tmppath, "Add");
                    }
                    LayoutSetPhoto.setVisibility(View.GONE);
                    enableinter.Enable(true);
                }
            }
        }
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                avatarID = "0";
                // The camera's picture is written to the file chosen when it was started, so the
                // path comes from cameraPath, not from the result intent.
                imagePath = cameraPath;
                // On KitKat and later the new file is added to the gallery by path; earlier
                // versions broadcast ACTION_MEDIA_MOUNTED for the external storage root instead.
                boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                if (isKitKat) {
                    WHTKUtility.galleryAddPic(getActivity(), imagePath);
                } else {
                    getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                if (!TextUtils.isEmpty(strTag)) {
                    if (strTag.equalsIgnoreCase("EditChild")) {
                        AddData(imagePath, "Edit");
                        strTag = "";
                    }
                } else {
                    AddData(imagePath, "Add");
                }
                LayoutSetPhoto.setVisibility(View.GONE);
                enableinter.Enable(true);
            }
        }
    }

    /**
     * The method EditChange.
     * Loads a child into the form for editing, or deletes it.
     */
    public void EditChange(String what, String tag, int parent, int child) {
        // parent indexes a group in mainChildList and child a child within it; both must be in
        // range of the last fetched list, or get throws IndexOutOfBoundsException.
        strTag = tag;
        if (tag.equalsIgnoreCase("EditChild")) {
            strAction = what;
            edit_childname.setText(mainChildList.get(parent).getChildList().get(child).strName);
            btn_child_color.setBackgroundResource(R.drawable.rounded_border_transparent);
            GradientDrawable d = (GradientDrawable) btn_child_color.getBackground();
            d.setColor(Color.parseColor(mainChildList.get(parent).getChildList().get(child).strColor));
            btn_child_color.setPadding(18, 18, 18, 18);
            // The add button is activated so onClick can send the loaded child as an edit through
            // the edit options.
            btn_child_add.setBackgroundResource(R.drawable.button_add_active);
            btn_child_add.setEnabled(true);
            strChildID = mainChildList.get(parent).getChildList().get(child).strChildID;
            selectedColor = mainChildList.get(parent).getChildList().get(child).strColor;
            // An avatar ID of "0" means the child has a photo, so its path is kept; otherwise the
            // avatar ID is used and the path cleared, the same pairing the requests send.
            if (mainChildList.get(parent).getChildList().get(child).iAvatarID.equalsIgnoreCase("0")) {
                imagePath = mainChildList.get(parent).getChildList().get(child).StrImagePath;
                avatarID = "0";
            } else {
                imagePath = "";
                avatarID = mainChildList.get(parent).getChildList().get(child).iAvatarID;
            }
        } else if (tag.equalsIgnoreCase("DeleteChild")) {
            // strAction is the what argument, and AddEditDeleteChildTask shows its confirmation
            // only when it is "Delete".
            strAction = what;
            strChildID = mainChildList.get(parent).getChildList().get(child).strChildID;
            AddEditDeleteChildTask();

        }
    }

    /**
     * The method AddData.
     */
    public void AddData(String tmpImagePath, String what) {
        // The fields are set first because AddEditDeleteChildTask reads strAction, strName and
        // imagePath from them rather than from arguments.
        strAction = what;
        strName = edit_childname.getText().toString();
        imagePath = tmpImagePath;
        AddEditDeleteChildTask();
        // The name is cleared only after the request is built, so the cleared text is never sent;
        // colour and avatar are not reset here.
        edit_childname.setText("");
        edit_childname.setFocusableInTouchMode(true);
        edit_childname.requestFocus();
    }

    /**
     * <p>
     * Add, Edit or Delete Child Async Task
     * </p>
     */
    private void AddEditDeleteChildTask() {
        // strAction is matched ignoring case; any value other than Add, Edit or Delete sends
        // nothing.
        if (strAction.equalsIgnoreCase("Add")) {
                    /* code to get header and parameters */
            String accessToken =
                    mPreference.getStringValue(getString(R.string.pref_accessToken));
            String userID = mPreference.getStringValue(getString(R.string.pref_userId));
            Hashtable<String, String> tableHeader =
                    mPostRequestParam.getFetchChildListHeader(mPreference
                                    .getStringValue(getString(R.string.pref_X_API_KEY)),
                            accessToken, userID);
            // The add body carries the name, image path, colour and avatar ID, and the image path
            // is also passed to the executor itself.
            List<NameValuePair> params =
                    mPostRequestParam.getAddChildParam(strName, imagePath, selectedColor,
                            avatarID);

            /* code to execute asynctask */
            HttpTaskExecutor httpTaskExecutor =
                    new HttpTaskExecutor(this, null, params, tableHeader,
                            HTTP_REQ_ADDCHILD,
                            HttpTaskExecutor.POST, imagePath);
            httpTaskExecutor.execute(mUrlFactory.addNewChildURL());

        } else if (strAction.equalsIgnoreCase("Edit")) {
                /* code to get header and parameters */
            String accessToken =
                    mPreference.getStringValue(getString(R.string.pref_accessToken));
            String userID = mPreference.getStringValue(getString(R.string.pref_userId));
            Hashtable<String, String> tableHeader =
                    mPostRequestParam.getFetchChildListHeader(mPreference
                                    .getStringValue(getString(R.string.pref_X_API_KEY)),
                            accessToken, userID);
            // The edit body also carries strChildID, set by EditChange when the child was loaded.
            List<NameValuePair> params =
                    mPostRequestParam.getEditChildParam(strName, strChildID, imagePath,
                            selectedColor, avatarID);

            /* code to execute asynctask */
            HttpTaskExecutor httpTaskExecutor =
                    new HttpTaskExecutor(this, null, params, tableHeader,
                            HTTP_REQ_EDITCHILD,
                            HttpTaskExecutor.POST, imagePath);
            httpTaskExecutor.execute(mUrlFactory.editChildURL());

        } else if (strAction.equalsIgnoreCase("Delete")) {
            // Delete only asks for confirmation here; the request is sent by deleteChildTask after
            // the positive answer and a network check, and every way out of the dialog clears
            // strTag.
            new MaterialDialog.Builder(getActivity())
                    .title("Who Has The Kids?")
                    .content("Are you sure you want to delete this kid?")
                    .positiveText("YES, FOR REALLY REAL")
                    .titleColorRes(R.color.dialog_pink)
                    .positiveColorRes(R.color.dialog_pink)
                    .neutralColorRes(R.color.text_grey)
                    .contentColorRes(R.color.black)
                    .neutralText("NOPE")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The question ends delete mode, whether or not the delete succeeds.
                            strTag = "";
                            if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                                mWHTKUtility.internetConnectionPopup(getActivity());
                            } else {
                                deleteChildTask();
                            }
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            strTag = "";
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            strTag = "";
                        }
                    })
                    .show();

        }
    }

    /**
     * <P>
     * Delete Child
     * </p>
     */
    private void deleteChildTask() {
                /* code to get header and parameters */
        String accessToken =
                mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> tableHeader =
                mPostRequestParam.getFetchChildListHeader(mPreference
                                .getStringValue(getString(R.string.pref_X_API_KEY)), accessToken,
                        userID);
        // Deletion sends only the child ID, so the executor is built without an image path.
        List<NameValuePair> params = mPostRequestParam.getDeleteChildParam(strChildID);

                /* code to execute asynctask */
        HttpTaskExecutor httpTaskExecutor =
                new HttpTaskExecutor(this, null, params, tableHeader,
                        HTTP_REQ_DELETECHILD, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.deleteChildURL());

    }

    /**
     * The method Camera.
     */
    public String Camera() {
        // Creates the WHTK folder on external storage, names the file "IMG" plus the current time
        // in milliseconds plus ".jpeg" (a time of 1234 gives IMG1234.jpeg), and asks the camera to
        // write there.
        String filepath;
        String parentdir = Environment.getExternalStorageDirectory() + "/WHTK";
        File parentDirFile = new File(parentdir);
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists.
        parentDirFile.mkdirs();

        if (!(parentDirFile.isDirectory())) {
            String dir = Environment.getExternalStorageDirectory() + "";

        }
        Calendar cal = Calendar.getInstance();
        String filename = "IMG" + cal.getTimeInMillis() + ".jpeg";

        filepath = Environment.getExternalStorageDirectory() + "/WHTK/" + filename;
        File file = new File(filepath);
        Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to save the full picture to this file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, 4);
        // The path is returned as soon as the camera starts, before any picture exists; the result
        // comes later as request code 4.
        return filepath;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Also called directly from the options dialog's cancel button, not only by the fragment
        // manager; imagePath and avatarID are kept as they were.
        super.onHiddenChanged(hidden);
        // Hiding the fragment clears the name, ends an edit or delete in progress and resets the
        // colour and its button to the default, keeping 18 px padding to match the other colour states.
        if (hidden) {
            edit_childname.setText("");
            strTag = "";
            selectedColor = "#EE1F59";
            btn_child_color.setBackground(getResources().getDrawable(
                    R.drawable.rounded_border_children));
            btn_child_color.setPadding(18, 18, 18, 18);
        }
    }


    /**
     *<p>
     * ViewPager Listener
     *</p>
     */
    public class DetailOnPageChangeListener extends
            ViewPager.SimpleOnPageChangeListener {

        /**
         * Writes the same currentPosition field as the anonymous listener set in initUI, and
         * getCurrentPage reads it back.
         */
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        public final int getCurrentPage() {
            return currentPosition;
        }
    }

    @Override
    public void httpResponse(String responseString, int requestType) {
        // Replies that arrive after the fragment has left its activity are dropped, since every
        // branch uses the activity or the views.
        if(isAdded()) {
            switch (requestType) {
                case HTTP_REQ_FETCHCHILDLIST:
                    // The page is read before the adapter is replaced so setCurrentItem can return
                    // to it afterwards.
                    currentPosition = mPager.getCurrentItem();
                    mainChildModel = new ChildrenBean();
                    mainChildList = new ArrayList<>();
                    singleChildModel = new ChildDetailBean();
                    childDetailList = new ArrayList<ChildDetailBean>();
                    FetchChildParser fetchChildParser = new FetchChildParser();
                    // The parsed list replaces the placeholders above; the first child of the
                    // first group carries the success flag and message for the whole reply.
                    mainChildList = fetchChildParser.parseChildListwithslots(responseString);
                    if (mainChildList != null) {
                        singleChildModel = mainChildList.get(0).getChildList().get(0);
                        if (singleChildModel != null) {
                            // success 0 with the message "No Data available." shows an empty
                            // pager; success 0 with any other message leaves the pager as it was.
                            if (singleChildModel.success == 0) {
                                if (singleChildModel.message.equalsIgnoreCase("No Data available.")) {
                                    mainChildList = new ArrayList<>();
                                    adapter = new AddChildPagerAdapter(
                                            getActivity().getSupportFragmentManager(),
                                            mainChildList);
                                    mPager.setAdapter(adapter);
                                    mPager.setCurrentItem(currentPosition);
                                    // The indicator is attached only when there is more than one
                                    // page, so with an empty list it is never attached.
                                    if (mainChildList.size() > 1) {
                                        circle.setViewPager(mPager);
                                    }
                                }
                            } else {
                                // A new adapter is built on the activity's support fragment
                                // manager for every successful fetch, and the saved page is
                                // restored on it.
                                adapter = new AddChildPagerAdapter(
                                        getActivity().getSupportFragmentManager(), mainChildList);
                                mPager.setAdapter(adapter);
                                mPager.setCurrentItem(currentPosition);
                                if (mainChildList.size() > 1) {
                                    circle.setViewPager(mPager);
                                }
                            }
                        }
                    }
                    break;
                case HTTP_REQ_ADDCHILD:
                    AddChildParser addChildParser = new AddChildParser();
                    SignUpBean bean = addChildParser.parseChildResponse(responseString);
                    // A success flag of 1 shows a toast and fetches the list again; any other
                    // value shows the server's message and the list is left as it was.
                    if (bean.success == 1) {
                        Toast.makeText(getActivity(), "Added Successfully", Toast.LENGTH_SHORT).show();
                        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                            mWHTKUtility.internetConnectionPopup(getActivity());
                        } else {
                            FetchChildListTask();
                        }
                    } else {
                        Toast.makeText(getActivity(), bean.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HTTP_REQ_EDITCHILD:
                    AddChildParser editChildParser = new AddChildParser();
                    SignUpBean editchildbean = editChildParser.parseChildResponse(responseString);
                    // Same handling as an add: on success the list is fetched again so the pager
                    // shows the edited child.
                    if (editchildbean.success == 1) {
                        Toast.makeText(getActivity(), "Edited Successfully", Toast.LENGTH_SHORT) .show();
                        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                            mWHTKUtility.internetConnectionPopup(getActivity());
                        } else {
                            FetchChildListTask();
                        }
                    } else {
                        Toast.makeText(getActivity(), editchildbean.message,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HTTP_REQ_DELETECHILD:
                    AddChildParser deleteChildParser = new AddChildParser();
                    SignUpBean delbean = deleteChildParser.parseChildResponse(responseString);
                    // A successful delete also clears the name box and the tag before the list is
                    // fetched again.
                    if (delbean.success == 1) {
                        Toast.makeText(getActivity(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        edit_childname.setText("");
                        strTag = "";
                        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                            mWHTKUtility.internetConnectionPopup(getActivity());
                        } else {
                            FetchChildListTask();
                        }
                    } else {
                        Toast.makeText(getActivity(), delbean.message,Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
