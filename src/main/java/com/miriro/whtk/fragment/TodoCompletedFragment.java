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
import com.miriro.whtk.util.SortTodoCompletedList;
import com.miriro.whtk.util.SortTodoUncompletedList;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description : Class used to display the list of completed todos.
 */
public class TodoCompletedFragment extends Fragment implements View.OnClickListener,
        HTTPResponseUpdator, HTTPCacheResponseUpdator {

    private ViewGroup contentView;
    public ListView todoList;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows parsed from the latest list reply; reassigned on every parse and cleared before every
     * list request.
     */
    private ArrayList<TodoDetailBean> todoDetailList;
    /**
     * Rows the screen is built from: list replies are appended here, deleteFromTODOList removes
     * from it, updateTodoListOnMarkedCompleted adds to it, and every adapter rebuild starts from
     * it.
     */
    private ArrayList<TodoDetailBean> historytodoDetailList;
    /**
     * Recreated on every rebuild and also installed as the list's scroll listener.
     */
    private TodoUncompletedAdapter todoUncompletedAdapter;

    private URLFactory mUrlFactory;
    private Preference mPreference;
    private WHTKUtility mWHTKUtility;
    private PostRequestParam mPostRequestParam = null;

    /*
     * Used to define unique integer value for http request
     */
    private final int HTTP_TODO_UNCOMLPETE_LIST = 1;
    /**
     * httpResponse switches on these codes to tell list, delete and mark replies apart.
     */
    private final int HTTP_REQ_DELETE_TODO = 2;
    private final int HTTP_TODO_MARKTODO = 3;
    /**
     * Cached list replies come back under this code, and httpCachedResponse forwards them as
     * HTTP_TODO_UNCOMLPETE_LIST, so cached and live lists share one parse path.
     */
    private static final int HTTP_REQ_TODOAPPT_CACHELIST = 4;

    private Context context;
    /**
     * True only when the stored user type equals "Primary", ignoring case; onClick allows deletes
     * only when it is set.
     */
    private boolean isUserPrimary;
    private int mLastVisibleElement; // Used to store the last visible element of
    // list view
    private int todo_prev_count = 0;
    private int todo_fetch_count = 1000;
    /**
     * Bean taken from the tag of the last clicked handoff or delete button;
     * showCreateHandoffDialog reads it from here.
     */
    TodoDetailBean todoDetailBean = new TodoDetailBean();
    private String todo_ID;
    private String is_main;
    private boolean onCreateRunned = false;
    /**
     * Set by a swipe; when a list reply is not successful and this is true, historytodoDetailList
     * is kept rather than emptied before the rebuild.
     */
    private boolean is_fromrefresh = false;
    /**
     * While true, list requests pass false instead of true as the executor flag, and the next list
     * reply hides the spinner and clears it.
     */
    public boolean isPullDownRefreshOn = false;
    /**
     * Scroll position passed to setSelectionFromTop after each rebuild; nothing in this class
     * changes index or top from 0.
     */
    int index = 0;
    int top = 0;
    private Fragment mCurrentFragment;
    /**
     * "y" or "n" as chosen in the delete dialog, "" otherwise; on a successful delete "y" removes
     * the row locally and any other value refetches the list.
     */
    String only_current = "";
    /**
     * Sorted copy of historytodoDetailList handed to the adapter; rebuilt from scratch each time.
     */
    ArrayList<TodoDetailBean> mTodoListwithSortedDate = new ArrayList<>();
    /**
     * Set by a successful mark reply just before deleteFromTODOList, so that call passes the
     * removed row on; it is cleared there.
     */
    private boolean isMarkedTodo = false;
    /**
     * Row last removed by deleteFromTODOList, kept so it can be passed to the other list.
     */
    private TodoDetailBean todobeanForMarked = new TodoDetailBean();

    /**
     * The helpers are built before initUI and refreshTODOList because both read preferences and
     * network state; onCreateRunned lets the next onResume skip a second request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        contentView = (ViewGroup) inflater.inflate(
                R.layout.fragment_todo_uncompleted, container, false);
        context = getActivity();
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();
        mPreference = new Preference(getActivity());
        mUrlFactory = new URLFactory();
        onCreateRunned = true;

        if (mPreference.getStringValue(getString(R.string.pref_userType))
                .equalsIgnoreCase("Primary")) {
            isUserPrimary = true;
        }

        initUI(contentView);

        // The adapter is built only when a list reply arrives, and it receives whatever
        // DeleteMarkinterface holds at that moment, which is assigned just below.
        refreshTODOList(); // Used for displaying list values
        // Mark todo event
        DeleteMarkinterface = new TodoUncompletedAdapter.DeleteMarkedToDoInterface() {
            @Override
            public void InterTodo(String tag, String _StrId, String is_main_todo) {
                if (tag.equalsIgnoreCase("ToDoComplete")) {
                    if (!mWHTKUtility
                            .haveNetworkConnection(getActivity())) {
                        mWHTKUtility.internetConnectionPopup(getActivity());
                    } else {
                        todo_ID = _StrId;
                        is_main = is_main_todo;
                        markCompleteToDoTask();
                    }
                }
            }
        };

        return contentView;
    }

    /**
     * @description : Used to create instance reference for all the UI
     * components.
     */
    private void initUI(View contentView) {
        // The swipe listener sets isPullDownRefreshOn so the list reply can stop the spinner, and
        // is_fromrefresh so a failed reply keeps the current rows.
        todoList = (ListView) contentView.findViewById(R.id.todo_list);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.activity_main_swipe_refresh_layout);

        //SWIPE Refresh layout
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.text_green_light, R.color.blue);
        // Starts with the spinner hidden; only a user swipe shows it.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullDownRefreshOn = true;
                is_fromrefresh = true;
                refreshContentOnSwipe();
            }
        });
    }

    /**
     * @description Marked Todo Task call.
     */

    private void markCompleteToDoTask() {
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));


        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getMarked_TODOParam(todo_ID, is_main);
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_TODO_MARKTODO, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getMarkTodoURL());
    }

    /**
     * @description To fetch the completed todo list from cache
     */
    private void fetchTODOListFromCache() {
        // Cleared as before a server fetch, so the cached reply replaces the loaded rows.
        historytodoDetailList = new ArrayList<TodoDetailBean>();
        // Uses the same header and the same "completed" URL as the server fetch, so the cached
        // reply fills the same list.
        todoDetailList = new ArrayList<TodoDetailBean>();

        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        String timestamp = mPreference.getStringValue(getString(R.string.pref_todoComList_Timestamp));
        // An empty stored timestamp becomes "0000-00-00 00:00:00" before it goes into the header;
        // a null one is passed on unchanged.
        if (timestamp != null && timestamp.length() <= 0) {
            timestamp = "0000-00-00 00:00:00";
        }
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID, timestamp);

        // The reply comes back through httpCachedResponse under HTTP_REQ_TODOAPPT_CACHELIST.
        HTTPCachedResponseTask httpCachedResponseTask = new HTTPCachedResponseTask(this, HTTP_REQ_TODOAPPT_CACHELIST, tableHeader);
        httpCachedResponseTask.execute(mUrlFactory.getTodoListURL_v1("completed"));
    }


    /**
     * @description Fetches the completed todo list from the server
     */
    private void fetchTODOlistTask() {

        // Clears both lists so the reply's rows replace the shown rows instead of adding to them.
        historytodoDetailList = new ArrayList<TodoDetailBean>();
        todoDetailList = new ArrayList<TodoDetailBean>();
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        String timestamp = mPreference.getStringValue(getString(R.string.pref_todoComList_Timestamp));
        if (timestamp != null && timestamp.length() <= 0) {
            timestamp = "0000-00-00 00:00:00";
        }
        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),
                accessToken, userID, timestamp);

        HttpTaskExecutor httpTaskExecutor;

        // The two branches differ only in the boolean argument: false during a pull-down refresh,
        // true otherwise.
        if (isPullDownRefreshOn) {
            httpTaskExecutor = new HttpTaskExecutor(this, null,
                    null, tableHeader, HTTP_TODO_UNCOMLPETE_LIST, HttpTaskExecutor.GET, false, 1);
        } else {
            httpTaskExecutor = new HttpTaskExecutor(this, null,
                    null, tableHeader, HTTP_TODO_UNCOMLPETE_LIST, HttpTaskExecutor.GET, true, 1);
        }

        // Reply arrives in httpResponse under HTTP_TODO_UNCOMLPETE_LIST; the timestamp saved from
        // the previous success is sent in the header.
        httpTaskExecutor.execute(mUrlFactory.getTodoListURL_v1("completed"));
    }


    /**
     * @param todoDetailBean the todo to delete
     * @description Shows the confirmation dialog for deleting a todo
     */
    private void deleteAddtodoDialog(final TodoDetailBean todoDetailBean) {

        // Reset so a choice from an earlier dialog does not carry over; if the user backs out it
        // stays "".
        only_current = "";
        MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(
                context);

        builderSingle.title("Delete for real?");
        builderSingle.content("Are you absolutely sure you want to delete this todo?");
        // When vAlertRepeat is anything but "0" the dialog lists the deleteAddtodooptions items,
        // where index 0 sends "y" and index 1 sends "n"; otherwise it shows only buttons and YES
        // sends "y".
        if (!todoDetailBean.vAlertRepeat.equalsIgnoreCase("0")) {
            builderSingle.items(R.array.deleteAddtodooptions);
            final MaterialDialog.ListCallbackSingleChoice deleteChoice = new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // For example, a tap on the first item sets only_current to "y" and, with a
                    // network, sends the delete for this bean's iTodoID and is_main.
                    if (which == 0) {
                        only_current = "y";
                        dialog.dismiss();
                        if (!mWHTKUtility
                                .haveNetworkConnection(context)) {
                            mWHTKUtility.internetConnectionPopup(context);
                        } else {
                            todo_ID =  todoDetailBean.iTodoID;

                            deleteTODOTask( todoDetailBean.iTodoID,
                                    only_current, todoDetailBean.is_main);
                            dialog.dismiss();
                        }

                    }
                    if (which == 1) {
                        only_current = "n";
                        if (!mWHTKUtility
                                .haveNetworkConnection(context)) {
                            mWHTKUtility.internetConnectionPopup(context);
                        } else {
                            todo_ID =  todoDetailBean.iTodoID;

                            deleteTODOTask( todoDetailBean.iTodoID,
                                    only_current, todoDetailBean.is_main);
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                    // Returning true keeps the tapped item selected.
                    return true;
                }
            };
            // The button deletes as the preselected choice says, as a pick does.
            builderSingle.alwaysCallSingleChoiceCallback().itemsCallbackSingleChoice(0, deleteChoice).callback(new MaterialDialog.ButtonCallback() {
                // alwaysCallSingleChoiceCallback makes deleteChoice run as soon as an item is
                // tapped, so a tap alone sends the delete.
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The selected index is 0 until the user taps another item, because the choice
                    // list is created with 0 preselected.
                    deleteChoice.onSelection(dialog, null, dialog.getSelectedIndex(), null);
                }
            });

        } else {
            // Single-option case: YES is the only way to send the delete, always with only_current
            // "y".
            builderSingle.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    only_current = "y";
                    dialog.dismiss();
                    if (!mWHTKUtility
                            .haveNetworkConnection(context)) {
                        mWHTKUtility.internetConnectionPopup(context);
                    } else {
                        todo_ID =  todoDetailBean.iTodoID;

                        deleteTODOTask( todoDetailBean.iTodoID,
                                only_current, todoDetailBean.is_main);
                        dialog.dismiss();
                    }
                }
            });
        }
        // NOPE has no callback of its own, so pressing it sends no request.
        builderSingle.titleColorRes(R.color.dialog_pink);
        builderSingle.positiveColorRes(R.color.dialog_pink);
        builderSingle.neutralColorRes(R.color.text_grey);
        builderSingle.contentColorRes(R.color.black);
        builderSingle.positiveText("YES, FOR REALLY REAL");
        builderSingle.neutralText("NOPE");
        builderSingle.show();
    }

    /**
     * @description delete todo
     */
    private void deleteTODOTask(String iTODOid, String only_current, String is_main) {
        // Sends a POST with the id, only_current and is_main; the reply, handled under
        // HTTP_REQ_DELETE_TODO, reads the only_current field, not this parameter, to choose
        // between local removal and a refetch.
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));

        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)), accessToken, userID);
        List<NameValuePair> params = mPostRequestParam.getDeleteTODOParam(iTODOid, only_current, is_main);
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, tableHeader, HTTP_REQ_DELETE_TODO, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(mUrlFactory.getDeleteTODOURL());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handsoff:
                todoDetailBean = (TodoDetailBean) v.getTag();
                showCreateHandoffDialog();
                break;

            case R.id.delete_appt:
                // Users who are not primary see only an alert, and no dialog or request follows.
                if (isUserPrimary) {
                    todoDetailBean = (TodoDetailBean) v.getTag();
                    deleteAddtodoDialog(todoDetailBean);
                } else {
                    WHTKUtility
                            .AlertBox(
                                    "Only Primary Caregivers can delete todos.",
                                    context);
                }

                break;


            default:
                break;
        }
    }

    public void showCreateHandoffDialog() {
        HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
        uiDialogMessage.setApptData(todoDetailBean, "todo");
        uiDialogMessage.show(getFragmentManager(), "dialog");
    }

    /**
     * Other request codes are ignored here.
     */
    @Override
    public void httpCachedResponse(String response, int requestCode) {

        switch (requestCode) {
            case HTTP_REQ_TODOAPPT_CACHELIST:
                httpResponse(response, HTTP_TODO_UNCOMLPETE_LIST);
                break;
        }
    }


    /**
     * @param response the response body
     * @description called when http request goes successful.
     */

    @Override
    public void httpResponse(String response, int requesCode) {
        // getString and the views need an attached fragment, so replies that arrive after
        // detaching are dropped.
        if (this.isAdded()) {
            switch (requesCode) {
                case HTTP_TODO_UNCOMLPETE_LIST:
                    if (isPullDownRefreshOn) {
                        swipeRefreshLayout.setRefreshing(false);
                        isPullDownRefreshOn = false;


                    }

                    // True only for a non-null empty reply; the stored timestamp is then reset to
                    // zeros so the next request starts from the zero timestamp.
                    if (response != null && (response.equalsIgnoreCase("") || response.length() == 0)) {
                        mPreference.savePreferences(getString(R.string.pref_todoComList_Timestamp), "0000-00-00 00:00:00");
                    }
                    TodoListParser todoListParser = new TodoListParser();
                    todoDetailList = todoListParser.getTodoResponse(response);

                    // A null or empty parse changes nothing on screen, even though the request had
                    // already emptied historytodoDetailList.
                    if (todoDetailList != null && historytodoDetailList != null && todoDetailList.size() > 0) {

                        // The first parsed row carries the success flag and timestamp for the
                        // whole reply; for example, three rows with success 1 save that timestamp,
                        // go into the emptied history, and show as three sorted rows.
                        if (todoDetailList.get(0).success == 1) {
                            mPreference.savePreferences(getString(R.string.pref_todoComList_Timestamp), todoDetailList.get(0).mTimeStamp);
                            if (is_fromrefresh) {
                                is_fromrefresh = false;
                            }
                            // Because every fetch empties the history first, this append normally
                            // replaces what was shown.
                            historytodoDetailList.addAll(todoDetailList);
                            mTodoListwithSortedDate = new ArrayList<>();
                            for (TodoDetailBean bean : historytodoDetailList) {
                                // Each row's date is derived from tsModified before
                                // SortTodoCompletedList orders the copy.
                                bean.date = WHTKUtility.getDateFormat(bean.tsModified);
                                mTodoListwithSortedDate.add(bean);
                            }
                            Collections.sort(mTodoListwithSortedDate, new SortTodoCompletedList());
                            // The fragment itself is passed to the adapter along with the
                            // delete/mark callback.
                            todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
                            todoList.setAdapter(todoUncompletedAdapter);

                            todoList.setOnScrollListener(todoUncompletedAdapter);
                            // Restore the previous scroll position
                            todoList.setSelectionFromTop(index, top);
                        } else {
                            // if there is no more data to load
                            if (!is_fromrefresh) {
                                // A non-success reply empties the rows unless it came from a
                                // swipe; the rebuild below runs either way.
                                historytodoDetailList = new ArrayList<TodoDetailBean>();
                                is_fromrefresh = false;
                            }
                            mTodoListwithSortedDate = new ArrayList<>();
                            for (TodoDetailBean bean : historytodoDetailList) {
                                bean.date = WHTKUtility.getDateFormat(bean.tsModified);
                                mTodoListwithSortedDate.add(bean);
                            }
                            Collections.sort(mTodoListwithSortedDate, new SortTodoCompletedList());
                            todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
                            todoList.setAdapter(todoUncompletedAdapter);

                            todoList.setOnScrollListener(todoUncompletedAdapter);
                            // Restore the previous scroll position
                            todoList.setSelectionFromTop(index, top);
                        }
                    }

                    break;

                case HTTP_REQ_DELETE_TODO:
                    // The delete reply is read with AddChildParser; only success 1 counts as
                    // deleted.
                    AddChildParser deleteAppointment = new AddChildParser();
                    SignUpBean signUpBean = new SignUpBean();
                    signUpBean = deleteAppointment.parseChildResponse(response);
                    if (signUpBean.success == 1) {
                        if (only_current.equalsIgnoreCase("y")) {
                            deleteFromTODOList();
                        } else {
                            updateTodoList();
                        }
                        // After either list update, local notifications are fetched again through
                        // LocalNotificationManagement.
                        getLocalNotificationTask();
                        Toast.makeText(context, "Todo Deleted Successfully", Toast.LENGTH_SHORT).show();

                    } else {
                        // On failure the server's message is shown and the list is left as is.
                        Toast.makeText(context, signUpBean.message, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case HTTP_TODO_MARKTODO:
                    // Mark Complete/ Incomplete Task
                    TodoMarkCUParser todoMarkCUParser = new TodoMarkCUParser();

                    TodoDetailBean todoDetailBean = new TodoDetailBean();
                    // A null parse or a success other than 1 is ignored without any message.
                    todoDetailBean = todoMarkCUParser.parseSignUpResponse(response);
                    if (todoDetailBean != null) {
                        if (todoDetailBean.success == 1) {
                            // Must be set before deleteFromTODOList, which checks it to pass the
                            // removed row on.
                            isMarkedTodo = true;
                            deleteFromTODOList();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Assigned in onCreateView and given to every adapter this class builds.
     */
    TodoUncompletedAdapter.DeleteMarkedToDoInterface DeleteMarkinterface;

    /**
     * @param todoDetailBean
     * @description Method to perform User redirection to add todo screen to
     * perform edit operation
     */
    public void editChild(TodoDetailBean todoDetailBean) {
        // The intent carries no extras; the bean reaches the edit screen through the shared
        // DataSource instance.
        Intent intent = new Intent(context, AddToDoEditDeleteActivity.class);
        DataSource.getInstance().setmTODODetailBean(todoDetailBean);
        startActivity(intent);
    }

    /**
     * @description Used to refresh the Todo List
     */
    public void refreshTODOList() {


        // With no network the popup is shown and the list is loaded through the cached-response
        // task instead.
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
     * The first resume after onCreateView only clears onCreateRunned, because onCreateView already
     * asked for the list; every later resume, such as returning from the edit screen, refetches.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!onCreateRunned) {
            refreshTODOList();
        } else {
            onCreateRunned = false;
        }
    }


    /**
     * @description Used to refresh the list on swipe.
     */
    public void refreshContentOnSwipe() {

        // Unlike refreshTODOList this does not empty the lists itself, but both fetch methods
        // empty them before sending.
        if (!mWHTKUtility.haveNetworkConnection(getActivity())) {
            mWHTKUtility.internetConnectionPopup(getActivity());

            fetchTODOListFromCache();
        } else {
            fetchTODOlistTask();
        }

    }


    public void updateTodoListOnMarkedCompleted(TodoDetailBean todo) {
        todo.eRead = "y";
        historytodoDetailList.add(todo);
        mTodoListwithSortedDate = new ArrayList<>();
        for (TodoDetailBean bean : historytodoDetailList) {
            bean.date = WHTKUtility.getDateFormat(bean.tsModified);
            mTodoListwithSortedDate.add(bean);
        }
        Collections.sort(mTodoListwithSortedDate, new SortTodoCompletedList());
        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
        todoList.setAdapter(todoUncompletedAdapter);

        todoList.setOnScrollListener(todoUncompletedAdapter);
        // Restore the previous scroll position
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
        for (TodoDetailBean bean : historytodoDetailList) {
            bean.date = WHTKUtility.getDateFormat(bean.tsModified);
            mTodoListwithSortedDate.add(bean);
        }
        Collections.sort(mTodoListwithSortedDate, new SortTodoCompletedList());
        todoUncompletedAdapter = new TodoUncompletedAdapter(this, getActivity(), mTodoListwithSortedDate, DeleteMarkinterface);
        todoList.setAdapter(todoUncompletedAdapter);

        todoList.setOnScrollListener(todoUncompletedAdapter);
        // Restore the previous scroll position
        todoList.setSelectionFromTop(index, top);

        // Hand a todo marked as incomplete over to the uncompleted list
        if (isMarkedTodo) {
            // Cleared first so a later delete reply does not also pass a row on.
            isMarkedTodo = false;
            if (mCurrentFragment instanceof TodoUncompletedFragment) {
                ((TodoUncompletedFragment) mCurrentFragment).isPullDownRefreshOn = true;
                ((TodoUncompletedFragment) mCurrentFragment).updateTodoListOnMarkedCompleted(todobeanForMarked);
            }
        }

    }


    /**
     * Refetches through onResume, which requests the list whenever onCreateRunned is already
     * false, as it is after the first resume.
     */
    public void updateTodoList() {
        onResume();
    }

    /**
     * Builds a LocalNotificationManagement on the stored context and starts its fetch of local
     * notifications.
     */
    private void getLocalNotificationTask() {
        LocalNotificationManagement localNotificationManagement = new LocalNotificationManagement(context);
        localNotificationManagement.fetchLocalNotificationTask();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must be called before a mark reply arrives for the marked row to be passed to the other
     * list.
     */
    public void setFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }
}
