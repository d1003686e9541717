/*
 * Drives the home screen: a strip of pending hand-offs sits above either a date-grouped list or a
 * calendar of appointments and to-dos. The choice between list and calendar is kept in preferences
 * and flipped by an image on the host activity. A refresh starts with the unread hand-off list,
 * from the network or, when offline, from the cache; its handler then fetches the home list the
 * same way, and the home list handler regroups the parsed data by date and rebuilds both the list
 * adapter and the calendar adapter. Taps from the adapters, the floating menu and the layout all
 * come through onClick, keyed by view id and carrying their bean in the view tag. Deletes, marking
 * a to-do done and accepting or declining a hand-off are posted through HttpTaskExecutor and
 * answered in httpResponse by request code; cached answers are mapped onto the same codes, so both
 * paths share one parser per list.
 */
package com.miriro.whtk.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.CalendarViewAdapter;
import com.miriro.whtk.adapter.HandsListView;
import com.miriro.whtk.adapter.HomeListViewAdapter;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customfonts.CustomHorizontalScrollView;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.listener.HTTPCacheResponseUpdator;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.HandoffAcceptDeclineParser;
import com.miriro.whtk.parser.HandoffListParser;
import com.miriro.whtk.parser.HomePageParser;
import com.miriro.whtk.parser.TodoMarkCUParser;
import com.miriro.whtk.task.HTTPCachedResponseTask;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.CalendarUtil;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.SortDate;
import com.miriro.whtk.util.SortHandsOff;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * Implements the click listener and both response callbacks, so taps, network answers and cached
 * answers all land in this one object and work on the shared fields below; the hand-off answer is
 * the step that requests the home list during a refresh.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,HTTPResponseUpdator,HTTPCacheResponseUpdator
{

    /**
     * Tooltip row pointing at the "more" control; setupWidget shows it until hideSeeMoreToolTip
     * stores the pref_show_more_tooltip flag as true.
     */
    private View layout_SeeMore;
    /**
     * Header above the appointment and to-do list; setHomeList hides it when the parsed home data
     * is null or empty.
     */
    public TextView mTxtDateHeader_appt_todo;
    private HomeActivity mHomeActivity;
    private LayoutInflater mInflater;
    private RelativeLayout mhandoff_container;
    private ListView mHomeListview;
    /**
     * Calendar rows, one inner list of beans per date, in the order of the date-wise map's keys;
     * setCurrentDateCalendarSet may insert a one-bean row for today, and the calendar adapter
     * reads this list.
     */
    private List<List<HomePageListBean>> mHomeCalendarList;
    private FloatingActionButton mRightLowerButton;
    private FloatingActionMenu mRightLowerMenu;
    private View add_action;
    private View layout_todo;
    private View layout_appt;
    private SubActionButton apointment;
    private SubActionButton todo;
    /**
     * Shared helper for the date conversions in setCurrentDateCalendarSet; copyAppointBeanDateWise
     * makes its own instance instead.
     */
    private TimeUtil mTimeUtil = new TimeUtil();
    public RelativeLayout calendarView;
    public ImageView imgMore;
    /**
     * Fixed ids given to the appointment sub-button, the to-do sub-button and the main floating
     * button in setCircularMenu, so onClick can tell them apart in the same switch that handles
     * layout resource ids.
     */
    private final int BUTTON_APPT_ID=1;
    private final int BUTTON_TODO_ID=2;
    private final int BUTTON_ACTION_ID=3;
    /**
     * True while the floating menu is open; set only by the menu's state listener and read by
     * subMenuClose.
     */
    private boolean mIsFabOpen=false;
    /**
     * Set in onPause and cleared in onResume; a home list answer that arrives while it is true is
     * dropped in httpResponse.
     */
    private boolean isPause;
    /**
     * Builds the request headers and form parameters for every request this fragment sends.
     */
    private PostRequestParam mPostRequestParam=null;
    private String mTodo;
    private String mAppt;
    private String mHandoff;
    private WHTKUtility mWHTKUtility;
    /**
     * Copied from the tapped hand-off bean before the accept or decline dialog opens;
     * acceptHandoffTask and declineHandoffTask read handoff_id and handoff_type from here when the
     * user confirms, so a later tap overwrites them.
     */
    String detail_view="",handoff_id="",handoff_type="";
    /**
     * Pending hand-offs shown in the top strip, rebuilt on each hand-off answer and filtered to
     * the statuses kept in setHandsOffList.
     */
    private ArrayList<HandOffDeatailBean> mHomeHandOffList;
    private URLFactory mUrlFactory;
    /**
     * Request codes passed to HttpTaskExecutor and switched on in httpResponse; each code selects
     * the parser and the follow-up for one kind of request.
     */
    private final int HTTP_REQ_FETCHLIST=1;
    private final int HTTP_REQ_FETCH_HANDOFF_LIST=2;
    private final int HTTP_REQ_DELETE_APPT=3;
    private final int HTTP_TODO_MARKTODO=4;
    private final int HTTP_REQ_DELETE_TODO=5;
    public final int HTTP_REQ_HANDOFF_ACCEPT = 6;
    public final int HTTP_REQ_HANDOFF_DECLINE = 7;
    /**
     * Request code for the cached home list; httpCachedResponse turns it into HTTP_REQ_FETCHLIST
     * so the network handler does the work.
     */
    public final int HTTPCACHE_REQ_HOME_LIST=8;
    /**
     * Which of the two views is showing; it starts from the stored preference and is flipped by
     * the img_listview click.
     */
    private boolean isCalendarView=true;
    /**
     * Progress dialog opened by getHandOffListTask in calendar mode and closed by
     * hideProgressDialog, which setupCalendarView, onPause and the paused-list branch of
     * httpResponse all call.
     */
    private ProgressDialog mPd;
    private int mSelectedDrawerItemPosition;
    private RelativeLayout mMainFrameLayout;
    public ListView mCalendar_list;
    private FrameLayout mContainer;
    private LinearLayout liner;
    private boolean isUserPrimary;
    /**
     * Fragment reference read from the host activity's mHomeFragment field; it is the fragment
     * handed to HandOff_Dialog and the one whose imgMore is hidden after the "more" tap.
     */
    private HomeFragment mHomeFragment=null;
    private Preference mPreference=null;
    /**
     * Parsed home list as returned by HomePageParser, keyed by date string; setHomeList and
     * copyAppointBeanDateWise read it.
     */
    private HashMap<String, ArrayList> mHomeScreenHashList;
    /**
     * Flattened home data: for each date a header bean followed by that date's beans, in date
     * order.
     */
    private ArrayList<HomePageListBean> mHomeDetailBeanList;
    private CalendarViewAdapter calendarViewAdapter=null;
    private Context context;
    /**
     * Source of the list adapter: the date headers plus only the beans whose type equals the to-do
     * or appointment string; onClick also scans it to pair drop-off and pick-up rows of one
     * appointment.
     */
    private ArrayList<HomePageListBean> mHomeAPPTTodoBeanList;
    private ViewGroup contentView=null;
    /**
     * Home data keyed by parsed Date; setHomeList creates it as a TreeMap ordered by SortDate, so
     * iterating its keys yields the dates in that comparator's order.
     */
    private Map<Date,List<HomePageListBean>> mHomeTableDateWise;
    /**
     * Request code for the cached hand-off list; httpCachedResponse turns it into
     * HTTP_REQ_FETCH_HANDOFF_LIST.
     */
    private static final int HTTPCACHE_FETCHANDOFF_CACHELIST = 9;
    /**
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return The {@link contentView} to HomeActivity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The casts assume the host is HomeActivity; any other host makes the cast throw
        // ClassCastException before the view is inflated.
        mHomeActivity=(HomeActivity)getActivity();
        mHomeFragment=mHomeActivity.mHomeFragment;
        mPreference=new Preference(getActivity());
        contentView=(ViewGroup) inflater.inflate(R.layout.fragment_home, container,false);
        // Only a stored user type equal to "Primary", ignoring case, marks the user as primary;
        // isUserPrimary otherwise keeps its default of false.
        String type=mPreference.getStringValue(getString(R.string.pref_userType));
        if(type.equalsIgnoreCase("Primary"))
        {
            isUserPrimary=true;
        }
        mInflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context=getActivity();
        mWHTKUtility=new WHTKUtility();
        mPostRequestParam=new PostRequestParam();
        mPreference=new Preference(getActivity());
        mUrlFactory=new URLFactory();
        mTodo=getString(R.string.todo);
        mAppt=getString(R.string.appt);
        mHandoff=getString(R.string.hand_off);
        // setupWidget has to run before setCircularMenu and the tooltip checks below, because
        // those use liner, add_action and the tooltip layouts it looks up.
        setupWidget(contentView);

        // Local notifications are refreshed each time the view is created, independently of the
        // network fetches started in onResume.
        getLocalNotificationTask();
        if(isUserPrimary)
        {
            // Only primary users get the floating add menu; for other users mRightLowerMenu stays
            // null, which is why every click branch checks it before closing the menu.
            setCircularMenu();
            // The add-action tooltip stays visible until the menu has been opened once, since
            // onMenuOpened stores this flag as true.
            if(mPreference.getBoolean(getString(R.string.pref_show_action_tooltip)))
            {
                add_action.setVisibility(View.GONE);
            }
            else
            {
                add_action.setVisibility(View.VISIBLE);
            }

        }

        // The stored view choice decides which container is visible; switchCalendarListView also
        // writes the same value back to the preference.
        boolean isDisplayCalendar = mPreference.getBoolean(getString(R.string.pref_home_screen_display_view));

        isCalendarView=isDisplayCalendar;
        switchCalendarListView(isDisplayCalendar);

        // In calendar mode the calendar is built at once; before any home list answer has been
        // parsed this yields a calendar whose only row is today's header, and setHomeList rebuilds
        // it when data arrives.
        if(isDisplayCalendar)
        {
            setupCalendarView();
        }
        return contentView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused so a late home list answer is ignored, and closes the
        // progress dialog so it does not outlive the visible screen.
        isPause=true;
        hideProgressDialog();
    }

    /**
     * Setup different type of view and listeners to them.
     * This will initialise all normal and custom-  views.
     * @param contentView
     */
    private void setupWidget(View contentView)
    {
        // Looks up every view this fragment later toggles; each cast assumes the matching type in
        // fragment_home.
        mContainer=(FrameLayout)contentView.findViewById(R.id.container);
        calendarView=(RelativeLayout)contentView.findViewById(R.id.calendarview);
        liner=(LinearLayout)contentView.findViewById(R.id.liner);
        mMainFrameLayout=(RelativeLayout)contentView.findViewById(R.id.main_content_layout_listview);
        layout_SeeMore=contentView.findViewById(R.id.layout_SeeMore);
        add_action=contentView.findViewById(R.id.add_action);
        layout_todo=contentView.findViewById(R.id.layout_todo);
        layout_appt=contentView.findViewById(R.id.layout_appt);
        mhandoff_container=(RelativeLayout)contentView.findViewById(R.id.handoff_container);
        mTxtDateHeader_appt_todo=(TextView)contentView.findViewById(R.id.txtDateHeader_appt_todo);
        mCalendar_list=(ListView)contentView.findViewById(R.id.calendar_list);

        // The see-more tooltip starts hidden in the layout, judging by this branch, and is shown
        // only until the user has dismissed it once.
        if(!mPreference.getBoolean(getString(R.string.pref_show_more_tooltip)))
        {
            layout_SeeMore.setVisibility(View.VISIBLE);
        }

        mHomeListview=(ListView)contentView.findViewById(R.id.scroll_appt_todo);
        // The flip image belongs to the host activity, but its taps are sent to this fragment's
        // onClick.
        mHomeActivity.img_List_Calendar_Flip_Action.setOnClickListener(this);
        imgMore=(ImageView)contentView.findViewById(R.id.more);
        imgMore.setOnClickListener(this);
        // Sets the calendar-mode icon by default; switchCalendarListView in onCreateView then sets
        // the icon that matches the stored choice.
        mHomeActivity.img_List_Calendar_Flip_Action.setImageResource(R.drawable.list_off);

    }

    /**
     * Closes the floating action sub menu if it is open.
     */
    public void subMenuClose()
    {
        // Does nothing when the menu is already closed; mIsFabOpen can only be true when
        // setCircularMenu built the menu for a primary user.
        if(mIsFabOpen)
        {

            if(mRightLowerMenu!=null)
            {
                mRightLowerMenu.close(true);
            }
            // The tooltip rows are hidden here as well as in onMenuClosed, so they disappear at
            // once rather than after the close animation.
            layout_appt.setVisibility(View.GONE);
            layout_todo.setVisibility(View.GONE);
        }

    }

    /**
     * This will responsible of displaying the HomePage-Calendar data cell wise
     */
    private void setupCalendarView()
    {

        // Splits the date-wise map into an appointment map and a to-do map for the calendar
        // adapter; both stay null when no home data has been parsed, and the adapter is built
        // either way.
        CalendarUtil calendarUtil=new CalendarUtil();
        Map<Date,List<HomePageListBean>> tempTodoList=null;
        Map<Date,List<HomePageListBean>> tempHomeTableDateWiseOnlyAPPT=null;
        if(mHomeTableDateWise!=null)
        {
            // The appointment map is derived from a new HashMap copy of the date-wise map, while
            // the to-do map is derived from the date-wise map itself; the HashMap copy keeps every
            // date key but not the sorted iteration order.
            tempHomeTableDateWiseOnlyAPPT=new HashMap<>(mHomeTableDateWise);
            tempHomeTableDateWiseOnlyAPPT= calendarUtil.getAppointmentListWithStartAndEndTime(tempHomeTableDateWiseOnlyAPPT);
            tempTodoList=calendarUtil.getToDoList(mHomeTableDateWise);
            // Both branches make sure today appears in mHomeCalendarList, either by marking an
            // existing row or by inserting a header row.
            setCurrentDateCalendarSet();
        }
        else
        {
            setCurrentDateCalendarSet();
        }

         // The adapter gets this fragment, the row list and the two maps, any of which may be null
         // only for the maps.
         calendarViewAdapter = new CalendarViewAdapter(this,mHomeCalendarList,tempHomeTableDateWiseOnlyAPPT,tempTodoList);
        mCalendar_list.setAdapter(calendarViewAdapter);
            // The scroll listener is attached from a global layout callback, so it is set once the
            // list has been laid out; the callback stays registered and sets the same listener
            // again on each later layout pass.
            mCalendar_list.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mCalendar_list.setOnScrollListener(calendarViewAdapter);

                        }
                    });

        // Closes the progress dialog that getHandOffListTask opens in calendar mode; this is the
        // last step of the hand-off, then home list chain.
        hideProgressDialog();
    }

    private void displayContent()
    {
        // For each calendar row it reads the first and last beans and asks CalendarUtil for that
        // row's hour list; an empty row would throw IndexOutOfBoundsException at row.get(0).
        for(int i=0;i<mHomeCalendarList.size();i++)
        {
            List<HomePageListBean> row=mHomeCalendarList.get(i);
            HomePageListBean bean=row.get(0);
            HomePageListBean lastBean=row.get(row.size()-1);

            CalendarUtil calendarUtil=new CalendarUtil();
            calendarUtil.getHourListToDisplay(row);

        }
    }

    /**
     * It will determine current date. If it exists in the HomePage-Calendar it is marked
     * as already existing, else a header for today's date is inserted before the first later date.
     */
    private void setCurrentDateCalendarSet()
    {
        // Today's date without its time part is obtained by formatting the current time as a
        // yyyy-MM-dd string and parsing that string back, so the comparisons below ignore the time
        // of day.
        Calendar currentTime=mTimeUtil.convertLongToCalendar(System.currentTimeMillis());
        currentTime.getTime();
        String yyMMDD_Date=mTimeUtil.getYYYY_MM_DD_Format(currentTime.getTime());
        Date currentDate = mTimeUtil.getYYYY_MM_DD_FormatDate(yyMMDD_Date);

        // With no rows at all, the list is created and its only row is today's header at index 0.
        if(mHomeCalendarList==null||mHomeCalendarList.size()==0)
        {
            mHomeCalendarList=new ArrayList<>();
            addTodayDateInCalendar(yyMMDD_Date,0);
        }
        else
        {

                // The scan expects rows in ascending date order: it stops at the first row on
                // today's date or at the first later row. Example: rows for the 3rd, 5th and 9th
                // with today the 6th; the 3rd and 5th are earlier, the 9th is later, so today's
                // header is inserted at index 2. If every row is earlier than today, the loop ends
                // without adding anything.
                for(int i=0;i<mHomeCalendarList.size();i++)
                {

                    List<HomePageListBean> listOfData = mHomeCalendarList.get(i);
                    HomePageListBean homePageListBean= listOfData.get(0);
                    // Each row is dated by the timing of its first bean, truncated to the day in
                    // the same way as today's date.
                    Date existingTime=mTimeUtil.convertInDateObject(homePageListBean.timing);
                    String yymmdd=mTimeUtil.getYYYY_MM_DD_Format(existingTime);
                    existingTime=mTimeUtil.getYYYY_MM_DD_FormatDate(yymmdd);

                    if(existingTime.compareTo(currentDate)==0)
                    {
                        // The flag goes on the row's first bean, which is the bean the calendar
                        // adapter can reach for that date.
                        homePageListBean.isTodayAlreadyExist=true;
                        break;
                    }
                    else if(currentDate.compareTo(existingTime) < 0)
                    {
                        addTodayDateInCalendar(yyMMDD_Date,i);
                        break;
                    }
                }


        }


    }

    /**
     * When we need to add todays addition data in home calendar, this will
     * called.
     * @param yyMMDD_Date
     */
    private void addTodayDateInCalendar(String yyMMDD_Date,int addPos)
    {
        // Today's row holds a single bean with only the date string and the today flag; addPos
        // must lie between 0 and the current list size or ArrayList.add throws.
        HomePageListBean dateHeaderBean=new HomePageListBean();
        dateHeaderBean.only_date=yyMMDD_Date;
        dateHeaderBean.isTodayDate=true;
        List<HomePageListBean> listOfCurrentDateInfo=new ArrayList<>();
        listOfCurrentDateInfo.add(dateHeaderBean);
        mHomeCalendarList.add(addPos,listOfCurrentDateInfo);
    }

    /**
     * This will initialize the floating action button with its appointment
     * and todo sub buttons and attach it to the layout.
     */
    public void setCircularMenu()
    {
        // Builds the main floating button with the add icon, then its two sub-buttons and the arc
        // menu that opens them.
        ImageView fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
        FloatingActionButton.LayoutParams layoutParam=new FloatingActionButton.LayoutParams(FloatingActionButton.LayoutParams.WRAP_CONTENT, FloatingActionButton.LayoutParams.WRAP_CONTENT);
        mRightLowerButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(fabIconNew)
                .setLayoutParams(layoutParam)
                .setBackgroundDrawable(R.drawable.fab_bg)
                .build();
        // The built button comes out already inside a parent view; it is detached there and added
        // to liner so it sits in this fragment's layout. A null parent would throw
        // NullPointerException here.
        ViewGroup v=(ViewGroup)mRightLowerButton.getParent();
        v.removeView(mRightLowerButton);
        liner.addView(mRightLowerButton);
        // These ids are the BUTTON_* constants that onClick switches on.
        mRightLowerButton.setId(new Integer(BUTTON_ACTION_ID));
        mRightLowerButton.setOnClickListener(this);
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());
        ImageView apptIcon = new ImageView(getActivity());
        apointment = rLSubBuilder.setContentView(apptIcon).build();
        apointment.setId(new Integer(BUTTON_APPT_ID));
        // The appointment sub-button's layout params are set twice; the later call copies the main
        // button's params and is the one that takes effect.
        ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        apointment.setLayoutParams(param);
        apointment.setBackgroundResource(R.drawable.appt);
        apointment.setLayoutParams(mRightLowerButton.getLayoutParams());
        ImageView todoIcon = new ImageView(getActivity());
        todo = rLSubBuilder.setContentView(todoIcon).build();
        todo.setId(new Integer(BUTTON_TODO_ID));
        todo.setBackgroundResource(R.drawable.todo);
        todo.setLayoutParams(param);
        todo.setOnClickListener(this);
        apointment.setOnClickListener(this);
        // The to-do and appointment sub-buttons open along an arc from 260 to 205 degrees, at the
        // radius given by the radious dimension.
        mRightLowerMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(todo)
                .addSubActionView(apointment)
                .attachTo(mRightLowerButton)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.radious))
                .setStartAngle(260)
                .setEndAngle(205)
                .build();
        // The listener keeps the tooltip rows, the icon rotation, the button background and
        // mIsFabOpen in step with the menu, whichever way it was opened or closed.
        mRightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees clockwise
                mPreference.savePreferences(getString(R.string.pref_show_action_tooltip),true);
                add_action.setVisibility(View.GONE);
             // Each sub-button tooltip is shown only until its button has been tapped, since
             // onClick stores the matching flag as true.
             boolean isAPPT=mPreference.getBoolean(getString(R.string.pref_show_appt_toolTip));
                boolean isTODO=mPreference.getBoolean(getString(R.string.pref_show_todo_tooltip));
                if(!isAPPT)
                {
                    layout_appt.setVisibility(View.VISIBLE);

                }
                if(!isTODO)
                {
                    layout_todo.setVisibility(View.VISIBLE);

                }
                // The icon is reset to 0 degrees before animating to 45, so the animation always
                // starts from the closed pose.
                fabIconNew.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
                mRightLowerButton.setBackgroundResource(R.drawable.button_bg_red);
                mIsFabOpen=true;
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                 layout_appt.setVisibility(View.GONE);
                 layout_todo.setVisibility(View.GONE);
                // Rotate the icon of rightLowerButton 0 degrees
                fabIconNew.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
                mRightLowerButton.setBackgroundResource(R.drawable.fab_bg);
                mIsFabOpen=false;
            }
        });

    }

    /**
     * set true in shared preference that we have shown the "see more button tooltip".
     * So that next time it will not be shown.
     */
    public void hideSeeMoreToolTip()
    {
        // Storing the flag first means setupWidget keeps the tooltip hidden on every later view
        // creation.
        mPreference.savePreferences(getString(R.string.pref_show_more_tooltip),true);
        layout_SeeMore.setVisibility(View.GONE);
    }

    /**
     * This will called when user come back from
     * any other activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets home list answers update the screen again.
        isPause=false;

        // A refresh on resume only happens while pref_show_welcome_dialog is stored as true;
        // otherwise the screen keeps whatever it last showed.
        if(mPreference.getBoolean(getString(R.string.pref_show_welcome_dialog)))
        {
            // Offline, the user is told and the cached hand-off list is used; online, the hand-off
            // list is requested from the server. In both cases the hand-off handler then fetches
            // the home list.
            if(!mWHTKUtility.haveNetworkConnection(getActivity()))
            {
                mWHTKUtility.internetConnectionPopup(getActivity());
                getHandOffListFromCache();
            }
            else
            {
                getHandOffListTask();
            }
        }



    }

    @Override
    public void onClick(View v)
    {
        // Tagged cases read their bean from the view tag, which the code that built that view must
        // have set; a view without a tag fails with NullPointerException as soon as a field of the
        // bean is read.
        switch(v.getId())
        {
            case BUTTON_APPT_ID:
                // Tapping the appointment sub-button retires its tooltip for good, closes the menu
                // and asks the host activity to open its add dialog.
                mPreference.savePreferences(getString(R.string.pref_show_appt_toolTip),true);
                if(mRightLowerMenu!=null)
                {
                    mRightLowerMenu.close(true);
                }
                layout_appt.setVisibility(View.GONE);
                mHomeActivity.showDialog();
                break;

            case BUTTON_TODO_ID:
                // Same sequence as the appointment sub-button, but for the to-do tooltip and the
                // host's add-to-do dialog.
                mPreference.savePreferences(getString(R.string.pref_show_todo_tooltip),true);
                if(mRightLowerMenu!=null)
                {
                    mRightLowerMenu.close(true);
                }
                layout_todo.setVisibility(View.GONE);
                mHomeActivity.showAddTDoDialog();

                break;

            // The main button only toggles the menu; the state listener does the visual changes.
            case BUTTON_ACTION_ID:
                if(mRightLowerMenu!=null)
                {
                    if (mRightLowerMenu.isOpen()) {
                        mRightLowerMenu.close(true);

                    } else {
                        mRightLowerMenu.open(true);
                    }
                }

                break;
            case R.id.handsoff:
                if(mRightLowerMenu!=null)
                {
                    mRightLowerMenu.close(true);
                }
                layout_appt.setVisibility(View.GONE);
                HomePageListBean homebean=(HomePageListBean)v.getTag();
                if(homebean.type.equalsIgnoreCase("todo"))
                {
                    // The to-do detail bean is filled field by field from the row bean, with the
                    // row timing as the task date.
                    TodoDetailBean todoDetailBean=new TodoDetailBean();
                    todoDetailBean.creator=homebean.creator;
                    todoDetailBean.iUserID=homebean.iUserID;
                    todoDetailBean.iTodoID=homebean.id;
                    todoDetailBean.is_main=homebean.is_main;
                    todoDetailBean.childDetailBeanList=homebean.childDetailBeanList;
                    todoDetailBean.dtTask=homebean.timing;
                    todoDetailBean.vTitle=homebean.vTitle;
                    showCreateHandoffDialog(todoDetailBean);
                }
                else if (homebean.type.equalsIgnoreCase("appointment"))
                {
                    AppointmentDetailBean appointmentDetailBean=new AppointmentDetailBean();
                    appointmentDetailBean.creator=homebean.creator;
                    appointmentDetailBean.iUserID=homebean.iUserID;
                    appointmentDetailBean.iUserID_2=homebean.iUserID_2;
                    appointmentDetailBean.ePersonCat=homebean.ePersonCat;
                    appointmentDetailBean.iAppointmentID=homebean.id;
                    appointmentDetailBean.is_main=homebean.is_main;
                    appointmentDetailBean.childDetailBeanList=homebean.childDetailBeanList;
                    // The home bean carries a single timing value; the list holds a drop-off row
                    // (timing: the start) and a pick-up row (timing: the end) of the same id.
                    appointmentDetailBean.dtStart=homebean.timing;
                    appointmentDetailBean.dtEnd=homebean.timing;
                    // Example: appointment 7 has a drop-off row at 09:00 and a pick-up row at
                    // 15:00; whichever is tapped, the scan sets dtStart to 09:00 and dtEnd to
                    // 15:00. A row whose ePersonCat is anything other than "pick", ignoring case,
                    // counts as the start.
                    for(HomePageListBean row: mHomeAPPTTodoBeanList)
                    {
                        if(homebean.type.equals(row.type)&&homebean.id.equals(row.id))
                        {
                            if(row.ePersonCat.equalsIgnoreCase("pick"))
                                appointmentDetailBean.dtEnd=row.timing;
                            else
                                appointmentDetailBean.dtStart=row.timing;
                        }
                    }
                    appointmentDetailBean.vTitle=homebean.vTitle;
                    appointmentDetailBean.vLocation=homebean.vLocation;
                    // The option dialog opens only when the utility accepts the logged-in user
                    // against the creator and the two assigned users; otherwise the tap has no
                    // further effect.
                    String loggedInUserId=mPreference.getStringValue(getString(R.string.pref_userId));
                    if(mWHTKUtility.isValidForHandsOffDialog(loggedInUserId,appointmentDetailBean.creator,appointmentDetailBean.iUserID,appointmentDetailBean.iUserID_2))
                    {
                        apptHandsoffDialog(appointmentDetailBean);
                    }

                }

            break;

            case R.id.delete_appt:
                HomePageListBean bean=(HomePageListBean)v.getTag();
                if(bean.type.equals("todo"))
                {
                    deleteAddtodoDialog(bean.id,bean.is_main,bean.is_repeated);
                }
                else
                {
                    deleteAppointmentDialog(bean);
                }
            break;

            case R.id.current_line_layout:
                // A tap on the row body opens the matching edit screen; editChild ignores date
                // header beans.
                HomePageListBean bean_row=( HomePageListBean)v.getTag();
                editChild(bean_row);

                break;

            case R.id.more:
                // The "more" control's tag is expected to be a CustomHorizontalScrollView; the
                // view is scrolled to its right end and the image hidden, and without a tag
                // nothing happens.
                Object viewTag= v.getTag();
                if(viewTag!=null)
                {
                    ((CustomHorizontalScrollView)v.getTag()).fullScroll(View.FOCUS_RIGHT);
                    mHomeFragment.imgMore.setVisibility(View.INVISIBLE);
                }

                break;

            case R.id.event_icon:
                HomePageListBean selectedBean=( HomePageListBean)v.getTag();
                // Tapping the icon of an unread to-do, eRead "n" ignoring case, asks the server to
                // mark it complete; read to-dos and appointments do nothing.
                if(selectedBean.type.equalsIgnoreCase("todo"))
                {
                    if(selectedBean.eRead.equalsIgnoreCase("n"))
                    {
                        markCompleteToDoTask(selectedBean.id,selectedBean.is_main);
                    }

                }

                break;
            case R.id.handsoff_handsoff:
                // The bean's fields are kept in the fragment fields because the dialog callback
                // runs later and the task methods read them from there.
                HandOffDeatailBean home_bean=(HandOffDeatailBean)v.getTag();
                detail_view=home_bean.detail_view;
                handoff_id=home_bean.handoff_id;
                handoff_type=home_bean.type;
                showAcceptHandoffDialog();
                break;

            case R.id.delete_hands_off:
                // Decline stores the same three fields as accept before its own confirmation
                // dialog.
                HandOffDeatailBean handOffBean=(HandOffDeatailBean)v.getTag();
                detail_view=handOffBean.detail_view;
                handoff_id=handOffBean.handoff_id;
                handoff_type=handOffBean.type;
                showDeclineHandoffDialog();

                break;

            case(R.id.img_listview):
                // Flips the current mode and applies it; the new choice is also stored by
                // switchCalendarListView.
                isCalendarView=(isCalendarView)?false:true;
                switchCalendarListView(isCalendarView);
                break;

            default:
                break;
        }
    }


    private void switchCalendarListView(boolean isCalendarView)
    {
        // Shows exactly one of the two containers and stores the choice, which onCreateView and
        // getHandOffListTask read later. The calendar content itself is built only by
        // setupCalendarView, not here.
        if(isCalendarView)
        {
            mHomeActivity.img_List_Calendar_Flip_Action.setImageResource(R.drawable.list_off);
            mMainFrameLayout.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
            mPreference.savePreferences(getString(R.string.pref_home_screen_display_view),true);

        }
        else
        {
            mHomeActivity.img_List_Calendar_Flip_Action.setImageResource(R.drawable.list_on);
            mMainFrameLayout.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            mPreference.savePreferences(getString(R.string.pref_home_screen_display_view), false);
        }

    }

    /***
     *Shows a popup dialog for accept the Hands-off dialog
     */
    private void showAcceptHandoffDialog()
    {

        // On YES the connection is checked first; only then is the accept request sent with the
        // stored hand-off id and type.
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.handoff_title_dialog))
                .content(context.getString(R.string.handoff_accept_string))
                .positiveText("YES")
                .negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if(!mWHTKUtility.haveNetworkConnection(context))
                        {
                            mWHTKUtility.internetConnectionPopup(context);
                        }
                        else
                        {
                            acceptHandoffTask();
                        }


                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }
    /***
     *Shows a popup dialog for decline the Hands-off dialog
     */
    private void showDeclineHandoffDialog()
    {
        // Same flow as the accept dialog, ending in declineHandoffTask.
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.handoff_title_dialog))
                .content(context.getString(R.string.handoff_decline_string))
                .positiveText("YES")
                .negativeText("NO")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if(!mWHTKUtility.haveNetworkConnection(context))
                        {
                            mWHTKUtility.internetConnectionPopup(context);
                        }
                        else
                        {
                            declineHandoffTask();
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }
    /**
     * This will responsible of accept the handoff task.
     */
    private void acceptHandoffTask()
    {
        // Headers come from the stored API key, access token and user id; the form parameters
        // carry the hand-off id and type, and the answer returns to httpResponse as
        // HTTP_REQ_HANDOFF_ACCEPT.
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID);
        List<NameValuePair> params=mPostRequestParam.getCancelHandoffParam(handoff_id,handoff_type);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,params,tableHeader,HTTP_REQ_HANDOFF_ACCEPT,1);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getAccpetHandoffURL()});
    }


    /**
     * This will responsible of  decline handoff task.
     */
    private void declineHandoffTask()
    {
        // Sends the same parameters as accept, to the decline URL, with HTTP_REQ_HANDOFF_DECLINE
        // as the answer's code.
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID);
        List<NameValuePair> params=mPostRequestParam.getCancelHandoffParam(handoff_id,handoff_type);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,params,tableHeader,HTTP_REQ_HANDOFF_DECLINE,1);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getDeclineHandoffURL()});
    }


    /**
     * If the hands off is related to the "To-do",then this will responsible of showing
     * the hands off dialog
     * @param todoDetailBean
     */
    public void showCreateHandoffDialog(TodoDetailBean todoDetailBean)
    {
        HandOff_Dialog uiDialogMessage=HandOff_Dialog.newInstance();
        uiDialogMessage.setFragment(mHomeFragment);
        uiDialogMessage.setApptData(todoDetailBean, "todo");
        uiDialogMessage.show(getFragmentManager(), "dialog");
    }

    /**
     * If user tap on appointment's hands off button then he gets the options
     * Drop-off, Pick-up, Entire appointment to select a single option and handoff the appointment.
     * If entire appointment is selected `ePersonCat` is set to "entire", if drop off is selected
     * `ePersonCat` is "drop" and if pick up is selected `ePersonCat` is "pick".
     * @param mAppointmentDetailBeanToBeHandoff
     */
    public void apptHandsoffDialog(final AppointmentDetailBean mAppointmentDetailBeanToBeHandoff)
    {
        MaterialDialog.Builder	builderSingle = new MaterialDialog.Builder(context);
        builderSingle.negativeText(getResources().getString(R.string.cancel_capital));
        builderSingle.positiveText(getResources().getString(R.string.done_capital));
        builderSingle.title("Hand-off what, exactly?");
        builderSingle.content("We need to know what you'd like to hand-off, and to whom.");
        String loggedInUserId =mPreference.getStringValue(getString(R.string.pref_userId));
        // The option list depends on the logged-in user's role, compared ignoring case: the
        // creator, or a user assigned to both legs, gets the three-option list; the drop-off
        // assignee gets the drop-off list; the pick-up assignee gets the pick-up list. If none of
        // these match, no items are set.
        if(mAppointmentDetailBeanToBeHandoff.creator.equalsIgnoreCase(loggedInUserId))
        {
            builderSingle.items(R.array.appt_handoff_alert_type_3options);

        }
        else if(mAppointmentDetailBeanToBeHandoff.iUserID.equalsIgnoreCase(loggedInUserId)&&mAppointmentDetailBeanToBeHandoff.iUserID_2.equalsIgnoreCase(loggedInUserId))
        {
            builderSingle.items(R.array.appt_handoff_alert_type_3options);
        }
        else if(mAppointmentDetailBeanToBeHandoff.iUserID.equalsIgnoreCase(loggedInUserId))
        {
            builderSingle.items(R.array.appt_handoff_alert_type_Dropoff);
        }
        else if(mAppointmentDetailBeanToBeHandoff.iUserID_2.equalsIgnoreCase(loggedInUserId))
        {
            builderSingle.items(R.array.appt_handoff_alert_type_Pickup);
        }


        // Item 0 starts selected. The chosen label sets ePersonCat to "drop", "pick" or "entire";
        // any other label leaves the value copied from the row bean, and the hand-off dialog opens
        // in every case.
        builderSingle.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                String strName=(String) text;
                if(strName.equalsIgnoreCase("Drop-off"))
                {
                    mAppointmentDetailBeanToBeHandoff.ePersonCat="drop";
                }
                if(strName.equalsIgnoreCase("Pick-up"))
                {
                    mAppointmentDetailBeanToBeHandoff.ePersonCat="pick";
                }
                if(strName.equalsIgnoreCase("Entire appointment"))
                {
                    mAppointmentDetailBeanToBeHandoff.ePersonCat="entire";
                }
                showCreateHandoffDialog(mAppointmentDetailBeanToBeHandoff);


                return true;
            }
        });
        builderSingle.show();
    }

    /**
     * If user tap APPOINTMENT hands off button then show the handoff dialog
     * @param mAppointmentDetailBeanToBeHandoff
     */
    public void showCreateHandoffDialog(AppointmentDetailBean mAppointmentDetailBeanToBeHandoff)
    {
        // Same as the to-do overload, but with the appointment bean and the kind "appointment".
        HandOff_Dialog uiDialogMessage=HandOff_Dialog.newInstance();
        uiDialogMessage.setFragment(mHomeFragment);
        uiDialogMessage.setApptData(mAppointmentDetailBeanToBeHandoff, "appointment");
        uiDialogMessage.show(getFragmentManager(), "dialog");
    }


    /**
     * Mark the specific todo as complete.
     * @param todo_ID
     */
    private void markCompleteToDoTask(String todo_ID,String is_main)
    {
        // The answer returns as HTTP_TODO_MARKTODO, and a success there refetches only the home
        // list.
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID);
        List<NameValuePair> params=mPostRequestParam.getMarked_TODOParam(todo_ID,is_main);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,params,tableHeader,HTTP_TODO_MARKTODO,1);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getMarkTodoURL()});
    }

    /**
     * Loads the home screen list from the cache, using the
     * stored home list timestamp.
     */
    public void fetchHomeListFromCache()
    {
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        // Only an empty stored timestamp is replaced by the zero timestamp; a null value is passed
        // on unchanged.
        String timestamp = mPreference.getStringValue(getString(R.string.pref_HomeScreenList_Timestamp));
        if(timestamp!=null&&timestamp.length()<=0)
        {
            timestamp="0000-00-00 00:00:00";
        }
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID,timestamp);
        // The cached answer comes back through httpCachedResponse with HTTPCACHE_REQ_HOME_LIST,
        // which is handled as a home list answer.
        HTTPCachedResponseTask httpCachedResponseTask=new HTTPCachedResponseTask(this,HTTPCACHE_REQ_HOME_LIST,tableHeader);
        httpCachedResponseTask.execute(new String[]{mUrlFactory.getHomeScreenListURL_v1()});
    }

    /**
     * Send the home list request to the server and get all the data from server.
     */
    public void homeListHttpRequest()
    {
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        String timestamp = mPreference.getStringValue(getString(R.string.pref_HomeScreenList_Timestamp));
        if(timestamp!=null&&timestamp.length()<=0)
        {
            timestamp="0000-00-00 00:00:00";
        }
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID,timestamp);
        // The answer returns to httpResponse as HTTP_REQ_FETCHLIST.
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,null,tableHeader,HTTP_REQ_FETCHLIST,0,true,1);
        httpTaskExecutor.hideProgressDialog(false);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getHomeScreenListURL_v1()});
    }

    /**
     * A {@link HTTPResponseUpdator.httpResponse} interface which will be called when response
     * received from the server.
     * @param response
     * @param requestCode
     */
    @Override
    public void httpResponse(String response,int requestCode)
    {

        if(isAdded())// Skip if the fragment is not attached to its activity
        {
            SignUpBean bean;
            switch(requestCode)
            {
                case HTTP_REQ_FETCHLIST:
                    // A home list answer that arrives while paused is discarded rather than kept,
                    // after closing the progress dialog; the next refresh fetches it again.
                    if(isPause)
                    {
                        hideProgressDialog();
                        break;
                    }

                    // An empty answer resets the stored home list timestamp to the zero timestamp,
                    // so the next request sends that value.
                    if(response!=null&&(response.equalsIgnoreCase("")|| response.length()==0))
                    {
                        mPreference.savePreferences(getString(R.string.pref_HomeScreenList_Timestamp),"0000-00-00 00:00:00");
                    }
                    HomePageParser homePageParser=new HomePageParser();
                    // The parsed map may be null or empty; setHomeList covers both by showing only
                    // today's row.
                    mHomeScreenHashList=homePageParser.homeScreenListParser(response);
                    setHomeList();
                    break;

                case HTTP_REQ_FETCH_HANDOFF_LIST:

                    // The hand-off answer is handled even while paused; after updating the strip
                    // it always moves on to the home list, from the cache when offline and from
                    // the server otherwise.
                    HandoffListParser handoffListParser=new HandoffListParser();
                    // An empty answer resets the stored hand-off timestamp to the zero timestamp.
                    if(response!=null&&(response.equalsIgnoreCase("")|| response.length()==0))
                    {
                        mPreference.savePreferences(getString(R.string.pref_HandoffListHomeScreen_Timestamp),"0000-00-00 00:00:00");
                    }
                    HashMap<String,ArrayList> handOffHash=handoffListParser.getHandoffList(response);
                    setHandsOffList(handOffHash);


                    if(!mWHTKUtility.haveNetworkConnection(getActivity()))
                    {
                        mWHTKUtility.internetConnectionPopup(getActivity());
                        fetchHomeListFromCache();
                    }
                    else
                    {
                        homeListHttpRequest();
                    }

                    break;


                case HTTP_REQ_DELETE_APPT:

                    AddChildParser deleteAppointment=new AddChildParser();
                    bean=new SignUpBean();
                    bean=deleteAppointment.parseChildResponse(response);
                    if(bean.success==1)
                    {
                        getHandOffListTask();
                        Toast.makeText(context,"Appointment Deleted Successfully",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }

                    break;


                case HTTP_TODO_MARKTODO:

                    TodoMarkCUParser todoMarkCUParser=new TodoMarkCUParser();
                    TodoDetailBean detailBean = todoMarkCUParser.parseSignUpResponse(response);
                    if(detailBean.success==1)
                    {
                        homeListHttpRequest();
                    }
                    else
                    {
                        if(detailBean.message!=null&&!detailBean.message.equalsIgnoreCase(""))
                        {
                            WHTKUtility.AlertBox(detailBean.message, context);
                        }

                    }
                    break;

                case HTTP_REQ_DELETE_TODO:

                    AddChildParser deletetodo=new AddChildParser();
                    bean=new SignUpBean();
                    bean=deletetodo.parseChildResponse(response);
                    if(bean.success==1)
                    {
                        getHandOffListTask();
                        getLocalNotificationTask();
                        Toast.makeText(context,"Todo Deleted Successfully",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Both outcomes toast the server's message; only a success starts a new refresh.
                case (HTTP_REQ_HANDOFF_ACCEPT):
                    HandoffAcceptDeclineParser acceptHandoff=new HandoffAcceptDeclineParser();
                    bean=new SignUpBean();
                    bean=acceptHandoff.parseChildResponse(response);
                    if(bean.success==1)
                    {
                        getHandOffListTask();
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }
                    break;

                case (HTTP_REQ_HANDOFF_DECLINE):
                    HandoffAcceptDeclineParser cancelHandoff=new HandoffAcceptDeclineParser();
                    bean=new SignUpBean();
                    bean=cancelHandoff.parseChildResponse(response);
                    if(bean.success==1)
                    {
                        getHandOffListTask();
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context,bean.message,Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Shows the hand-offs that are sent or not replied yet in the hand-off container.
     * @param handOffHash
     */
    private void setHandsOffList(HashMap<String,ArrayList> handOffHash)
    {

        // A null or empty map hides the strip; otherwise it is made visible first and hidden again
        // if no hand-off survives the filter.
        if(handOffHash!=null&&handOffHash.size()!=0)
        {
            mhandoff_container.setVisibility(View.VISIBLE);
            // The list is rebuilt on every answer, so the strip shows only the latest data.
            mHomeHandOffList=new ArrayList<>();
            Set<String> keys=handOffHash.keySet();
            Iterator<String> iterator= keys.iterator();
            while(iterator.hasNext())
            {
                 String date=iterator.next();
                ArrayList<HandOffDeatailBean>listBeanDateWise=handOffHash.get(date);


                if(listBeanDateWise!=null&&listBeanDateWise.size()>0)
                {
                    for(HandOffDeatailBean bean: listBeanDateWise)
                    {
                        // Every bean gets its display date from dtDue, including beans the status
                        // filter then drops.
                        bean.date= WHTKUtility.getDateFormat(bean.dtDue);
                        // Only the exact statuses "SENT" and "NOT REPLIED YET" are kept.
                        if(bean.status.equals("SENT") || bean.status.equals("NOT REPLIED YET"))
                            mHomeHandOffList.add(bean);
                    }



                }

            }
            if(mHomeHandOffList.size()<=0)
            {
                mhandoff_container.setVisibility(View.GONE);
            }
            else
            {
                try
                {
                    // The saved timestamp comes from the first kept bean before sorting, that is,
                    // in the map's iteration order; any exception while saving it is printed and
                    // the strip is still shown.
                    mPreference.savePreferences(getString(R.string.pref_HandoffListHomeScreen_Timestamp), mHomeHandOffList.get(0).mTimeStamp);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // The height is set from the kept count before sorting, and the sorted list is
                // handed to HandsListView together with the list-mode layout.
                resizeHandOffContainer(mHomeHandOffList.size());
                Collections.sort(mHomeHandOffList,new SortHandsOff());
                HandsListView handsListView = new HandsListView(this,mHomeHandOffList,mMainFrameLayout);
                handsListView.setupAppointmentListView();
            }
        }
        else
        {
            mhandoff_container.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the strip's height from two dimension resources; the float results are truncated by the
     * int casts, and a size of zero or less also falls to the full-height branch.
     */
    private void resizeHandOffContainer(int listSize)
    {
        float containerDefaultSize = getResources().getDimension(R.dimen.hands_off_layout_height);
        float hands_off_header_H = getResources().getDimension(R.dimen.hands_off_header_H);
        RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) mhandoff_container.getLayoutParams();
        // The container height is fixed for one or two items. For example, with a default height
        // of 300 px and a header of 40 px, one item gives 300/3 + 40 = 140 px and two items give
        // 300/3*2 + 40/2 = 220 px. Three or more items get the full default height.
        if (listSize == 1) {
            relativeParam.height = (int) (containerDefaultSize / 3 + hands_off_header_H);
            mhandoff_container.setLayoutParams(relativeParam);
        } else if (listSize == 2) {
            relativeParam.height = (int) (containerDefaultSize / 3 * 2 + hands_off_header_H / 2);
            mhandoff_container.setLayoutParams(relativeParam);
        } else {
            relativeParam.height = (int) containerDefaultSize;
            mhandoff_container.setLayoutParams(relativeParam);
        }
    }


    /**
     * This will arrange the parsed home screen data date wise, with a header per date,
     * for the list and the calendar. If there is no data the list header is hidden.
     */
    @SuppressWarnings("unchecked")
    private void setHomeList()
    {
        // The list and the date-wise map are reset first, so an empty or null parse leaves them
        // null. setupCalendarView then builds a list that holds only today's header row.
        mHomeCalendarList=null;
        mHomeTableDateWise=null;
        // A non-empty parse rebuilds every derived structure in turn: the date-wise map, the
        // calendar rows, the flattened list with headers and the filtered list for the adapter.
        if(mHomeScreenHashList!=null&& mHomeScreenHashList.size()!=0)
        {
            mHomeCalendarList=new ArrayList<>();
            mHomeTableDateWise=new TreeMap(new SortDate());
            copyAppointBeanDateWise();
            mHomeDetailBeanList=new ArrayList<>();
            Set<Date> keys=mHomeTableDateWise.keySet();
            Iterator<Date> iterator= keys.iterator();
            // Dates come out in SortDate order, and each date's list, unchanged, becomes one
            // calendar row.
            while(iterator.hasNext())
            {
                Date date=iterator.next();

                List<HomePageListBean>listBeanDateWise=mHomeTableDateWise.get(date);
                mHomeCalendarList.add(listBeanDateWise);

                if(listBeanDateWise!=null&&listBeanDateWise.size()>0)
                {
                    int index=0;
                    for(HomePageListBean bean: listBeanDateWise)
                    {


                        // A header bean carrying the first bean's only_date is inserted before
                        // each date's beans. Example: date A with beans a1 and a2 and date B with
                        // b1 give header A, a1, a2, header B, b1.
                        if(index==0)
                        {
                            HomePageListBean dateHeaderBean=new HomePageListBean();
                            dateHeaderBean.headerdate=bean.only_date;
                            dateHeaderBean.isDateHeader=true;
                            mHomeDetailBeanList.add(dateHeaderBean);
                        }
                        mHomeDetailBeanList.add(bean);
                        index++;
                    }



                }

            }
            mHomeAPPTTodoBeanList=new ArrayList<>();
            // Headers are always kept; other beans stay only when their type equals the to-do or
            // appointment string, case-sensitively.
            for(HomePageListBean bean: mHomeDetailBeanList)
            {

                    if(bean.isDateHeader)
                    {
                        mHomeAPPTTodoBeanList.add(bean);
                    }
                    else if(bean.type.equals(mTodo)||bean.type.equals(mAppt))
                    {
                        mHomeAPPTTodoBeanList.add(bean);
                    }


            }
            // Index 0 is always a header, so the timestamp is taken from index 1, the first real
            // item; with only a header there is nothing to save.
            if((mHomeAPPTTodoBeanList!=null&& mHomeAPPTTodoBeanList.size()>1))
            {
                mPreference.savePreferences(getString(R.string.pref_HomeScreenList_Timestamp), mHomeAPPTTodoBeanList.get(1).mTimeStamp);
            }
            // The adapter is also the list's scroll listener, and the calendar is rebuilt from the
            // new date-wise map.
            HomeListViewAdapter adapter=new HomeListViewAdapter(this, mHomeAPPTTodoBeanList);
            mHomeListview.setAdapter(adapter);
            mHomeListview.setOnScrollListener(adapter);
            setupCalendarView();

        }
        else
        {
            // With no data, the list header is hidden and the list emptied, but the calendar is
            // still built so it can show today's row.
            mTxtDateHeader_appt_todo.setVisibility(View.GONE);
            mHomeListview.setAdapter(null);
            setupCalendarView();
        }


    }

    /**
     * This will arrange all the data fetched from the server date wise.
     */
    private void copyAppointBeanDateWise()
    {
        // Each date-string key is parsed into a Date; two strings that parse to the same date
        // leave only the later value. mHomeTableDateWise must already exist, which setHomeList
        // ensures before calling.
        TimeUtil timeUtil=new TimeUtil();
        Set<String> keys=mHomeScreenHashList.keySet();
        Iterator<String> iterator=keys.iterator();
        while(iterator.hasNext())
        {
            String strDate=iterator.next();
            Date date=timeUtil.convertInDateObject(strDate);
            mHomeTableDateWise.put(date,mHomeScreenHashList.get(strDate));
        }

    }

    /**
     * Loads the unread hand-off list from the cache.
     */
    public void getHandOffListFromCache()
    {
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        // As in the other fetches, only an empty stored timestamp is replaced by the zero
        // timestamp.
        String timestamp = mPreference.getStringValue(getString(R.string.pref_HandoffListHomeScreen_Timestamp));
        if(timestamp!=null&&timestamp.length()<=0)
        {
            timestamp="0000-00-00 00:00:00";
        }
        // The headers here come from getFetchAPPTListHeader with the hand-off timestamp; the
        // cached answer returns as HTTPCACHE_FETCHANDOFF_CACHELIST and is handled as a hand-off
        // answer.
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchAPPTListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID,timestamp);
        HTTPCachedResponseTask httpCachedResponseTask=new HTTPCachedResponseTask(this,HTTPCACHE_FETCHANDOFF_CACHELIST,tableHeader);
        httpCachedResponseTask.execute(new String[]{mUrlFactory.getHandoffListURL_v2("unread")});
    }

    /**
     * Send the unread hand-off list request to the server and
     * fetching data from server.
     */
    public void getHandOffListTask()
    {
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        String timestamp = mPreference.getStringValue(getString(R.string.pref_HandoffListHomeScreen_Timestamp));
        if(timestamp!=null&&timestamp.length()<=0)
        {
            timestamp="0000-00-00 00:00:00";
        }
        // The network request for the same unread hand-off list uses getFetchHOMEListHeader, and
        // its answer returns as HTTP_REQ_FETCH_HANDOFF_LIST.
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchHOMEListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID,timestamp);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,null,tableHeader,HTTP_REQ_FETCH_HANDOFF_LIST,0,true,1);
        // In calendar mode the fragment opens its own progress dialog, which setupCalendarView
        // closes at the end of the chain; in list mode the executor is passed true instead.
        boolean isDisplayCalendar = mPreference.getBoolean(getString(R.string.pref_home_screen_display_view));
        if(isDisplayCalendar)
        {
            httpTaskExecutor.hideProgressDialog(false);
            showProgressDialog();

        }
        else
        {
            httpTaskExecutor.hideProgressDialog(true);
        }
        httpTaskExecutor.execute(new String[]{mUrlFactory.getHandoffListURL_v2("unread")});
    }

    /**
     * This will find the exact child type (appointment or todo)
     * and open the matching edit screen.
     * @param homeBean
     */
    public void editChild(HomePageListBean homeBean)
    {
        // Header beans are ignored. The editor gets a bean holding only is_main and the id, stored
        // in the DataSource instance; the intent itself carries no extras.
        if(!homeBean.isDateHeader)
        {
            if(homeBean.type.equalsIgnoreCase("appointment"))
            {
                AppointmentDetailBean bean=new AppointmentDetailBean();
                bean.is_main=homeBean.is_main;
                bean.iAppointmentID=homeBean.id;
                Intent intent=new Intent(context, AppointmentEditDeleteItemActivity.class);
                DataSource.getInstance().setmAppointmentDetailBean(bean);
                startActivity(intent);
            }
            else if(homeBean.type.equalsIgnoreCase("todo"))
            {
                TodoDetailBean bean=new TodoDetailBean();
                bean.is_main=homeBean.is_main;
                bean.iTodoID=homeBean.id;
                Intent intent=new Intent(context, AddToDoEditDeleteActivity.class);
                DataSource.getInstance().setmTODODetailBean(bean);
                startActivity(intent);
            }


        }
    }

    /**
     * If user tap on any of hands off notification then this is responsible
     * to finding the child  type if it is "sender" or "recipient".According to
     * nature of hands off  opening the activity.
     * @param handOffDeatailBean
     */
    public void editHandoffChild(HandOffDeatailBean handOffDeatailBean)
    {
        // The detail_view value picks the screen: "sender" opens the outgoing view and
        // "recepient", spelled as here and compared ignoring case, opens the incoming view; any
        // other value does nothing.
        if(handOffDeatailBean.detail_view.equalsIgnoreCase("sender"))
        {
            Intent intent=new Intent(context, HandOffOutgoingDetailActivity.class);
            DataSource.getInstance().setHandOffDeatailBean(handOffDeatailBean);
            startActivity(intent);

        }
        else if(handOffDeatailBean.detail_view.equalsIgnoreCase("recepient"))
        {
            Intent intent=new Intent(context, HandOffIncomingDetailActivity.class);
            DataSource.getInstance().setHandOffDeatailBean(handOffDeatailBean);
            startActivity(intent);
        }

    }
    /**
     * This Dialog is just to show the option for Delete Stuff.
     * @param bean
     */
    private void deleteAppointmentDialog(final HomePageListBean bean)
    {
        MaterialDialog.Builder	builderSingle = new MaterialDialog.Builder(context);

        builderSingle.title("Delete for real?");
        builderSingle.content("Are you absolutely sure you want to delete this appointment?");
        // For a repeated appointment the user picks an option: index 0 sends only_current "y",
        // index 1 sends "n", and each is preceded by a connection check.
        if(bean.is_repeated.equalsIgnoreCase("y"))
        {
            builderSingle.items(R.array.deleteAppointmentOptions);
            builderSingle.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    String only_current;
                    if(which==0)
                    {
                        only_current="y";
                        if(!mWHTKUtility.haveNetworkConnection(context))
                            mWHTKUtility.internetConnectionPopup(context);
                        else
                        {
                            deleteAppointmentTask(bean.id,only_current,bean.is_main);
                        }
                    }
                    if(which==1)
                    {
                        only_current="n";
                        if(!mWHTKUtility.haveNetworkConnection(context))
                            mWHTKUtility.internetConnectionPopup(context);
                        else
                        {
                            deleteAppointmentTask(bean.id,only_current,bean.is_main);
                        }
                    }
                    return true;
                }
            });
        }
        else
        {
            // For a single appointment the positive button sends only_current "y" straight to
            // deleteAppointmentTask.
            builderSingle.callback(new MaterialDialog.ButtonCallback() {
                String only_current="y";
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    deleteAppointmentTask(bean.id,only_current,bean.is_main);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
        }

        // The positive and neutral labels and colours apply to both branches; the neutral button
        // only closes the dialog.
        builderSingle.titleColorRes(R.color.dialog_pink);
        builderSingle.positiveColorRes(R.color.dialog_pink);
        builderSingle.neutralColorRes(R.color.text_grey);
        builderSingle.contentColorRes(R.color.black);
        builderSingle.positiveText("YES, FOR REALLY REAL");
        builderSingle.neutralText("NOPE");
        builderSingle.show();
    }


    /**
     * This is responsible to delete the specific todo on the server.
     *
     * @param iTODOid
     * @param only_current
     * @param is_main
     */
    private void deleteTODOTask(String iTODOid, String only_current, String is_main) {
        // The answer returns to httpResponse as HTTP_REQ_DELETE_TODO.
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID);
        List<NameValuePair> params=mPostRequestParam.getDeleteTODOParam(iTODOid,only_current,is_main);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,params,tableHeader,HTTP_REQ_DELETE_TODO,1);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getDeleteTODOURL()});

    }

    /**
     * This is responsible to delete the specific appointment on the server.
     *
     * @param iAppointmentID
     * @param only_current
     * @param is_main
     */
    public void deleteAppointmentTask(String iAppointmentID,String only_current,String is_main)
    {
        // The answer returns to httpResponse as HTTP_REQ_DELETE_APPT.
        String accessToken=mPreference.getStringValue(getString(R.string.pref_accessToken));
        String userID=mPreference.getStringValue(getString(R.string.pref_userId));
        Hashtable<String,String> tableHeader= mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)),accessToken, userID);
        List<NameValuePair> params=mPostRequestParam.getDeleteAppointmentParam(iAppointmentID, only_current, is_main);
        HttpTaskExecutor httpTaskExecutor=new HttpTaskExecutor(this,null,params,tableHeader,HTTP_REQ_DELETE_APPT,1);
        httpTaskExecutor.execute(new String[]{mUrlFactory.getDeleteAppointmentURL()});
    }

    /**
     * {@link LocalNotificationManagement} responsible for local notification,
     * The notification is managed by Application Itself.
     */
    private void getLocalNotificationTask()
    {
        // A new manager is made on each call; this runs when the view is created and after a to-do
        // is deleted.
        LocalNotificationManagement localNotificationManagement=new LocalNotificationManagement(context);
        localNotificationManagement.fetchLocalNotificationTask();
    }

    /**
     * Shows the dialog for deleting a todo.
     * @param itodo_ID
     * @param is_main
     * @param is_repated
     */
    private void deleteAddtodoDialog(final String itodo_ID, final String is_main, final String is_repated)
    {
        MaterialDialog.Builder	builderSingle = new MaterialDialog.Builder(getActivity());

        builderSingle.title("Delete for real?");
        builderSingle.content("Are you absolutely sure you want to delete this todo?");
        // For a repeated to-do the same callback serves both a pick in the list and the positive
        // button: index 0 sends only_current "y", index 1 sends "n", and the dialog is dismissed.
        if(is_repated.equalsIgnoreCase("y"))
        {
        builderSingle.items(R.array.deleteAddtodooptions);
        final MaterialDialog.ListCallbackSingleChoice deleteChoice = new MaterialDialog.ListCallbackSingleChoice() {
            // The field lives in the callback and is overwritten on each selection before it is
            // sent.
            String only_current="";
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    if(which==0)
                    {
                        only_current="y";
                        dialog.dismiss();
                        if(!mWHTKUtility.haveNetworkConnection(context))
                            mWHTKUtility.internetConnectionPopup(context);
                        else
                        {
                            deleteTODOTask(itodo_ID,only_current,is_main);
                            dialog.dismiss();

                        }

                    }
                    if(which==1)
                    {
                        only_current="n";
                        if(!mWHTKUtility.haveNetworkConnection(context))
                            mWHTKUtility.internetConnectionPopup(context);
                        else
                        {
                            deleteTODOTask(itodo_ID,only_current,is_main);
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
                // The selected index is passed with null view and text, so the callback has to
                // rely only on which.
                deleteChoice.onSelection(dialog, null, dialog.getSelectedIndex(), null);
            }
        });
        }
        else
        {
            // For a single to-do the positive button sends only_current "y" once the connection
            // check passes.
            builderSingle.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    String only_current="y";
                    dialog.dismiss();
                    if(!mWHTKUtility.haveNetworkConnection(context))
                        mWHTKUtility.internetConnectionPopup(context);
                    else
                    {
                        deleteTODOTask(itodo_ID,only_current,is_main);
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
     * Called when the fragment is not visible anymore
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }
    /**
     * Show a progress to the user until the data fetched from the server.
     */
    private void showProgressDialog()
    {
        // The dialog cannot be cancelled by touch or the back key, its window background is
        // transparent, and its content is replaced with the progressdialog layout after it is
        // shown.
        mPd=null;
        mPd = new ProgressDialog(getActivity());
        mPd.setCanceledOnTouchOutside(false);
        mPd.setCancelable(false);
        mPd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mPd.setCanceledOnTouchOutside(false);
        mPd.setCancelable(false);
        mPd.setMessage("Please wait...");
        mPd.show();
        mPd.setContentView(R.layout.progressdialog);
    }

    /**
     * Hide the progress when data has been fetched from the server
     */
    public void hideProgressDialog()
    {
        // With no dialog showing, the call only clears the field, so it can be called from several
        // places.
        if (mPd != null && mPd.isShowing())
        {
            mPd.cancel();
        }
        mPd = null;
    }

    /**
     * Passes a cached response on to the matching request handler.
     * @param response
     * @param requestCode
     */
    @Override
    public void httpCachedResponse(String response, int requestCode)
    {
        // Cached answers are routed to the network request codes, so they pass through the same
        // isAdded check and the same handlers.
        switch(requestCode)
        {
            case(HTTPCACHE_REQ_HOME_LIST):
                httpResponse(response,HTTP_REQ_FETCHLIST);
                break;

            case HTTPCACHE_FETCHANDOFF_CACHELIST:
                httpResponse(response,HTTP_REQ_FETCH_HANDOFF_LIST);
                break;

            default:
                break;
        }

    }

}
