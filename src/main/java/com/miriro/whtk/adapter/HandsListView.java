/*
 * Builds a vertical list of hand-off rows inside a supplied layout and lets each row be dragged
 * sideways to reveal its action controls. The constructor resolves widgets and pixel sizes, then
 * setupAppointmentListView inflates one row per bean, fills its title, category and time text and
 * child avatars, and stores the row's sub-layouts back on the bean. onTouch reads those stored
 * layouts: horizontal drags shift the info panel, child strip and control panel by margin offsets,
 * while a near-stationary release passes the bean to the fragment. previousListBean remembers the
 * last opened row, so that a drag on another row or a scroll closes it.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;

public class HandsListView implements View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {
	private LinearLayout mHands_off_list;
	private LinearLayout mAppt_todo_date_header_bg;
	private LinearLayout mHands_date_header_bg;
	private LayoutInflater inflator = null;
	ArrayList<HandOffDeatailBean> mHomePageBeanList;
	ArrayList<ChildDetailBean> childDetailBeanList;
	/**
	 * Pixel distance the info panel moves left when a row opens; getDimension returns a float, and
	 * the cast drops any fraction.
	 */
	public int width_layout_action_controller = 0;
	
	/**
	 * Rows in the same order as mHomePageBeanList; rebuilt on each non-empty setup and left
	 * unchanged when the list is empty.
	 */
	public View[] viewList = null;
	private TextView mTxtDateHeader_appt_todo;
	private TextView mTxtDateHeader_handsoff;
	private ScrollView mScrollView = null;
	private TimeUtil mTimeUtil = new TimeUtil();
	private Rect mRectTextDate = null;
	private HomeFragment mHomeFragment;
	Activity activity;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	KidsIncomingRowsAdapter kidsRowAdpater;
	public RelativeLayout mainLayout;
	private int rowHeight;
	
	/**
	 * Last row opened by leftSwipe; it is not cleared on close, and rightSwipe's margin check
	 * makes closing it twice harmless.
	 */
	private HandOffDeatailBean previousListBean;
	public ScrollView scrollview1;
	
	/**
	 * Raw X at ACTION_DOWN, the baseline for both the tap and the swipe distance.
	 */
	float x1;
	float _xDelta;
	float _yDelta;
	/**
	 * Pixel offset applied to the child strip's right margin and the control panel's left margin
	 * on each open or close.
	 */
	private int mChildView_Scroll_W;
	
	/**
	 * Calls getActivity at once, so the fragment must already be attached; setUpWidget runs last
	 * because it searches mainLayout.
	 */
	public HandsListView(HomeFragment homeFragment, ArrayList<HandOffDeatailBean> homeDetailList, RelativeLayout mainLayout) {
		mHomeFragment = homeFragment;
		 activity = homeFragment.getActivity();
		mHomePageBeanList = homeDetailList;
		imageLoader = ImageLoader.getInstance();
		// Caches images in memory and on disc, and clears the target view before each load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
		inflator = activity.getLayoutInflater();
		width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);
		mChildView_Scroll_W = (int) activity.getResources().getDimension(R.dimen.layout_left_Scroll);
		new TimeUtil();
		this.mainLayout = mainLayout;
		setUpWidget();
	}

	private void setUpWidget() {
		mHands_off_list = (LinearLayout) mainLayout.findViewById(R.id.hands_off_list);
		mAppt_todo_date_header_bg = (LinearLayout) mainLayout.findViewById(R.id.appt_todo_date_header_bg);
		mHands_date_header_bg = (LinearLayout) mainLayout.findViewById(R.id.hands_date_header_bg);
		mTxtDateHeader_appt_todo = (TextView) mainLayout.findViewById(R.id.txtDateHeader_appt_todo);
	}

	public int getHeightRow(){
		return rowHeight;
	}
	
	/**
	 * Each call discards all existing rows and inflates new ones, so the beans' stored layouts
	 * always point at the current rows.
	 */
	public void setupAppointmentListView() {
		if (mHomePageBeanList.size() == 0) {
			mTxtDateHeader_appt_todo.setVisibility(View.GONE);
			mHands_off_list.removeAllViews();
		} else {
			mTxtDateHeader_appt_todo.setVisibility(View.VISIBLE);
			viewList = new View[mHomePageBeanList.size()];
			mHands_off_list.removeAllViews();

			for (int i = 0; i < mHomePageBeanList.size(); i++) {
				final HandOffDeatailBean handOffBean = mHomePageBeanList.get(i);
				View convertView = inflator.inflate(R.layout.home_handsoff_listview_row, null);
				TextView txttitle = (TextView) convertView.findViewById(R.id.handoff_title_txt);
				TextView txtSwipeToRespond = (TextView) convertView.findViewById(R.id.txt_swipe_torespond);
				TextView txt_Ecate = (TextView) convertView.findViewById(R.id.txt_ecate);
			
				TextView txt_Entire = (TextView) convertView.findViewById(R.id.txt_Entire);

				LinearLayout mChildlist_h = (LinearLayout) convertView.findViewById(R.id.mChildlist_h);
				RelativeLayout layout_info = (RelativeLayout) convertView.findViewById(R.id.layout_info);
				RelativeLayout childView = (RelativeLayout) convertView.findViewById(R.id.child_scroll_main_layout);
				RelativeLayout layout_control = (RelativeLayout) convertView.findViewById(R.id.layout_action_controller);
				
				ImageView imgHandOff = (ImageView) convertView.findViewById(R.id.handsoff_handsoff);
				ImageView img_delete_appt = (ImageView) convertView.findViewById(R.id.delete_hands_off);
				ImageView img_event = (ImageView) convertView.findViewById(R.id.status_icon);
				
				 imgHandOff.setTag(handOffBean);
				 imgHandOff.setOnClickListener(mHomeFragment);
				 
				 img_delete_appt.setTag(handOffBean);
				 img_delete_appt.setOnClickListener(mHomeFragment);
				 
				// Status is matched after trimming and is case-sensitive; any status other than
				// these two leaves the default icon and hidden texts.
				if(handOffBean.status.trim().equals("NOT REPLIED YET") ) {
					img_event.setImageResource(R.drawable.handoff_received_noreply);
					txtSwipeToRespond.setVisibility(View.VISIBLE);
				}else if(handOffBean.status.trim().equals("SENT") ){
					img_event.setImageResource(R.drawable.handoff_sent_noreply);
					String time=WHTKUtility.getAppointlistTimeFormat(handOffBean.dtRespond);
					// Spaces and upper-cases the suffix, so "5:30pm" becomes "5:30 PM" and the
					// line reads "SENT <date> AT 5:30 PM".
					if (time.contains("pm")) {
						time = time.replace("pm", " PM");
					}
					if(time.contains("am")){
						time = time.replace("am", " AM");
					}
					
					String date_yyyyMMdd = WHTKUtility.get_YY_MM_DD(handOffBean.dtRespond);
					String date = mTimeUtil.getHandsOffDateShow(date_yyyyMMdd);
					String finaldate="SENT"+" "+date+" AT "+time;
					txt_Entire.setText(finaldate.toUpperCase());
					txt_Entire.setVisibility(View.VISIBLE);
					
				}
				
				// Kept on the bean so leftSwipe and rightSwipe can reach the sibling layouts from
				// the bean alone.
				handOffBean.childView = childView;
				handOffBean.control = layout_control;
				handOffBean.view_Info = layout_info;
				
				// The bean tag is how onTouch finds the row's data; only the info panel receives
				// touches.
				layout_info.setTag(handOffBean);
				layout_info.setOnTouchListener(this);

				// "drop" overrides "pick", "entire" applies only without "drop", and a category
				// matching none of them leaves the prefix empty.
				String ecat = "";
				
				if(handOffBean.ePersonCat.contains("pick")){
					ecat = "Pick-up: ";
				}
				
				if(handOffBean.ePersonCat.contains("drop")){
					ecat = "Drop-off: ";
				}else if(handOffBean.ePersonCat.contains("entire")){
					ecat = "Drop-off and Pick-up: ";
				}
				
				String time = WHTKUtility.getAppointlistTimeFormat(handOffBean.dtDue);
				String date_yyyyMMdd = WHTKUtility.get_YY_MM_DD(handOffBean.dtDue);
				String date = mTimeUtil.getHandsOffDateShow(date_yyyyMMdd);

				// Keeps the suffix lower case with a space, e.g. "9:00am" becomes "9:00 am"; since
				// ecat ends in a space, the label gets two spaces before the date.
				if (time.contains("pm")) {
					time = time.replace("pm", " pm");
				}
				if (time.contains("am")) {
					time = time.replace("am", " am");
				}

				String finaldate = date + " at " + time;
				txttitle.setText(handOffBean.vTitle);
				txt_Ecate.setText(ecat+" "+finaldate);
				
				childDetailBeanList = handOffBean.childDetailList;

				// A null list skips the avatar strip, leaving the inflated row's layout as it is.
				if (childDetailBeanList != null) {
					mChildlist_h.removeAllViews();
					setChildList(mChildlist_h, childDetailBeanList);
				}

				mHands_off_list.addView(convertView);

				convertView.setTag(handOffBean);
				viewList[i] = convertView;
			}
		}
	}

	/**
	 * Clears the container first, so an empty or null list leaves it blank; each avatar view is
	 * stored on its bean and tagged with its index.
	 */
	private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
		mLinearChild.removeAllViews();
		if(childDetailList == null || childDetailList.size() == 0){
			return;
		}
		for (int i = 0; i < childDetailList.size(); i++) {
			View view = inflator.inflate(R.layout.kids_list_layout, null);
			RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);
			
			ChildDetailBean model = childDetailList.get(i);
			model.childView = imgProfile;
			
			imageLoader.displayImage(model.StrImagePath, imgProfile, options);
			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
			imgProfile.setBorderWidth(activity.getResources().getDimensionPixelSize(R.dimen.border_width_mini_listView));
			// strColor must be non-null, and Color.parseColor throws IllegalArgumentException on a
			// string it cannot parse.
			if (!model.strColor.equalsIgnoreCase("")) {
				imgProfile.setBorderColor(Color.parseColor(model.strColor));
			}

			imgProfile.setAlpha(50.0F);
			imgProfile.setTag(i);

			mLinearChild.addView(view);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// v must be an info panel registered in setup, since it is cast to RelativeLayout and its
		// tag to the bean.
		final HandOffDeatailBean bean = (HandOffDeatailBean)v.getTag();
		RelativeLayout view = (RelativeLayout) v;
		// Raw screen coordinates keep the delta steady while the view itself moves under margin
		// changes.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		

		case MotionEvent.ACTION_DOWN:
			x1 = X;
			break;
		case MotionEvent.ACTION_UP:
			// A touch without horizontal movement counts as a tap
			if(Math.abs(x1 - X) < 20){
				mHomeFragment.editHandoffChild(bean);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// Only rows still waiting for a reply can be swiped open
			if(bean.status.trim().equals("NOT REPLIED YET")){
	
			float delta = (X - x1);
			// More than 5 px of drag on a different row closes the one previously opened, before
			// this row is judged.
			if(Math.abs(delta) > 5 && previousListBean != null && previousListBean != bean ){
				rightSwipe(previousListBean, previousListBean.view_Info);
			}
			// Opens or closes past 20 px: down at 300 and moved to 270 gives -30, so leftSwipe
			// runs; moved to 290 only closes the other row.
			if(Math.abs(delta) > 20 ){
				if(X > x1){
					rightSwipe(bean, view);
				}else {
					leftSwipe(bean,view);
				}
			}
			}
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this
		// listener.
		return true;
	}
	
	
	/**
	 * Acts only when the margin is exactly 0, so the many MOVE events of one drag open the row
	 * just once.
	 */
	private void leftSwipe( HandOffDeatailBean bean, RelativeLayout view){
		bean.isLeftSwipe = true;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Shifts the info panel left by the action width, widens the child strip's right margin
		// and moves the control panel left, all by fixed amounts.
		if(layoutParams.leftMargin == 0){
			layoutParams.leftMargin -= width_layout_action_controller;
			view.setLayoutParams(layoutParams);
			
			RelativeLayout childView = bean.childView;
			RelativeLayout.LayoutParams _layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
			_layoutParams.rightMargin += mChildView_Scroll_W;
			childView.setLayoutParams(_layoutParams);
			
			RelativeLayout control = bean.control;
			RelativeLayout.LayoutParams control_layoutParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
			control_layoutParams.leftMargin -= mChildView_Scroll_W;
			control.setLayoutParams(control_layoutParams);
			previousListBean = bean;
		}
	}
	
	/**
	 * Acts only when the margin is negative and reverses the same three offsets, so an open and
	 * close pair restores the starting margins.
	 */
	private void rightSwipe(HandOffDeatailBean bean, RelativeLayout view){
		bean.isLeftSwipe = false;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if(layoutParams.leftMargin < 0){
			layoutParams.leftMargin += width_layout_action_controller;
			view.setLayoutParams(layoutParams);
			
			RelativeLayout childView = bean.childView;
			RelativeLayout.LayoutParams _layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
			_layoutParams.rightMargin -= mChildView_Scroll_W;
			childView.setLayoutParams(_layoutParams);
			
			RelativeLayout control = bean.control;
			RelativeLayout.LayoutParams control_layoutParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
			control_layoutParams.leftMargin += mChildView_Scroll_W;
			control.setLayoutParams(control_layoutParams);
		}
	}
	
	
	/**
	 * A no-op for a row that is already closed, because rightSwipe checks the margin first.
	 */
	@Override
	public void onScrollChanged() {
		// Close the last swiped-open row when the list scrolls
		if(previousListBean != null){
			rightSwipe(previousListBean, previousListBean.view_Info);
		}
		
	}
}
