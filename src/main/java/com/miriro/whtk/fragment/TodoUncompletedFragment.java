package com.miriro.whtk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.TodoUncompletedAdapter;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.listener.HTTPCacheResponseUpdator;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.TodoListParser;
import com.miriro.whtk.parser.TodoMarkCUParser;
import com.miriro.whtk.task.HTTPCachedResponseTask;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.SortTodoUncompletedList;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Acts as listener for its own HTTP tasks, for the cached-response task and for row clicks; each
 * adapter it builds receives this fragment as its first argument.
 */
public class TodoUncompletedFragment extends Fragment implements HTTPResponseUpdator, View.OnClickListener, HTTPCacheResponseUpdator {

    private ViewGroup contentView = null;
    public ListView todoList;

    private Preference mPreference;
    private WHTKUtility mWHTKUtility;
    private PostRequestParam mPostRequestParam = null;
    private URLFactory mUrlFactory;
    /**
     * Holds only the most recently parsed list reply; it is replaced on every list request and
     * reply.
     */
    private ArrayList<TodoDetailBean> todoDetailList;
    /**
     * Backing list for what is shown: filled from list replies, and edited in place by
     * deleteFromTODOList and updateTodoListOnMarkedCompleted before each rebind.
     */
    private ArrayList<TodoDetailBean> historytodoDetailList;
    private TodoUncompletedAdapter todoUncompletedAdapter;
    private Context context;

    /**
     * Set in onCreateView when the stored user type equals "Primary" ignoring case; onClick allows
     * deleting only when it is true.
     */
    private boolean isUserPrimary;

    /**
     * Request codes that httpResponse switches on; code 4 comes only from the cache task and is
     * forwarded as code 1, so cached and live list replies share one path.
     */
    private final int HTTP_TODO_UNCOMLPETE_LIST=1;
    private final int HTTP_TODO_MARKTODO=2;
    private final int HTTP_REQ_DELETE_TODO= 3;
    private final int HTTPCACHE_TODOUNCOM_CACHELIST=4;
    private int mLastVisibleElement;
    private int todo_prev_count = 0, todo_fetch_count = 0;
    private String todo_ID,is_main;
    /**
     * Bean taken from the tag of the last clicked handoff or delete view; showCreateHandoffDialog
     * reads it from here.
     */
    TodoDetailBean todoDetailBean = new TodoDetailBean();
    /**
     * True from onCreateView until the first onResume, which then clears it instead of starting a
     * second load.
     */
    private boolean onCreateRunned = false;
    /**
     * Set by a pull-down and cleared by a successful list reply; it decides whether a failed list
     * reply first empties the shown list.
     */
    private boolean is_fromrefresh=false;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * While true, the list fetch runs with its progress flag off and the next list reply stops the
     * swipe spinner and clears it.
     */
    public boolean isPullDownRefreshOn = false;
    /**
     * "y" deletes only this occurrence and a successful reply removes just the row; "n" deletes
     * the series and a successful reply reloads the whole list; reset to "" each time the delete
     * dialog is built.
     */
    String only_current = "";
    /**
     * Sorted copy bound to the adapter, rebuilt from historytodoDetailList after each change; it
     * holds the same bean objects, so the date set while sorting also lands on the history beans.
     */
    ArrayList<TodoDetailBean> mTodoListwithSortedDate = new ArrayList<TodoDetailBean>();
    TodoUncompletedAdapter.DeleteMarkedToDoInterface DeleteMarkinterface;
    private Fragment mCurrentFragment;
    private TodoDetailBean todobeanForMarked = new TodoDetailBean();
    private boolean isMarkedTodo = false;
    private String tsModifiedForMarkedTodo="";

    /**
     * Passed to setSelectionFromTop after each adapter rebind, so a rebuilt list keeps the
     * position they hold.
     */
    int index = 0, top = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_todo_uncompleted, container, false);
        context = getActivity();
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(getActivity());
        mUrlFactory = new URLFactory();
        onCreateRunned = true;

        if (mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary")) {

            isUserPrimary = true;

        }

        initUI(contentView);



        // First load; because onCreateRunned was set above, the onResume that follows does not
        // load again.
        refreshTODOList();
        DeleteMarkinterface = new TodoUncompletedAdapter.DeleteMarkedToDoInterface() {

            @Override
            public void InterTodo(String tag, String _StrId,String is_main) {

                // Any other tag is ignored. Without a connection only the popup is shown and
                // nothing is sent.
                if(tag.equalsIgnoreCase("ToDoComplete")) {

                    if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
                        mWHTKUtility.internetConnectionPopup(getActivity());
                    } else
                    {
                        // Stored in fields because markCompleteToDoTask and the later reply both
                        // read them rather than taking them as arguments.
                        todo_ID=_StrId;
                        TodoUncompletedFragment.this.is_main = is_main;
                        markCompleteToDoTask();
                    }
                }
            }
        };
        return contentView;
    }

    private void markCompleteToDoTask() {

        String access_token = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String user_Id = mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> mPostParam = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), access_token, user_Id);
        List<NameValuePair> postparms = mPostRequestParam.getMarked_TODOParam(todo_ID,is_main);
        HttpTaskExecutor mHttpTaskExcutor = new HttpTaskExecutor(this, null, postparms, mPostParam, HTTP_TODO_MARKTODO, HttpTaskExecutor.POST);
        mHttpTaskExcutor.execute(mUrlFactory.getMarkTodoURL());

    }


    /**
     * Offline counterpart of fetchTODOlistTask: same header and URL, but run through
     * HTTPCachedResponseTask with code 4, which httpCachedResponse forwards as a list reply.
     */
    private void fetchTODOListFromCache() {
        // Emptied as before a live fetch, so the cached reply replaces what was shown.
        historytodoDetailList = new ArrayList<TodoDetailBean>();
        todoDetailList = new ArrayList<TodoDetailBean>();
        String access_token = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String user_Id = mPreference.getStringValue(getString(R.string.pref_userId));
        String ts_Modifed = mPreference.getStringValue(getString(R.string.pref_todoUnList_Timestamp));
        // An empty stored timestamp becomes "0000-00-00 00:00:00", the same value httpResponse
        // stores after an empty reply; a null value is passed on unchanged.
        if (ts_Modifed != null && ts_Modifed.length() <= 0) {
            ts_Modifed = "0000-00-00 00:00:00";
        }
        Hashtable<String, String> mPostParam = mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), access_token, user_Id, ts_Modifed);

        HTTPCachedResponseTask mCacheResponseTask = new HTTPCachedResponseTask(this, HTTPCACHE_TODOUNCOM_CACHELIST, mPostParam);
        mCacheResponseTask.execute(mUrlFactory.getTodoListURL_v1("noncompleted"));

    }

    /**
     * Live list fetch by GET; the reply arrives as HTTP_TODO_UNCOMLPETE_LIST and is appended to
     * the just-emptied history list.
     */
    private void fetchTODOlistTask() {
        historytodoDetailList = new ArrayList<TodoDetailBean>();
        todoDetailList = new ArrayList<TodoDetailBean>();
        String access_token = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String user_Id = mPreference.getStringValue(getString(R.string.pref_userId));
        String ts_Modifed = mPreference.getStringValue(getString(R.string.pref_todoUnList_Timestamp));
        if (ts_Modifed != null && ts_Modifed.length() <= 0) {
            ts_Modifed = "0000-00-00 00:00:00";
        }
        Hashtable<String, String> mPostParam = mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), access_token, user_Id, ts_Modifed);
        HttpTaskExecutor mHttpTaskExcutor;
        // no progress dialog while the pull-down indicator is already showing
        if (isPullDownRefreshOn) {
            mHttpTaskExcutor = new HttpTaskExecutor(this, null, null, mPostParam, HTTP_TODO_UNCOMLPETE_LIST, HttpTaskExecutor.GET, false, 1);
        } else {
            mHttpTaskExcutor = new HttpTaskExecutor(this, null, null, mPostParam, HTTP_TODO_UNCOMLPETE_LIST, HttpTaskExecutor.GET, true, 1);
        }
        mHttpTaskExcutor.execute(mUrlFactory.getTodoListURL_v1("noncompleted"));

    }


    /**
     * Finds the list and the swipe layout; a pull-down sets both refresh flags and then calls
     * refreshContentOnSwipe.
     */
    private void initUI(View contentView) {
        todoList = (ListView) contentView.findViewById(R.id.todo_list);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.text_green_light, R.color.blue);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                is_fromrefresh=true;
                isPullDownRefreshOn = true;
                refreshContentOnSwipe();
            }
        });

    }


    /**
     * Forwards the cached list reply as a live one; other codes are ignored.
     */
    @Override
    public void httpCachedResponse(String _StrResponse, int _IntRequestCode) {
        switch (_IntRequestCode) {
            case HTTPCACHE_TODOUNCOM_CACHELIST:
                httpResponse(_StrResponse, HTTP_TODO_UNCOMLPETE_LIST);
                break;
        }
    }

    @Override
    public void httpResponse(String responseString, int requestCode) {
        // Replies that arrive after the fragment is detached are dropped, because getString and
        // getActivity below need an attached fragment.
        if(!isAdded())
        {
            return;
        }
        switch (requestCode) {
            case HTTP_TODO_UNCOMLPETE_LIST:
                // The spinner stops whatever the reply contains.
                if (isPullDownRefreshOn) {
                    swipeRefreshLayout.setRefreshing(false);
                    isPullDownRefreshOn = false;
                }

                // A non-null empty reply resets the stored timestamp, so the next fetch sends the
                // all-zero date; a null reply leaves it unchanged.
                if (responseString != null && (responseString.equalsIgnoreCase("") || responseString.length() == 0)) {
                    mPreference.savePreferences(getString(R.string.pref_todoUnList_Timestamp), "0000-00-00 00:00:00");
                }
                TodoListParser mTodoListParser = new TodoListParser();
                todoDetailList = mTodoListParser.getTodoResponse(responseString);
                // The first parsed element carries the success flag and the new timestamp; if the
                // parser returns null or an empty list, nothing is rebound and the previous
                // adapter stays.
                if (historytodoDetailList != null && todoDetailList != null && todoDetailList.size() > 0) {
                    if (todoDetailList.get(0).success == 1) {

                        // Saved so the next list request sends this reply's timestamp in its
                        // header.
                        mPreference.savePreferences(getString(R.string.pref_todoUnList_Timestamp), todoDetailList.get(0).mTimeStamp);
                        if (is_fromrefresh) {
                            is_fromrefresh = false;
                        }
                        // Results are appended to the history list rather than replacing it.
                        // fetchTODOlistTask and fetchTODOListFromCache empty that list before each
                        // request, so a reload does not duplicate items.
                        historytodoDetailList.addAll(todoDetailList);
                        // Each bean gets a display date from dtTask, then the copy is ordered by
                        // SortTodoUncompletedList before binding.
                        mTodoListwithSortedDate = new ArrayList<>();
                        for (TodoDetailBean mTodoDetailBean : historytodoDetailList) {
                            mTodoDetailBean.date = WHTKUtility.getDateFormat(mTodoDetailBean.dtTask);
                            mTodoListwithSortedDate.add(mTodoDetailBean);
                        }
                        Collections.sort(mTodoListwithSortedDate, new SortTodoUncompletedList());

                        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
                        todoList.setAdapter(todoUncompletedAdapter);
                        // The adapter also receives the list's scroll events.
                        todoList.setOnScrollListener(todoUncompletedAdapter);
                        todoList.setSelectionFromTop(index, top);
                    } else {

                        // On a failed reply no sort or scroll listener is set; the adapter gets
                        // historytodoDetailList as it stands, and a reply that did not come from a
                        // pull-down first replaces it with an empty list.
                        if (!is_fromrefresh) {
                            historytodoDetailList = new ArrayList<TodoDetailBean>();
                            is_fromrefresh = false;
                        }
                        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), historytodoDetailList, DeleteMarkinterface);
                        todoList.setAdapter(todoUncompletedAdapter);
                        todoList.setSelectionFromTop(index, top);
                    }
                }
                break;


                case HTTP_TODO_MARKTODO: {

                    TodoMarkCUParser mFMailSignUpParser=new TodoMarkCUParser();
                    TodoDetailBean mSignUpBean = mFMailSignUpParser.parseSignUpResponse(responseString);
                    if (mSignUpBean != null) {
                        if (mSignUpBean.success == 1) {
                            isMarkedTodo = true;
                            tsModifiedForMarkedTodo = mSignUpBean.tsModified;
                            deleteFromTODOList();
                        }

                    }
                    break;
                }
            // On success, a single-occurrence delete ("y") removes the row locally, while a series
            // delete goes through updateTodoList for a full reload; local notifications are then
            // refetched. On failure the server's message is shown.
            case HTTP_REQ_DELETE_TODO: {

                AddChildParser mAddChildParser = new AddChildParser();
                SignUpBean mSignUpBean = new SignUpBean();
                mSignUpBean = mAddChildParser.parseChildResponse(responseString);
                if (mSignUpBean.success == 1) {
                    if (only_current.equalsIgnoreCase("y")) {
                        deleteFromTODOList();
                    } else {
                        updateTodoList();
                    }
                    getLocalNotificationTask();

                    Toast.makeText(context, "Todo Deleted Successfully", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(context, mSignUpBean.message, Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.handsoff:
                todoDetailBean = (TodoDetailBean) v.getTag();
                showCreateHandoffDialog();
                break;
            case R.id.delete_appt:
                if (isUserPrimary) {
                    todoDetailBean = (TodoDetailBean) v.getTag();
                    deleteAddtodoDialog(todoDetailBean);
                } else {
                    WHTKUtility.AlertBox("Only Primary Caregivers can delete todos.", context);

                }

                break;
        }
    }

    public void showCreateHandoffDialog() {
        HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
        uiDialogMessage.setApptData(todoDetailBean, "todo");
        uiDialogMessage.show(getFragmentManager(), "dialog");
    }

    private void deleteAddtodoDialog(final TodoDetailBean todoDetailBean) {
        only_current = "";
        final MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
        builderSingle.title("Delete for real?");
        builderSingle.content("Are you absolutely sure you want to delete this todo?");
        // repeating todos offer a choice between deleting only this one or the whole series
        if (!todoDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
            builderSingle.items(R.array.deleteAddtodooptions);

            final MaterialDialog.ListCallbackSingleChoice deleteChoice = new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    if (which == 0) {
                        only_current = "y";
                        dialog.dismiss();
                        if (!mWHTKUtility.haveNetworkConnection(context)) {
                            mWHTKUtility.internetConnectionPopup(context);
                        } else {
                            todo_ID=todoDetailBean.iTodoID;
                            deleteTODOTask(todoDetailBean.iTodoID, only_current, todoDetailBean.is_main);
                            dialog.dismiss();
                        }

                    }
                    if (which == 1) {
                        only_current = "n";

                        if (!mWHTKUtility.haveNetworkConnection(context)) {
                            mWHTKUtility.internetConnectionPopup(context);
                        } else {
                            todo_ID=todoDetailBean.iTodoID;
                            deleteTODOTask(todoDetailBean.iTodoID, only_current, todoDetailBean.is_main);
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
                    // Passes the dialog's selected index, so pressing the button without touching
                    // the list deletes using the preselected index 0.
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
                        todo_ID=todoDetailBean.iTodoID;
                        deleteTODOTask(todoDetailBean.iTodoID, only_current, todoDetailBean.is_main);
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

    private void deleteTODOTask(String iTodoID, String only_current, String is_main) {
        String access_token = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String user_Id = mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String, String> mPostParam = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), access_token, user_Id);
        List<NameValuePair> postparms = mPostRequestParam.getDeleteTODOParam(iTodoID, only_current, is_main);

        HttpTaskExecutor mHttpTaskExcutor = new HttpTaskExecutor(this, null, postparms, mPostParam, HTTP_REQ_DELETE_TODO, HttpTaskExecutor.POST);
        mHttpTaskExcutor.execute(mUrlFactory.getDeleteTODOURL());
    }


    /**
     * The intent carries no extras; the bean is placed on the DataSource singleton before the edit
     * activity starts.
     */
    public void editChild(TodoDetailBean mTODODetailBean) {
        Intent mIntent = new Intent(context, AddToDoEditDeleteActivity.class);
        DataSource.getInstance().setmTODODetailBean(mTODODetailBean);
        startActivity(mIntent);
    }

    public void updateTodoListOnMarkedCompleted(TodoDetailBean mTodoDetailBean) {

        mTodoDetailBean.eRead = "n";
        historytodoDetailList.add(mTodoDetailBean);
        mTodoListwithSortedDate = new ArrayList<>();
        for (TodoDetailBean mBean : historytodoDetailList) {
            mBean.date = WHTKUtility.getDateFormat(mBean.dtTask);
            mTodoListwithSortedDate.add(mBean);
        }
        Collections.sort(mTodoListwithSortedDate, new SortTodoUncompletedList());

        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
        todoList.setAdapter(todoUncompletedAdapter);
        todoList.setOnScrollListener(todoUncompletedAdapter);
        todoList.setSelectionFromTop(index, top);


    }


    public void deleteFromTODOList() {
        for (int i = 0; i < historytodoDetailList.size(); i++) {

            if (historytodoDetailList.get(i).iTodoID.equalsIgnoreCase(todo_ID)) {
                todobeanForMarked = historytodoDetailList.get(i);
                historytodoDetailList.remove(i);

                break;

            }
        }
        mTodoListwithSortedDate = new ArrayList<>();
        for (TodoDetailBean mBean : historytodoDetailList) {
            mBean.date = WHTKUtility.getDateFormat(mBean.dtTask);
            mTodoListwithSortedDate.add(mBean);
        }
        Collections.sort(mTodoListwithSortedDate, new SortTodoUncompletedList());
        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
        todoList.setAdapter(todoUncompletedAdapter);
        todoList.setOnScrollListener(todoUncompletedAdapter);
        todoList.setSelectionFromTop(index, top);

        // hand the todo just marked as completed over to the completed list
        if(isMarkedTodo)
        {
            isMarkedTodo=false;
            // The sibling's pull-down flag is set before the hand-off, and the bean gets the
            // tsModified from the mark reply.
            if(mCurrentFragment instanceof TodoCompletedFragment)
            {
                ((TodoCompletedFragment)mCurrentFragment).isPullDownRefreshOn=true;
                todobeanForMarked.tsModified=tsModifiedForMarkedTodo;
                ((TodoCompletedFragment)mCurrentFragment).updateTodoListOnMarkedCompleted(todobeanForMarked);
            }
        }
    }




    public void swipeDownRefresh(int _IntLastElement) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already loaded the list on first show
        if (!onCreateRunned) {
            refreshTODOList();
        } else {
            // Once cleared, every later resume, including calls through updateTodoList, reloads
            // the list.
            onCreateRunned = false;
        }
    }

    /**
     * Reloads by calling onResume, which also runs the superclass onResume again; if
     * onCreateRunned is still true, the call only clears it and loads nothing.
     */
    public void updateTodoList() {
        onResume();
    }


    /**
     * Resets the counters and both lists before loading. Offline, it shows the popup and still
     * loads from the cache.
     */
    public void refreshTODOList() {


        todo_prev_count = 0;
        todo_fetch_count = 0;
        historytodoDetailList = new ArrayList<TodoDetailBean>();
        todoDetailList = new ArrayList<TodoDetailBean>();
        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());
            fetchTODOListFromCache();
        } else {

            fetchTODOlistTask();

        }

    }
    /**
     * Unlike refreshTODOList, this does not reset the counters or lists itself; the fetches clear
     * the lists, fetchTODOlistTask online and fetchTODOListFromCache offline.
     */
    public void refreshContentOnSwipe() {
        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());
            fetchTODOListFromCache();
        } else {

            fetchTODOlistTask();
        }
    }

    /**
     * Sibling fragment used by deleteFromTODOList when a mark-complete succeeds.
     */
    public void setFragment(Fragment mFragment) {
        this.mCurrentFragment=mFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs fetchLocalNotificationTask on a new LocalNotificationManagement for this context;
     * httpResponse calls it after each successful delete.
     */
    private void getLocalNotificationTask() {
        LocalNotificationManagement mLocalNotificationManagement = new LocalNotificationManagement(context);
        mLocalNotificationManagement.fetchLocalNotificationTask();


    }
}
