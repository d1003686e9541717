package com.miriro.whtk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ForgotPasswordDetailBean;
import com.miriro.whtk.customviews.AddToDo_Dialog;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ForgotpasswordParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.ReadBadgeCountManager;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class TODOFragment extends Fragment implements View.OnClickListener, HTTPResponseUpdator {
    /**
     * View id given to the floating button in setCircularMenu and matched in onClick; it is a
     * plain integer, not a generated resource id.
     */
    private final int BUTTON_ACTION_ID = 1;
    Context context;
    private URLFactory mUrlFactory;
    private PostRequestParam mPostRequestParam = null;
    private FloatingActionButton mRightLowerButton;
    private ImageView fabIconNew = null;
    private LinearLayout mLayout_Fab;
    /**
     * Request code handed to HttpTaskExecutor and received back in httpResponse to tell which call
     * finished.
     */
    private final int HTTP_REQ_RESETBADGE = 2;

    private WHTKUtility mWHTKUtility;
    private Preference mPreference;

    private FragmentTransaction fragmentTransaction;
    TodoUncompletedFragment activeTodoFragment;
    TodoCompletedFragment completedTodoFragment;
    private TextView activeTodo_btn, completedTodo_btn;
    private LinearLayout activetodo_ll, completedTodo_ll;
    View activeTodo_btn_blueline, completedTodo_btn_blueline;
    private ViewGroup contentView = null;
    /**
     * Set only in onCreateView from the stored user type, and left at the field default of false
     * for any value other than Primary.
     */
    private boolean isUserPrimary;

    public TODOFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        contentView = (ViewGroup) inflater.inflate(R.layout.todo_fragment_new, container, false);

        // Must be set before initUI, which passes it to setTextAppearance.
        context = getActivity();

        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(getActivity());
        mUrlFactory = new URLFactory();

        String userType = mPreference
                .getStringValue(getString(R.string.pref_userType));
        // The match ignores case, so primary or PRIMARY also count as a primary user.
        if (userType.equalsIgnoreCase("Primary")) {
            isUserPrimary = true;
        }

        initUI(contentView);
        // Needs mLayout_Fab, which initUI has just looked up.
        if (isUserPrimary) {
            setCircularMenu();
        }

        // Without a connection only a popup is shown and the badge reset is skipped; the tab
        // fragments are still set up below.
        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());
        } else {
            resetBadgeCountTask();
        }

        // The list fragments are nested in this fragment's layout, so they belong to the child
        // manager, not the activity's.
        FragmentManager fm = getChildFragmentManager();
        fragmentTransaction = fm.beginTransaction();

        completedTodoFragment = (TodoCompletedFragment) fm.findFragmentById(R.id.fragment_completedTodo);
        activeTodoFragment = (TodoUncompletedFragment) fm.findFragmentById(R.id.fragment_activeTodo);

        // Each list fragment gets a reference to the other before either is shown.
        activeTodoFragment.setFragment(completedTodoFragment);
        completedTodoFragment.setFragment(activeTodoFragment);

        // Starts on the active tab, matching the blue line and bold text set in initUI.
        fragmentTransaction.show(activeTodoFragment);
        fragmentTransaction.hide(completedTodoFragment);
        fragmentTransaction.commit();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initTabFragments(View convertView) {

    }

    private void initUI(View convertView) {
        mLayout_Fab = (LinearLayout) convertView.findViewById(R.id.layout_Fab);
        activetodo_ll = (LinearLayout) convertView.findViewById(R.id.activetodo_ll);
        activetodo_ll.setOnClickListener(this);
        completedTodo_ll = (LinearLayout) convertView.findViewById(R.id.completedTodo_ll);
        completedTodo_ll.setOnClickListener(this);
        activeTodo_btn_blueline = convertView
                .findViewById(R.id.activeTodo_btn_blueline);
        completedTodo_btn_blueline = convertView
                .findViewById(R.id.completedTodo_btn_blueline);
        activeTodo_btn = (TextView) convertView
                .findViewById(R.id.activeTodo_btn);
        completedTodo_btn = (TextView) convertView
                .findViewById(R.id.completedTodo_btn);

        activeTodo_btn_blueline.setVisibility(View.VISIBLE);
        completedTodo_btn_blueline.setVisibility(View.GONE);
        activeTodo_btn.setTextAppearance(context, R.style.boldText);
        completedTodo_btn.setTextAppearance(context, R.style.normalText);
    }

    private void resetBadgeCountTask() {
        String session_Id = mPreference
                .getStringValue(getString(R.string.pref_accessToken));
        String userId = mPreference
                .getStringValue(getString(R.string.pref_userId));
        String key = mPreference
                .getStringValue(getString(R.string.pref_X_API_KEY));
        Hashtable<String, String> tableHeader = mPostRequestParam
                .getFetchChildListHeader(key, session_Id, userId);
        List<NameValuePair> params = mPostRequestParam
                .getResetBadgeParam("todo");

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params,
                tableHeader, HTTP_REQ_RESETBADGE, HttpTaskExecutor.POST, false);
        httpTaskExecutor.execute(mUrlFactory.getresetBadgeURL());
    }

    public void setCircularMenu() {
        // This icon view becomes the content of the floating button built by the menu library's
        // Builder.
        fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_action_new));
        FloatingActionButton.LayoutParams layoutParam = new FloatingActionButton.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRightLowerButton = new FloatingActionButton.Builder(
                getActivity()).setContentView(fabIconNew)
                .setLayoutParams(layoutParam)
                .setBackgroundDrawable(R.drawable.fab_bg).build();

        // move the button from the default parent into the fab layout
        ViewParent view = mRightLowerButton.getParent();
        ((ViewGroup) view).removeView(mRightLowerButton);
        mLayout_Fab.addView(mRightLowerButton);
        // Gives the button the id that onClick checks for; the Integer is unboxed back to an int.
        mRightLowerButton.setId(new Integer(BUTTON_ACTION_ID));

        mRightLowerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only reachable for primary users, since only they get the button.
            case BUTTON_ACTION_ID:
                showDialog();
                break;
            case R.id.activetodo_ll:
                activeTodo_btn_blueline.setVisibility(View.VISIBLE);
                completedTodo_btn_blueline.setVisibility(View.GONE);
                activeTodo_btn.setTextAppearance(context, R.style.boldText);
                completedTodo_btn.setTextAppearance(context, R.style.normalText);

                // A fresh transaction each time, because a committed one cannot be reused; these
                // tab switches are not put on the back stack.
                fragmentTransaction = getChildFragmentManager()
                        .beginTransaction();
                fragmentTransaction.show(activeTodoFragment);
                fragmentTransaction.hide(completedTodoFragment);
                fragmentTransaction.commit();
                break;

            case R.id.completedTodo_ll:
                activeTodo_btn_blueline.setVisibility(View.GONE);
                completedTodo_btn_blueline.setVisibility(View.VISIBLE);
                activeTodo_btn.setTextAppearance(context, R.style.normalText);
                completedTodo_btn.setTextAppearance(context, R.style.boldText);

                fragmentTransaction = getChildFragmentManager()
                        .beginTransaction();
                fragmentTransaction.show(completedTodoFragment);
                fragmentTransaction.hide(activeTodoFragment);
                fragmentTransaction.commit();
                break;
        }
    }

    private void showDialog() {
        AddToDo_Dialog uiDialogMessage = AddToDo_Dialog.newInstance();
        uiDialogMessage.setFragment(activeTodoFragment);
        // The dialog is tied to the active-list fragment and shown through this fragment's own
        // manager, not the child manager that holds the list fragments.
        uiDialogMessage.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void httpResponse(String response, int requestCode) {
        switch (requestCode) {
            // The reset reply is parsed with the forgot-password parser and its success field;
            // only a value of 1 leads to a refresh, and any other value returns with nothing more
            // done.
            case HTTP_REQ_RESETBADGE:
                ForgotPasswordDetailBean bean = new ForgotPasswordDetailBean();
                ForgotpasswordParser forgotpasswordParser = new ForgotpasswordParser();
                bean = forgotpasswordParser.parseForgotResponse(response);
                if (bean.success == 1)
                    getReadBadgeCountTask();
                else
                    return;
                break;
        }
    }

    // refreshes the unread badge counts
    private void getReadBadgeCountTask() {
        // A new manager is made for each refresh, bound to the activity context stored in
        // onCreateView.
        ReadBadgeCountManager mReadBadgeCountManager = new ReadBadgeCountManager(context);
        mReadBadgeCountManager.getUnreadCountTask();
    }

}
