/*
 * Fills a list of appointments mixed with date-header rows, using two row layouts, and lets each
 * appointment row be dragged left to show an action area whose hand-off and delete buttons report
 * their clicks to the AppointmentFragment. getView stores the row's inner layouts on each bean, so
 * leftSwipe and rightSwipe can later shift that row's margins from the bean alone. The bean last
 * slid open is kept in previousAppointmentBean and slid shut when another row is dragged, when the
 * list starts a touch scroll, or when it is rebound. A press released within 20 pixels of where it
 * began opens the appointment through editChild. While the list scrolls, onScroll writes the first
 * visible item's date into the fragment's own header, coloured differently for today.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.customfonts.GothamRegularTextView;
import com.miriro.whtk.customfonts.HorizontalListView;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class AppointmentListViewAdapter extends BaseAdapter implements View.OnTouchListener,AbsListView.OnScrollListener{

	private LayoutInflater inflator=null;
	/**
	 * Pixels the info layout moves left when a row opens, and back when it closes.
	 */
	public int width_layout_action_controller=0;
	/**
	 * mChildView_Scroll_W is how far the children strip's right margin grows, and the control
	 * layout's left margin shrinks, when a row opens.
	 */
	private int mChildView_Scroll_W,mChildView_Scroll_WW;
	ArrayList<AppointmentDetailBean> appointmentDetailList;
	/**
	 * Set only by leftSwipe and never cleared, so it can still point at a bean whose row has since
	 * been slid shut.
	 */
	private AppointmentDetailBean previousAppointmentBean;
	/**
	 * Overwritten with the current row's children on each getView call.
	 */
	ArrayList<ChildDetailBean> childDetailBeanList;

	private AppointmentFragment mAppointmentFragment;

	private TimeUtil mTimeUtil=new TimeUtil();
	ImageLoader imageLoader;
	DisplayImageOptions options;
	Activity activity;
	private int mLastFirstVisibleItem;
	private String todayDate;
	private TimeUtil timeUtil=new TimeUtil();
	ViewHolder holder;
	private int mTotalItemCount;
	private int lastvisible;

	/**
	 * Reads getActivity() and txtDateHeader from the fragment at once, so the fragment must
	 * already be attached and that header created.
	 */
	public AppointmentListViewAdapter(AppointmentFragment appointmentFragment,
			ArrayList<AppointmentDetailBean> appointmentDetailList){

		this.mAppointmentFragment=appointmentFragment;
		this.activity=appointmentFragment.getActivity();
		this.appointmentDetailList=appointmentDetailList;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.build();

		inflator = activity.getLayoutInflater(); 
		width_layout_action_controller=(int) activity.getResources().getDimension(R.dimen.action_controller_width);

		inflator = activity.getLayoutInflater(); 
		width_layout_action_controller=(int) activity.getResources().getDimension(R.dimen.action_controller_width);
		mChildView_Scroll_W=(int) activity.getResources().getDimension(R.dimen.layout_left_Scroll);

		// onScroll compares this with each trimmed headerdate, so headerdate must use the same
		// format for today's colour to apply.
		todayDate = timeUtil.getYYYY_MM_DD_Format(Calendar.getInstance().getTime());
		mAppointmentFragment.txtDateHeader.setVisibility(View.VISIBLE);

		mChildView_Scroll_WW=(int) activity.getResources().getDimension(R.dimen.child_scrollview_width);
	}

	@Override
	public int getCount() {
		return appointmentDetailList.size();
	}

	@Override
	public AppointmentDetailBean getItem(int position) {
		return appointmentDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With one type per layout, the list hands back only a convertView of the same layout, so
		// the holder fields used below exist for that row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		AppointmentDetailBean appointmentDetailBean = getItem(position);

		return (appointmentDetailBean.isDateHeader) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppointmentDetailBean appointmentDetailBean = appointmentDetailList.get(position);

		AppointmentDetailBean nextApptBean = null;
		// The next item decides, further down, whether this row's separator line shows.
		if (!appointmentDetailBean.isDateHeader && position < appointmentDetailList.size() - 1) {
			nextApptBean = appointmentDetailList.get(position + 1);
			// Not a date header & not last item in list
		}
		if (convertView == null) {
			holder=new ViewHolder();
			if (appointmentDetailBean.isDateHeader) {
				convertView = inflator.inflate(R.layout.date_header, null);
				holder.txtDateHeader=(TextView)convertView.findViewById(R.id.txtDateHeader);
			}

			else {
				convertView = inflator.inflate(R.layout.appointment_listview_child1, null);
				holder.txttitle=(GothamRegularTextView)convertView.findViewById(R.id.appt_title_txt);
				holder.txtCaregiver=(GothamRegularTextView)convertView.findViewById(R.id.caregiver_txt);
				holder.txtStartdate=(TextView)convertView.findViewById(R.id.startdate_txt);
				holder.txtEnddate=(TextView)convertView.findViewById(R.id.enddate_txt);
				holder.mChildlist_h=(LinearLayout)convertView.findViewById(R.id.linearChild);
				holder.line=convertView.findViewById(R.id.line);
				holder.layout_info=(RelativeLayout)convertView.findViewById(R.id.layout_info);
				holder.childView=(RelativeLayout)convertView.findViewById(R.id.child_scroll_main_layout);
				holder.layout_control=(RelativeLayout)convertView.findViewById(R.id.layout_action_controller);
				holder.imgHandOff=(ImageView)convertView.findViewById(R.id.handsoff);
				holder.img_delete_appt = (ImageView) convertView.findViewById(R.id.delete_appt);
				// Both buttons share the fragment as listener; the appointment tag set during
				// binding tells it which appointment was hit.
				holder.imgHandOff.setOnClickListener(mAppointmentFragment);
				holder.img_delete_appt.setOnClickListener(mAppointmentFragment);
				holder.img_repeat = (ImageView) convertView.findViewById(R.id.img_repeat);
				// This second lookup replaces the one from R.id.linearChild, so children are added
				// to R.id.mChildlist_h.
				holder.mChildlist_h=(LinearLayout)convertView.findViewById(R.id.mChildlist_h);
			}
			// The holder is built once per inflated view and found again through the tag when the
			// view is recycled.
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (appointmentDetailBean.isDateHeader) {

			String formatedDate = mTimeUtil.getDateFormatForApptList(appointmentDetailBean.headerdate.trim());
			holder.txtDateHeader.setText(formatedDate);
			// Position 0's header row is hidden; onScroll shows the first visible item's date in
			// the fragment's header instead.
			if(position==0)
			{
				holder.txtDateHeader.setVisibility(View.GONE);
			}
			else
			{
				holder.txtDateHeader.setVisibility(View.VISIBLE);
			}

		}
		else {

			//set is_recurring
			if(appointmentDetailBean.is_repeated.equals("y")){
				holder.img_repeat.setVisibility(ImageView.VISIBLE);
			}
			else {
				holder.img_repeat.setVisibility(ImageView.GONE);
			}

			// Recycled rows must act on the appointment they currently show
			holder.imgHandOff.setTag(appointmentDetailBean);
			holder.img_delete_appt.setTag(appointmentDetailBean);

			// These references follow the view currently bound to this bean; once the row is
			// recycled for another appointment, a later swipe on this bean moves that other
			// appointment's row.
			appointmentDetailBean.childView = holder.childView;
			appointmentDetailBean.control = holder.layout_control;
			appointmentDetailBean.view_Info = holder.layout_info;
			// A recycled row may still be slid open for the appointment it showed before; only the
			// appointment last slid open keeps its row as it is.
			if (appointmentDetailBean != previousAppointmentBean)
				rightSwipe(appointmentDetailBean, holder.layout_info);
			holder.layout_info.setTag(appointmentDetailBean);
			// The tag set just above lets onTouch find the appointment behind the touched row.
			holder.layout_info.setOnTouchListener(this);

			holder.txttitle.setText(appointmentDetailBean.vTitle);

			String droffof_userID = appointmentDetailBean.iUserID;
			String pickup_UserID = appointmentDetailBean.iUserID_2;

			//CHeck Caregiver
			if (droffof_userID.equalsIgnoreCase(pickup_UserID)) {
				String userName = appointmentDetailBean.vUserName;
				holder.txtCaregiver.setText(userName);
			}	
			else {
				String getUserName=appointmentDetailBean.vUserName;
				String getUserName_2=appointmentDetailBean.vUserName_2;
				holder.txtCaregiver.setText("D/O: " + getUserName + "  P/U: " + getUserName_2);
			}
			String startdate=WHTKUtility.getAppointlistTimeFormat(appointmentDetailBean.dtStart);
			String enddate=WHTKUtility.getAppointlistTimeFormat(appointmentDetailBean.dtEnd);
			// Lowercase meridiem marks become uppercase, e.g. "9:30 am" becomes "9:30 AM".
			if(startdate.contains("pm"))
				startdate=startdate.replace("pm", "PM");
			if(startdate.contains("am"))
				startdate=startdate.replace("am", "AM");
			if(enddate.contains("pm"))
				enddate=enddate.replace("pm", "PM");
			if(enddate.contains("am"))
				enddate=enddate.replace("am", "AM");
			holder.txtStartdate.setText(startdate);
			holder.txtEnddate.setText(enddate);
			childDetailBeanList = appointmentDetailBean.childDetailBeanList;

			// With a null child list the container is left as it was last bound; otherwise it is
			// rebuilt from this appointment's children.
			if(childDetailBeanList!=null){
				holder.mChildlist_h.removeAllViews();
				setChildList(holder.mChildlist_h,childDetailBeanList);
			}

			// The separator shows only when the next item has the same headerdate; it is hidden
			// for the last item and before a different date.
			if(nextApptBean != null){
				if(nextApptBean.headerdate.equals(appointmentDetailBean.headerdate))
					holder.line.setVisibility(View.VISIBLE);
				else
					holder.line.setVisibility(View.GONE);

			}else{
				holder.line.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returning true for every event keeps the rest of the gesture coming to this row after
	 * ACTION_DOWN. DOWN stores the raw X in x1. MOVE past 5 pixels closes any other open row, and
	 * past 20 pixels opens this row when moving left or closes it when moving right. UP with less
	 * than 20 pixels of travel counts as a tap, e.g. down at 300 and move to 270 gives -30 and
	 * opens the row, and the release at 270 is not a tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final AppointmentDetailBean appointmentDetailBean=(AppointmentDetailBean) v.getTag();
		RelativeLayout view = (RelativeLayout) v;
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			x1=X;
			break;
		case MotionEvent.ACTION_UP:	
			if(Math.abs(x1-X) < 20)
				mAppointmentFragment.editChild(appointmentDetailBean);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			final float differenceX = X-x1;

			if(Math.abs(differenceX) >5.0f)
			{
				if(previousAppointmentBean!=null&&previousAppointmentBean!=appointmentDetailBean)
				{
					rightSwipe(previousAppointmentBean,previousAppointmentBean.view_Info);
				}
			}

			if ( Math.abs(differenceX) > 20.f)
			{	

				if (X > x1)
				{
					rightSwipe(appointmentDetailBean, view);
				}
				else
				{
					leftSwipe(appointmentDetailBean, view);
				}
				break;
			}					

			break;
		}					
		return true;
	}

	/**
	 * Acts only when leftMargin is 0, so the repeated MOVE events of one drag shift the row once.
	 * With a controller width of 120, leftMargin goes from 0 to -120, the children strip's right
	 * margin grows and the control's left margin shrinks by mChildView_Scroll_W, and this bean
	 * becomes previousAppointmentBean. isLeftSwipe is set even when the row was already open.
	 */
	private void leftSwipe(final AppointmentDetailBean appointmentDetailBean,RelativeLayout view) {

		appointmentDetailBean.isLeftSwipe = true;

		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) view.getLayoutParams();
		if(layoutParams.leftMargin==0){
			layoutParams.leftMargin-=width_layout_action_controller;
			view.setLayoutParams(layoutParams);

			RelativeLayout childView=appointmentDetailBean.childView;
			RelativeLayout.LayoutParams child_layoutParams=(RelativeLayout.LayoutParams) childView.getLayoutParams();
			child_layoutParams.rightMargin+=mChildView_Scroll_W;
			childView.setLayoutParams(child_layoutParams);

			RelativeLayout control=appointmentDetailBean.control;
			RelativeLayout.LayoutParams controlParam=(RelativeLayout.LayoutParams) control.getLayoutParams();
			controlParam.leftMargin -= mChildView_Scroll_W;				
			control.setLayoutParams(controlParam);
			previousAppointmentBean = appointmentDetailBean;
		}
	}

	/**
	 * Undoes leftSwipe's three margin changes only when leftMargin is negative, so calling it on a
	 * closed row changes nothing but the isLeftSwipe flag.
	 */
	private void rightSwipe(final AppointmentDetailBean appointmentDetailBean,RelativeLayout view) {

		appointmentDetailBean.isLeftSwipe = false;

		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) view.getLayoutParams();
		if(layoutParams.leftMargin<0){
			layoutParams.leftMargin+=width_layout_action_controller;
			view.setLayoutParams(layoutParams);

			RelativeLayout childView=appointmentDetailBean.childView;
			RelativeLayout.LayoutParams child_layoutParams=(RelativeLayout.LayoutParams) childView.getLayoutParams();
			child_layoutParams.rightMargin-=mChildView_Scroll_W;
			childView.setLayoutParams(child_layoutParams);

			RelativeLayout control=appointmentDetailBean.control;
			RelativeLayout.LayoutParams controlParam=(RelativeLayout.LayoutParams) control.getLayoutParams();					
			controlParam.leftMargin += mChildView_Scroll_W;

			control.setLayoutParams(controlParam);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starting a finger-driven scroll slides shut the last opened row.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && previousAppointmentBean!=null)
			rightSwipe(previousAppointmentBean,previousAppointmentBean.view_Info);
		if (view.getId() == view.getId()) {

			final int currentFirstVisibleItem = mAppointmentFragment.mAppointmentListview
					.getFirstVisiblePosition();

			mLastFirstVisibleItem = currentFirstVisibleItem;
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// An empty list is skipped because get(firstVisibleItem) would fail. Header and
		// appointment beans both need a non-null headerdate here. If index 4 is first visible and
		// its headerdate equals todayDate, the header gets the txt_appt_List_header colour; any
		// other date gives white.
		if(appointmentDetailList.size()>0){
			final AppointmentDetailBean appointmentDetailBean =  appointmentDetailList.get(firstVisibleItem);
			final String date = appointmentDetailBean.headerdate.trim();
			String formatedDate = mTimeUtil.getDateFormatForApptList(date.trim());

			if(date.equals(todayDate))
				mAppointmentFragment.txtDateHeader.setTextColor(activity.getResources().getColor(R.color.txt_appt_List_header));
			else
				mAppointmentFragment.txtDateHeader.setTextColor(activity.getResources().getColor(R.color.white));

			mAppointmentFragment.txtDateHeader.setText(formatedDate);
			lastvisible = firstVisibleItem+visibleItemCount;
			mTotalItemCount= totalItemCount;
		}
	}

	/**
	 * Shared by both layouts: header rows fill only txtDateHeader and appointment rows fill the
	 * rest.
	 */
	public static class ViewHolder {
		public TextView txtDateHeader;
		public RelativeLayout mainLayout;
		public HorizontalListView kidsrow_single,kidsrow_double,kidsrow_multiple;
		public GothamRegularTextView startdate_txt;
		public ImageView imgHandOff;
		public RelativeLayout childView;
		public RelativeLayout layout_control;
		public RelativeLayout layout_info;
		public LinearLayout mChildlist_h;
		public ImageView img_repeat;
		public ImageView img_event;
		public TextView txtStartdate,txtEnddate;
		public GothamRegularTextView txtCaregiver,txttitle;
		public View line;
		public ImageView img_delete_appt;
	}
	/**
	 * x1 holds the raw X of the last ACTION_DOWN and is shared by all rows.
	 */
	float x1, _xDelta,_yDelta;

	/**
	 * Inflates one kids_list_layout per child and loads its image through the shared ImageLoader,
	 * cached in memory and on disc and reset before loading. Each child bean gets a reference to
	 * its image view, and each view is tagged with its list index. An empty strColor keeps the
	 * default border colour; any other value must be a colour string that Color.parseColor
	 * accepts, or it throws.
	 */
	private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
		mLinearChild.removeAllViews();

		if(childDetailList!=null && childDetailList.size()!=0)
		{
			for(int i=0; i< childDetailList.size(); i++)
			{
				View view = inflator.inflate(R.layout.kids_list_layout, null);
				RoundedImageView imgProfile = (RoundedImageView)view.findViewById(R.id.imageview_profile_pic);
				ChildDetailBean model = childDetailList.get(i);
				model.childView = imgProfile;
				imageLoader.displayImage(model.StrImagePath, imgProfile, options);
				imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgProfile.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
				imgProfile.setBorderWidth(activity.getResources().getDimensionPixelSize(R.dimen.border_width_mini_listView));

				if(!model.strColor.equalsIgnoreCase(""))
				{
					imgProfile.setBorderColor(Color.parseColor(model.strColor));
				}
				imgProfile.setAlpha(50.0f);
				imgProfile.setTag(i);

				mLinearChild.addView(view);

			}

		}
	}

}
