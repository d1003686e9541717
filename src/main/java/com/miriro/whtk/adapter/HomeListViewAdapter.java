/*
 * Binds the home list, a mix of date header rows and appointment or to-do rows, and lets an entry
 * be swiped left to reveal its action controls. getView picks one of two layouts by row kind and
 * fills it from the bean. It stores the row's layouts on the bean and the bean on the main
 * layout's tag, so onTouch can find both from the touched view. leftSwipe and rightSwipe shift the
 * margins of three layouts by fixed dimension amounts. previousListBean remembers the entry last
 * swiped open so that a swipe on another row or a drag-scroll closes it. onScroll keeps the
 * fragment's sticky date header in step with the first visible entry, and icon clicks are passed
 * to the fragment.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.customfonts.GothamRegularTextView;
import com.miriro.whtk.customfonts.HorizontalListView;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeListViewAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Held by reference, not copied, so the fragment's changes to this list show here once the
     * list redraws.
     */
    ArrayList<HomePageListBean> appointmentDetailList;
    ArrayList<ChildDetailBean> childDetailBeanList;
    KidsIncomingRowsAdapter kidsRowAdpater;
    private LayoutInflater inflator = null;
    /**
     * Shared across getView calls; each call reassigns it before use, so it only means the holder
     * of the row being bound.
     */
    ViewHolder holder;
    private int mChildView_Scroll_WW;
    Activity activity;
    /**
     * Pixel distance a swipe moves the child strip and the control layout; leftSwipe adds it and
     * rightSwipe takes exactly the same amount back.
     */
    private int mChildView_Scroll_W;
    /**
     * Entry whose row was last swiped open. Only leftSwipe sets it and nothing clears it, so after
     * closing it still points at that entry; rightSwipe on it then does nothing because its margin
     * is back at zero.
     */
    private HomePageListBean previousListBean;

    /**
     * Pixel width of the action controller, the amount the main layout's left margin moves on a
     * swipe; the cast drops the fraction of getDimension's float.
     */
    public int width_layout_action_controller = 0;
    private TimeUtil mTimeUtil = new TimeUtil();
    private HomeFragment homeFragment;
    /**
     * Computed once when the adapter is built, so the adapter's idea of today does not move past
     * midnight; onScroll compares header dates against it as strings.
     */
    private String todayDate;
    /**
     * Cached in memory and on disk, and the image view is cleared before each load, so a recycled
     * avatar does not keep showing the previous child's picture.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;
    private TimeUtil timeUtil = new TimeUtil();
    private Rect mRectTextDate;


    /**
     * Needs the fragment attached to an activity, since it uses getActivity for the inflater and
     * resources and shows the fragment's sticky header view.
     */
    public HomeListViewAdapter(HomeFragment fragment, ArrayList<HomePageListBean> appointmentDetailList) {
        homeFragment = fragment;
        activity = homeFragment.getActivity();
        this.appointmentDetailList = appointmentDetailList;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        inflator = activity.getLayoutInflater();
        width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);
        inflator = activity.getLayoutInflater();
        width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);
        mChildView_Scroll_W = (int) activity.getResources().getDimension(R.dimen.layout_left_Scroll);
        todayDate = timeUtil.getYYYY_MM_DD_Format(Calendar.getInstance().getTime());
        // Show Sticky Header
        homeFragment.mTxtDateHeader_appt_todo.setVisibility(View.VISIBLE);
        mChildView_Scroll_WW = (int) activity.getResources().getDimension(R.dimen.child_scrollview_width);
    }

    @Override
    public int getCount() {
        return appointmentDetailList.size();
    }

    @Override
    public HomePageListBean getItem(int position) {
        return appointmentDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType, so ListView only passes a header row back as
        // convertView for a header and an entry row for an entry; getView relies on this when it
        // reuses a holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // isDateHeader selects type 1 (date_header layout) or type 0 (entry row layout).
        HomePageListBean appointmentDetailBean = getItem(position);
        if (appointmentDetailBean.isDateHeader) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reuses the holder on convertView's tag when one is passed, otherwise inflates the layout for
     * the row kind and caches its found views in a new holder on the tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomePageListBean homePageListBean = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            if (homePageListBean.isDateHeader) {
                convertView = inflator.inflate(R.layout.date_header, null);
                holder.txtDateHeader = (TextView) convertView.findViewById(R.id.txtDateHeader);
            } else {
                convertView = inflator.inflate(R.layout.home_appt_todo_listview_row, null);
                holder.txttitle = (GothamRegularTextView) convertView.findViewById(R.id.appt_title_txt);
                holder.startdate_txt = (GothamRegularTextView) convertView.findViewById(R.id.startdate_txt);
                holder.line = convertView.findViewById(R.id.line);
                holder.layout_info = (RelativeLayout) convertView.findViewById(R.id.layout_info);
                holder.childView = (RelativeLayout) convertView.findViewById(R.id.child_scroll_main_layout);
                holder.layout_control = (RelativeLayout) convertView.findViewById(R.id.layout_action_controller);
                holder.imgHandOff = (ImageView) convertView.findViewById(R.id.handsoff);
                holder.img_delete_appt = (ImageView) convertView.findViewById(R.id.delete_appt);
                holder.img_event = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
                holder.txtCaregiver = (GothamRegularTextView) convertView.findViewById(R.id.caregiver_txt);
                holder.mChildlist_h = (LinearLayout) convertView.findViewById(R.id.mChildlist_h);
                holder.img_repeat = (ImageView) convertView.findViewById(R.id.img_repeat);
                childDetailBeanList = homePageListBean.childDetailBeanList;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if ((homePageListBean.isDateHeader)) {
            String dateString = homePageListBean.headerdate.trim();
            // headerdate is parsed by getDateFormat and reformatted for display, the same
            // conversion onScroll uses for the sticky header.
            String formatedDate = mTimeUtil.getHomeListHeaderDateFormat(mTimeUtil.getDateFormat(dateString));
            holder.txtDateHeader.setText(formatedDate);
            // onScroll fills the sticky header from the first visible entry, which at the top is
            // this header, so the header row at position 0 is hidden to avoid showing the date
            // twice.
            if (position == 0)
                holder.txtDateHeader.setVisibility(View.GONE);
            else
                holder.txtDateHeader.setVisibility(View.VISIBLE);
        } else {
            // is_repeated must be non-null; only an exact, case-sensitive "y" shows the repeat
            // icon.
            if (homePageListBean.is_repeated.equals("y")) {
                holder.img_repeat.setVisibility(View.VISIBLE);
            } else {
                holder.img_repeat.setVisibility(View.GONE);
            }
            // The views are stored on the bean so the swipe methods can later move this row's
            // child and control layouts. Because views are recycled, they refer to whatever row
            // last bound them, so a view left swiped open is closed for its new item; only the
            // item last swiped open keeps its row as it is.
            homePageListBean.childView = holder.childView;
            homePageListBean.control = holder.layout_control;
            homePageListBean.view_Info = holder.mainLayout;
            if (homePageListBean != previousListBean)
                rightSwipe(homePageListBean, holder.mainLayout);
            // onTouch recovers the entry from this tag; the adapter itself handles the touches.
            holder.mainLayout.setTag(homePageListBean);
            holder.mainLayout.setOnTouchListener(this);
            if (!homePageListBean.type.equals("todo")) {
                holder.img_event.setImageResource(R.drawable.up_arrow);
                // Appointments show a down arrow when ePersonCat contains "drop", otherwise an up
                // arrow. To-dos show an empty or filled box according to eRead.
                if (homePageListBean.ePersonCat.contains("drop")) {
                    holder.img_event.setImageResource(R.drawable.down_arrow);
                }
            } else {
                holder.img_event.setImageResource(R.drawable.todo_rect);
                if (homePageListBean.eRead.equalsIgnoreCase("y")) {
                    holder.img_event.setImageResource(R.drawable.todo_rect_fill);
                }
            }
            // The formatted time serves twice: as the visible start time for appointments, and as
            // the caregiver line prefix for to-dos, whose start time view is hidden.
            String startdate = WHTKUtility.getAppointlistTimeFormat(homePageListBean.timing);
            if (homePageListBean.type.equals("todo"))
                holder.startdate_txt.setVisibility(View.GONE);
            else
                holder.startdate_txt.setVisibility(View.VISIBLE);

            holder.startdate_txt.setText(startdate);
            holder.txttitle.setText(homePageListBean.vTitle);
            // Prefix choice: an appointment whose ePersonCat contains "pick" keeps "PICK-UP: ",
            // any other appointment gets "DROP-OFF: ", and a to-do gets its formatted time
            // followed by a space.
            String ecat = "PICK-UP: ";
            if (!homePageListBean.type.equals("todo")) {
                if (!homePageListBean.ePersonCat.contains("pick"))
                    ecat = "DROP-OFF: ";
            } else
                ecat = startdate + " ";
            holder.txtCaregiver.setText(ecat + homePageListBean.caregiver);
            // Appointments replace the text just set with the caregiver name upper-cased; to-dos
            // keep the name's own case.
            if (!homePageListBean.type.equals("todo"))
                holder.txtCaregiver.setText(ecat + homePageListBean.caregiver.toUpperCase());
            childDetailBeanList = homePageListBean.childDetailBeanList;
            // A recycled row may still hold avatars from its previous entry, so a null list clears
            // the strip; setChildList also clears it before adding.
            if (childDetailBeanList != null)
                setChildList(holder.mChildlist_h, childDetailBeanList);
            else
                holder.mChildlist_h.removeAllViews();
            // The icon, hand-off and delete views each carry the entry as their tag, and their
            // clicks go to the fragment.
            holder.img_event.setTag(homePageListBean);
            holder.img_event.setOnClickListener(homeFragment);
            holder.imgHandOff.setOnClickListener(homeFragment);
            holder.imgHandOff.setTag(homePageListBean);
            holder.img_delete_appt.setTag(homePageListBean);
            holder.img_delete_appt.setOnClickListener(homeFragment);
        }
        return convertView;
    }

    /**
     * x1 holds the raw X of the last ACTION_DOWN, the origin for the tap and swipe distance
     * checks.
     */
    float x1, _xDelta, _yDelta;

    /**
     * Returns true for every event so the row consumes the whole gesture; a tap is recognised on
     * ACTION_UP instead of through a click listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final HomePageListBean appointmentDetailBean = (HomePageListBean) v.getTag();
        RelativeLayout view = (RelativeLayout) v;
        // Raw screen coordinates are not affected by the row itself moving as its margins change.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                x1 = X;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap without noticeable horizontal movement opens the item
                if (Math.abs(x1 - X) < 20) {
                    homeFragment.editChild(appointmentDetailBean);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so each move past the thresholds repeats the swipe
                // call; the margin checks in leftSwipe and rightSwipe make them act once. Example:
                // down at 100, move to 94 gives |-6| > 5, closing another open row; move to 78
                // gives |-22| > 20 with X < x1, so this row opens.
                float deltaX = X - x1;
                if (Math.abs(deltaX) > 5) {
                    if ((previousListBean != null) && (previousListBean != appointmentDetailBean)) {
                        rightSwipe(previousListBean, previousListBean.view_Info);
                    }
                }
                if (Math.abs(deltaX) > 20) {
                    if (X > x1) {
                        rightSwipe(appointmentDetailBean, view);
                    } else
                        leftSwipe(appointmentDetailBean, view);
                }
                break;
        }
        return true;
    }

    /**
     * Opens a row: moves the main layout left by width_layout_action_controller, widens the child
     * strip's right margin and moves the control layout left by mChildView_Scroll_W, then records
     * the entry in previousListBean.
     */
    private void leftSwipe(HomePageListBean appointmentDetailBean, RelativeLayout view) {
        appointmentDetailBean.isLeftSwipe = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Acts only from a closed margin of 0, so repeated move events shift the layouts once;
        // when already open, only isLeftSwipe is set.
        if (layoutParams.leftMargin == 0) {
            layoutParams.leftMargin -= width_layout_action_controller;
            view.setLayoutParams(layoutParams);

            RelativeLayout childView = appointmentDetailBean.childView;
            RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            child_layoutParams.rightMargin += mChildView_Scroll_W;
            childView.setLayoutParams(child_layoutParams);

            RelativeLayout control = appointmentDetailBean.control;
            RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParam.leftMargin -= mChildView_Scroll_W;
            control.setLayoutParams(controlParam);

            previousListBean = appointmentDetailBean;
        }
    }

    /**
     * Closes a row by undoing exactly the shifts leftSwipe applied, only when the margin is
     * negative, so closing a closed row changes nothing but isLeftSwipe; previousListBean is left
     * as it is.
     */
    private void rightSwipe(HomePageListBean appointmentDetailBean, RelativeLayout view) {
        appointmentDetailBean.isLeftSwipe = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin += width_layout_action_controller;
            view.setLayoutParams(layoutParams);

            RelativeLayout childView = appointmentDetailBean.childView;
            RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            child_layoutParams.rightMargin -= mChildView_Scroll_W;
            childView.setLayoutParams(child_layoutParams);

            RelativeLayout control = appointmentDetailBean.control;
            RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParam.leftMargin += mChildView_Scroll_W;
            control.setLayoutParams(controlParam);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any drag-scroll of the list closes the row last swiped open, using the main layout
        // stored on its bean.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (previousListBean != null)
                rightSwipe(previousListBean, previousListBean.view_Info);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Guards the index, for example firstVisibleItem 0 on an empty list.
        if (firstVisibleItem < 0 || firstVisibleItem >= appointmentDetailList.size()) {
            return;
        }
        HomePageListBean appointmentDetailBean = appointmentDetailList.get(firstVisibleItem);
        // Reads the first visible entry whether header or not, so every entry needs a non-null
        // headerdate.
        String date = appointmentDetailBean.headerdate.trim();
        String formatedDate = mTimeUtil.getHomeListHeaderDateFormat(mTimeUtil.getDateFormat(date.trim()));
        // A plain string match against todayDate, so headerdate must use the same format; today's
        // date gets the txt_appt_List_header colour and any other date white.
        if (date.equals(todayDate)) {
            homeFragment.mTxtDateHeader_appt_todo.setTextColor(activity.getResources().getColor(R.color.txt_appt_List_header));
        } else {
            homeFragment.mTxtDateHeader_appt_todo.setTextColor(activity.getResources().getColor(R.color.white));
        }
        homeFragment.mTxtDateHeader_appt_todo.setText(formatedDate);
    }

    /**
     * Header rows fill only txtDateHeader; entry rows fill the remaining views.
     */
    public static class ViewHolder {
        public TextView txtDateHeader;
        public ImageView imgHandOff, img_delete_appt, img_event, img_repeat;
        public HorizontalListView kidsrow_single, kidsrow_double, kidsrow_multiple;
        public RelativeLayout childView, mainLayout, layout_info, layout_control;
        public GothamRegularTextView txttitle, startdate_txt;
        public GothamRegularTextView txtCaregiver;
        public LinearLayout mChildlist_h;
        public View line;
    }

    /**
     * Rebuilds the avatar strip for one row: clears it, then adds one inflated kids_list_layout
     * per child with its image loaded through the shared options and its border set from the
     * child's colour.
     */
    private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
        mLinearChild.removeAllViews();
        if (childDetailList == null || childDetailList.size() == 0) {
        } else {
            for (int l = 0; l < childDetailList.size(); l++) {
                View view = inflator.inflate(R.layout.kids_list_layout, null);
                RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);
                ChildDetailBean model = childDetailList.get(l);
                // Points the child bean at this row's image view, replacing any view it held from
                // an earlier bind.
                model.childView = imgProfile;
                imageLoader.displayImage(model.StrImagePath, imgProfile, options);
                imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgProfile.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
                imgProfile.setBorderWidth(activity.getResources().getDimensionPixelSize(R.dimen.border_width_mini_listView));
                // An empty strColor keeps the default border colour; any other value must be a
                // colour string Color.parseColor accepts, or it throws IllegalArgumentException.
                if (!model.strColor.equalsIgnoreCase("")) {
                    imgProfile.setBorderColor(Color.parseColor(model.strColor));
                }
                imgProfile.setAlpha(50f);
                imgProfile.setTag(l);
                mLinearChild.addView(view);
            }
        }
    }
}
