/*
 * Draws a scrolling list with one day per row: a date header, then a grid of hour lines with
 * appointment rectangles, to-do lines and, on today's row, a current-time line. getView binds the
 * header and stores the day's beans as the row layout's tag, then calls setupCalanderRow.
 * setupCalanderRow builds the hour list, then calls drawAppointment, then drawTodo with the width
 * that drawAppointment returns. drawAppointment first sets times and sorts through
 * setApptStartEndTime, then works out overlap placement through formatedCalendar, so the beans
 * carry computed fields from one step to the next. onScroll reads the horizontal scroller kept on
 * the first bean of the top visible row to show or hide the fragment's "more" indicator.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.AppointmentPlacing;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.beans.TimeBean;
import com.miriro.whtk.customfonts.CustomHorizontalScrollView;
import com.miriro.whtk.customfonts.ScrollViewListener;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.util.CalendarUtil;
import com.miriro.whtk.util.SortAppointmentList;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the list's adapter and as its scroll listener, so the "more" indicator only updates if
 * this object is also registered with the list as its OnScrollListener.
 */
public class CalendarViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private HomeFragment mHomeFragment;

	private LayoutInflater inflator;

	/**
	 * One inner list per row (one day); getView and setupCalanderRow read element 0 for the date,
	 * so an inner list must not be empty.
	 */
	private List<List<HomePageListBean>> mHomeTableDateWise;

	private Activity mActivity;
	private TimeUtil mTimeUtil = new TimeUtil();

	private String todayDate;
	private float mCell_hour_H;
	private float line_margin_top;
	private float appt_rect_width;
	private float appt_rect_stroke_W;
	private int calendar_child_scrollview_w;
	private float margin_left;

	private float drop_off_text_height;
	private float drop_layout_margin;
	private int marginBetween_drop_off_Rect;

	// ImageLoader

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity activity;
	private Handler handler = new Handler();
	/**
	 * Appointments for each day, looked up with the Date that convertInDateObject makes from the
	 * first bean's timing, so the keys must equal those Date values.
	 */
	private Map<Date, List<HomePageListBean>> homeTableDateWiseAPPT;
	/**
	 * To-dos for each day, keyed the same way; drawTodo calls size() on the value it looks up, so
	 * each drawn day needs an entry.
	 */
	private Map<Date, List<HomePageListBean>> todolistMap;
	private int appt_rect_border_stroke_width;
	private int margin_between_two_appointment;
	private int marginTop_Todo_Line;
	private int margin_between_two_todo = 0;
	private int mScreenWidth;
	private int ampm_textView_width;
	/**
	 * Width left for the horizontal scroller once the left margin and the hour-label column are
	 * taken off the screen width; onScroll compares the scroller's width with it.
	 */
	private int horizontalScrollview_Screen_Width;
	private int mTodoLastViewWidth;
	private int mOnly_todo_line_width;

	public CalendarViewAdapter(HomeFragment homeFragment,
			List<List<HomePageListBean>> homeTableDateWise,
			Map<Date, List<HomePageListBean>> homeTableDateWiseOnlyAPPT,
			Map<Date, List<HomePageListBean>> tempTodoList) {

		mHomeFragment = homeFragment;

		mHomeTableDateWise = homeTableDateWise;

		mActivity = mHomeFragment.getActivity();

		inflator = mActivity.getLayoutInflater();
		// Worked out once, in yyyy-MM-dd form through TimeUtil; rows are matched against this
		// string, so it stays fixed for the adapter's life.
		todayDate = mTimeUtil
				.getYYYY_MM_DD_Format(Calendar.getInstance().getTime());

		mCell_hour_H = mActivity.getResources().getDimension(
				R.dimen.hour_row_height);

		line_margin_top = mActivity.getResources().getDimension(
				R.dimen.margin_top);

		appt_rect_width = mActivity.getResources().getDimension(
				R.dimen.appt_rect_width);

		appt_rect_stroke_W = mActivity.getResources().getDimension(
				R.dimen.appt_rect_stroke_W);

		calendar_child_scrollview_w = (int) mActivity.getResources()
				.getDimension(R.dimen.calendar_child_scrollview_w);

		margin_left = mActivity.getResources().getDimension(R.dimen.margin_left);

		drop_off_text_height = mActivity.getResources().getDimension(
				R.dimen.drop_off_text_height);

		drop_layout_margin = mActivity.getResources().getDimension(
				R.dimen.drop_off_text_margin_bottom);

		// Height of one drop-off or pick-up text band; drawAppointment reserves one band above a
		// rect and one below it.
		marginBetween_drop_off_Rect = (int) (drop_off_text_height + drop_layout_margin);

		imageLoader = ImageLoader.getInstance();

		// Images are cached in memory and on disc, and each view is reset before loading so a
		// recycled image view does not keep another child's picture while the new one loads.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.build();
		activity = homeFragment.getActivity();

		homeTableDateWiseAPPT = homeTableDateWiseOnlyAPPT;
		todolistMap = tempTodoList;
		appt_rect_border_stroke_width = (int) mActivity.getResources()
				.getDimension(R.dimen.appt_rect_border_stroke_width);
		margin_between_two_appointment = (int) mActivity.getResources()
				.getDimension(R.dimen.margin_between_two_appointment);

		marginTop_Todo_Line = (int) mActivity.getResources().getDimension(
				R.dimen.margin_top_current_hour_todo);
		
		margin_between_two_todo = (int) mActivity.getResources().getDimension(
				R.dimen.margin_between_two_todo);

		WHTKUtility mWHTKUtility = new WHTKUtility();

		mScreenWidth = mWHTKUtility.getScreenWidth(mActivity);
		ampm_textView_width = (int) mActivity.getResources().getDimension(
				R.dimen.horizontalview_left_margin);
		// Example: screen 1080 px, margin_left 20, label column 120 gives 940 px.
		horizontalScrollview_Screen_Width = (int) (mScreenWidth - margin_left - ampm_textView_width);
		
		mTodoLastViewWidth = (int) mActivity.getResources().getDimension(
				R.dimen.todo_last_view_length);
		
		mOnly_todo_line_width = (int) mActivity.getResources().getDimension(
				R.dimen.only_todo_line_width);

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mHomeTableDateWise == null) ? 0 : mHomeTableDateWise.size();
	}

	@Override
	public List<HomePageListBean> getItem(int position) {
		return mHomeTableDateWise.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<HomePageListBean> rowItem = getItem(position);
		// The first bean's only_date drives the header text and the today check.
		HomePageListBean bean = rowItem.get(0);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.calendar_hour_row, null);
			holder.txtDateHeaader = (TextView) convertView
					.findViewById(R.id.txtDateHeader);
			holder.layout_content = (LinearLayout) convertView
					.findViewById(R.id.layout_details);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String formatedDate = mTimeUtil.getCalendarHeaderDateFormat(mTimeUtil
				.getDateFormat(bean.only_date));

		// A plain string compare, so only_date must use the same yyyy-MM-dd form as todayDate.
		if (bean.only_date.equals(todayDate)) {
			holder.txtDateHeaader.setTextColor(mHomeFragment.getActivity()
					.getResources().getColor(R.color.txt_appt_List_header));

		} else {
			holder.txtDateHeaader.setTextColor(mHomeFragment.getActivity()
					.getResources().getColor(R.color.text_white));
		}
		holder.txtDateHeaader.setText("" + formatedDate);

		// A recycled row still holds the previous day's drawing; it is cleared, and the tag is set
		// before setupCalanderRow because that method reads the day's beans back from the tag.
		holder.layout_content.clearAnimation();
		holder.layout_content.removeAllViews();
		holder.layout_content.setTag(rowItem);
		setupCalanderRow(holder.layout_content, position);

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void setupCalanderRow(LinearLayout linearLayout, int position) {

		List<HomePageListBean> rowItem = (List<HomePageListBean>) linearLayout
				.getTag();
		// An empty or missing day leaves the content area empty.
		if (rowItem == null || rowItem.size() == 0) {
			return;
		}

		/*
		 * DECIDING START TIME AND END TIME FOR CALENDAR VIEW
		 */

		CalendarUtil calendarUtil = new CalendarUtil();
		// The number of entries sets the grid height, at one mCell_hour_H per hour.
		List<TimeBean> hours = calendarUtil.getHourListToDisplay(rowItem);
		if (hours == null || hours.size() == 0) {
			return;
		}
		View view = inflator.inflate(R.layout.calendar_item, null);

		RelativeLayout calender_Day_layout = (RelativeLayout) view
				.findViewById(R.id.calender_Day_layout);
		LinearLayout layout_hour_txt = (LinearLayout) view
				.findViewById(R.id.hour_cell);

		CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) view
				.findViewById(R.id.main_content_scrollview);

		scrollView
				.setScrollViewListener(new ScrollViewListener() {

					@Override
					public void onScrollChanged(CustomHorizontalScrollView scrollView,
							int x, int y, int oldx, int oldy) {

						// The last child is the scrolled content. diff is at least diff1 only when
						// scrollX is 0 or less, that is at the left edge. Example: right 2000,
						// width 940, scrollX 0 gives 1060 against 1060, so the indicator is shown;
						// at scrollX 100 it is 960 against 1060 and nothing changes. This only
						// ever shows the indicator; onScroll also hides it.
						View view = scrollView.getChildAt(scrollView
								.getChildCount() - 1);
						int diff = (view.getRight() - (scrollView.getWidth() + scrollView
								.getScrollX()));
						int diff1 = (view.getRight() - scrollView.getWidth());

						if (diff >= diff1) {
							mHomeFragment.imgMore.setVisibility(View.VISIBLE);
						}
					}
				});

		FrameLayout mainFrameLayout = (FrameLayout) view
				.findViewById(R.id.mainLayout);
		LinearLayout layout_hour_current = (LinearLayout) view
				.findViewById(R.id.current_hour_cell);

		// Example: 10 hours at 120 px per cell gives a 1200 px tall day layout.
		float height = hours.size() * mCell_hour_H;

		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) height);

		calender_Day_layout.setLayoutParams(relativeParam);

		for (int i = 0; i < hours.size(); i++) {

			View viewHourText = inflator.inflate(R.layout.hour_line, null);

			TextView txtView = (TextView) viewHourText
					.findViewById(R.id.txtTime);
			txtView.setText("" + hours.get(i).displayString.toUpperCase());

			// Checked against the lower-case display string, so only an exact "12 pm" is replaced
			// with NOON.
			if (hours.get(i).displayString.equals("12 pm")) {
				txtView.setText("NOON");
			}
			layout_hour_txt.addView(viewHourText);
		}

		/*
		 * APPT
		 */

		HomePageListBean firstItem = rowItem.get(0);
		// Kept on the first bean so that onScroll can later find this row's scroller.
		firstItem.horizontalScrollView = scrollView;
		firstItem.mainFrameLayout = mainFrameLayout;

		// Rows flagged isTodayDate get no appointments or to-dos; the current-time line below is
		// chosen by date string instead, not by this flag.
		if (!firstItem.isTodayDate) {
			// The returned width becomes the base width of every to-do line on this day.
			int widthOFAPPT = drawAppointment(calendarUtil, hours, view, firstItem);
			drawTodo(hours, mainFrameLayout, firstItem,widthOFAPPT);
		}

		if (firstItem.only_date.equals(todayDate)) {

			drawTodayDate(hours, layout_hour_current);

		}
		linearLayout.addView(view);

	}


	private int drawAppointment(CalendarUtil calendarUtil,
			List<TimeBean> hours, View view, HomePageListBean firstItem) {

		RelativeLayout layout_Appt = (RelativeLayout) view
				.findViewById(R.id.appt_layout);

		/*
		 * GETTING LIST OF APPT FOR FIRST DATE TO SHOW APPOINTMENTS
		 */

		Date date = mTimeUtil.convertInDateObject(firstItem.timing);
		
		List<HomePageListBean> listOnlyAppt = homeTableDateWiseAPPT.get(date);
		
		float appt_rect_width = this.appt_rect_width;
		if (listOnlyAppt == null) {
			// With no appointments this returns the rect width less the to-do gap; drawTodo adds
			// the gap back, so a to-do is exactly one rect wide. Example: 400 - 10 = 390, and then
			// 390 + 10 = 400.
			return (int) this.appt_rect_width-margin_between_two_todo;
		}
		if (listOnlyAppt.size() == 0) {
			return (int) this.appt_rect_width-margin_between_two_todo;
		}

		// Has to run before formatedCalendar, which reads apptStartTime and apptEndTime and walks
		// the list in the sorted order set here.
		setApptStartEndTime(hours, listOnlyAppt);

		/*
		 * topMargin = startHourIndex * hour_cell_h + startMins * hour_cell_h / 60
		 * + line_margin_top (gap left by the hour line)
		 */

		// compute placement of overlapping appointments
		formatedCalendar(listOnlyAppt);

		for (int i = 0; i < listOnlyAppt.size(); i++) {

			HomePageListBean bean = listOnlyAppt.get(i);

			// get appt width
			float apptRectWidth = bean.apptRectW;
			String startMinute = mTimeUtil.getOnlyMinute(bean.timing);

			long startDate = mTimeUtil.getOnlyHourOfDay(bean.timing).getTime();

			int intMinute = Integer.parseInt(startMinute);

			// get start hour index for calendar show in format of calendar time
			int index = getStartHourIndex(hours, startDate);

			// get hours of AppointMent_Duration(appt)
			int appt_duration_Hour = bean.appt_duration_Hour;

			// get minute of AppointMent_Duration(appt)
			int appt_duration_Minute = bean.appt_duration_Minute;

			// get appt height(appt) and top margin

			int apptRectH = calendarUtil.getRectLength(appt_duration_Hour,
					appt_duration_Minute, mCell_hour_H);

			// Top offset inside the grid. Example: hour index 2, minute 30, 120 px cells and a 10
			// px line gap give 240 + 60 + 10 = 310.
			int apptRectMargin = (int) ((index * mCell_hour_H)
					+ ((intMinute * mCell_hour_H) / 60f) + line_margin_top);

			View apptHolderView = inflator.inflate(
					R.layout.appointment_rect_layout_calander, null);

			TextView txtTitle = (TextView) apptHolderView
					.findViewById(R.id.txt_appt_title);
			TextView txtLocation = (TextView) apptHolderView
					.findViewById(R.id.txt_appt_location);
			TextView txtDropOffText = (TextView) apptHolderView
					.findViewById(R.id.txt_drop_off);
			TextView txtpickOffText = (TextView) apptHolderView
					.findViewById(R.id.txt_pick_off);

			scrollChild(apptHolderView);

			// Capitalises the first letter, so ePersonCat must be non-empty.
			String dropoff = Character.toUpperCase(
					bean.ePersonCat.charAt(0)) + bean.ePersonCat.substring(1);
			// The text reads as the caregiver, the capitalised category with "-off", then the
			// upper-cased drop time.
			txtDropOffText.setText(bean.caregiver + " " + dropoff + "-off "
					+ mTimeUtil.getHourMinuteForCalendarDisplay(bean.timing).toUpperCase().trim());

			// show the pick up text only if an end time is set
			if (bean.endTiming != null && bean.endTiming.length() > 0) {

				String pickup = Character.toUpperCase(
						bean.pickUp.charAt(0)) + bean.pickUp.substring(1);

				// When no separate pick-up caregiver is set, the drop-off caregiver is shown.
				String caregivers =  bean.caregiver_pickup_sameDay;
				if( bean.caregiver_pickup_sameDay == null ) {
					caregivers = bean.caregiver;
				}
				
				String pickupTitle = caregivers + " " + pickup + " up "
						+ mTimeUtil.getHourMinuteForCalendarDisplay(bean.endTiming).toUpperCase().trim() ;
				
				txtpickOffText.setText(pickupTitle);
				txtpickOffText.setVisibility(View.VISIBLE);
			} else {
				// else hide
				
				txtpickOffText.setVisibility(View.GONE);
			}

			changeTextviewColor(bean, txtTitle, txtLocation, txtDropOffText,
					txtpickOffText);

			txtTitle.setText(bean.vTitle);
			txtLocation.setText(bean.vLocation);

			/*
			 * IF appt_duration_Hour = 0 and appt_duration_Minute = 0 mean,
			 * duration is not on for that appointment and it may be drop off
			 * and/or pickup appt
			 */

			if (appt_duration_Hour == 0 && appt_duration_Minute == 0) {

				// A zero duration means a one-sided appointment: a "drop" spans from its time to
				// the last grid hour, and anything else spans from the grid top down to its time.
				if (bean.ePersonCat.equals("drop")) {

					/*
					 * Drop only: draw from the drop time to the last hour
					 */

					// set visibility of drop off text only
					appt_duration_Hour = hours.size() - 1 - index;
					// Drop only: the hour count runs from the start slot to the last slot.
					// Example: 12 hours with a start index of 3 gives 8 hours; the start minute is
					// still covered by apptRectMargin.
					txtpickOffText.setVisibility(View.GONE);
					txtDropOffText.setVisibility(View.VISIBLE);
					apptRectH = calendarUtil.getRectLength(appt_duration_Hour,
							appt_duration_Minute, mCell_hour_H);

				} else {

					/*
					 * If DROP and PICKUUP both then in drop and pickup, then
					 * SHOW only Pick up
					 */
					txtpickOffText.setVisibility(View.VISIBLE);
					txtDropOffText.setVisibility(View.GONE);

					// Pick-up only: the rect starts at the grid top (margin 0), and its height
					// covers index whole hours plus the line gap plus the end minute's share.
					// Example: index 4, end minute 15, 120 px cells and a 10 px gap give the
					// length for 4 hours plus 10 plus 30.
					appt_duration_Hour = index;

					String endMinute = mTimeUtil.getOnlyMinute(bean.endTiming);

					appt_duration_Minute = appt_duration_Minute = Integer
							.parseInt(endMinute);
					apptRectMargin = 0;

					int addRectLen = (int) (line_margin_top + ((appt_duration_Minute * mCell_hour_H) / 60f));
					appt_duration_Minute = 0;
					int rectHei = calendarUtil.getRectLength(
							appt_duration_Hour, appt_duration_Minute,
							mCell_hour_H);

					apptRectH = rectHei + addRectLen;

				}
			}

			LinearLayout rectArea = (LinearLayout) apptHolderView
					.findViewById(R.id.rectLayout);

			LinearLayout content_rectArea = (LinearLayout) apptHolderView
					.findViewById(R.id.content_layout);

			LinearLayout locantionLayout = (LinearLayout) apptHolderView
					.findViewById(R.id.lacantionLayout);

			LinearLayout child_Layout = (LinearLayout) apptHolderView
					.findViewById(R.id.chlid_scrollview_Layout);

			LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
					(int) apptRectWidth, apptRectH);

			// The location column is the rect width less the fixed width of the child-image
			// column.
			LinearLayout.LayoutParams locantionLayoutParam = new LinearLayout.LayoutParams(
					(int) apptRectWidth - (calendar_child_scrollview_w),
					apptRectH);

			locantionLayoutParam.setMargins((int) margin_left, 0, 0, 0);

			// set Layout Param

			locantionLayout.setLayoutParams(locantionLayoutParam);

			LinearLayout mainLayout = (LinearLayout) apptHolderView
					.findViewById(R.id.mainLayout);
			mainLayout.setTag(bean);

			// leave room for the drop off and pick up texts above and below the rect
			int finalApptRectH = (apptRectH + (marginBetween_drop_off_Rect * 2));

			// Moves the holder up by one text band so the drop-off text sits above the rect.
			// Example: 310 - 40 = 270, with the holder height at apptRectH + 80.
			int margin = apptRectMargin - marginBetween_drop_off_Rect;

			int overlapMargin = margin_between_two_appointment;

			float leftMargin = margin_left;

			RelativeLayout.LayoutParams paramMainLayout = new RelativeLayout.LayoutParams(
					(int) apptRectWidth, finalApptRectH);

			// The first appointment uses only its absolute top margin; later ones are placed
			// relative to views added earlier, found through the numeric ids set below.
			if (i > 0) {

				if (bean.apptPlacing.isPlaceRight) {

					// The reference is the stacked appointment that this one overlaps; its view id
					// is its parsed bean id, so every bean id must be an integer string.
					paramMainLayout.addRule(RelativeLayout.RIGHT_OF,
							Integer.parseInt(bean.apptPlacing.placingFromRoot.id));

				}

				else if (bean.apptPlacing.isPlaceBottom) {

					// A below-placed appointment is anchored to the bean that getTopCell picks,
					// and the gap from that bean's end to this start becomes the top margin.
					HomePageListBean rightBean = getTopCell(
							listOnlyAppt, bean);
					
					List<Integer> durationDiff = null;
					int viewId = Integer
							.parseInt(bean.apptPlacing.placingFromRoot.id);
					if (rightBean != null) {

						durationDiff = getTimeDiffrence(rightBean, bean);
						viewId = Integer
								.parseInt(rightBean.id);

					}

					// Elements 0 and 1 are read as the hour and minute parts of the gap. Example:
					// 1 h 30 min with 120 px cells gives 120 + 60 = 180, and taking off two 40 px
					// text bands gives a margin of 100. With no gap list the bean keeps its
					// absolute margin and gets no BELOW rule.
					if (durationDiff != null) {

						float top_marginCurrentCell = durationDiff.get(0);

						float heightOfTopCell = ((top_marginCurrentCell) * mCell_hour_H);

						float top_margin_diff = ((float) durationDiff.get(1)
								* mCell_hour_H / 60f);

						apptRectMargin = (int) (heightOfTopCell + top_margin_diff);
						paramMainLayout.addRule(
								RelativeLayout.BELOW,
								viewId);

						margin = apptRectMargin
								- (marginBetween_drop_off_Rect * 2);

					}
				}
			}

			// The right margin keeps a fixed gap between side-by-side appointments.
			paramMainLayout.setMargins((int) leftMargin, margin, overlapMargin, 0);

			// The id that later RIGHT_OF and BELOW rules point to; it must be set before any later
			// bean refers to it.
			apptHolderView.setId(Integer.parseInt(bean.id));

			apptHolderView.setLayoutParams(paramMainLayout);

			setRectBg(rectArea, content_rectArea, bean.childDetailBeanList);

			setChildList(child_Layout, bean.childDetailBeanList);

			// Tapping the appointment hands its bean to the fragment for editing.
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mHomeFragment.editChild(bean);

				}
			});

			layout_Appt.addView(apptHolderView);
		}

		/*
		 * for getting appt width if drawn then
		 */
		appt_rect_width = findApptMaxWidth(listOnlyAppt);
		
		// The width of the widest side-by-side group, which drawTodo then uses for its lines.
		return (int)appt_rect_width;

	}

	@SuppressWarnings("deprecation")
	private float findApptMaxWidth(List<HomePageListBean> listOnlyAppt) {

		HomePageListBean bean;
		float currentWidth = 0;

		if (listOnlyAppt == null) {
			return appt_rect_width-margin_between_two_todo;
		}
		if (listOnlyAppt.size() == 0) {
			return appt_rect_width-margin_between_two_todo;
		}

		List<Float> maxValue = new ArrayList<Float>();
		List<Integer> list = new ArrayList<Integer>();
		int count = 0;
		for (int i = 0; i < listOnlyAppt.size(); i++) {

			bean = listOnlyAppt.get(i);

			if (bean.isRightPlace) {

				if (count == 0) {
				
					count++;
					HomePageListBean firstBean = listOnlyAppt.get(i - 1);
					currentWidth = currentWidth + firstBean.apptRectW
							+ margin_between_two_appointment;
					
					currentWidth = currentWidth + bean.apptRectW
							+ margin_between_two_appointment;

					if (i == listOnlyAppt.size() - 1) {

						maxValue.add(currentWidth);

					}

				} else {

					currentWidth = currentWidth + bean.apptRectW
							+ margin_between_two_appointment;

					if (i == listOnlyAppt.size() - 1) {

						maxValue.add(currentWidth);

					}
				}

			} else {

				count = 0;
				maxValue.add(currentWidth);

				currentWidth = 0;
			

			}
		}

		// Default when nothing was recorded.
		currentWidth = appt_rect_width;

		if (maxValue.size() > 0) {
			Collections.sort(maxValue);

			currentWidth = (float) maxValue.get(maxValue.size() - 1);

			if (currentWidth == 0) {

				currentWidth = appt_rect_width;
			}
		}

		return currentWidth;
	}

	/**
	 * Gap from the end of the bean above to the start of this one, worked out by
	 * CalendarUtil.getDifference.
	 */
	private List<Integer> getTimeDiffrence(HomePageListBean leftBean,
			HomePageListBean bean) {

		CalendarUtil util = new CalendarUtil();
		return util.getDifference(leftBean.apptEndTime,
				bean.apptStartTime);

	}

	/**
	 * Callers pass a bean at position 1 or later. The backward loop looks at positions index-1
	 * down to 1 for the latest end time. If it finds one, the nearest earlier bean that is not
	 * placed right is returned, or the first bean if every earlier one is right-placed. Otherwise
	 * (for example at index 1, where the loop does not run) the bean just before is returned. Each
	 * earlier bean needs apptPlacing, which formatedCalendar sets.
	 */
	private HomePageListBean getTopCell(List<HomePageListBean> listOnlyAppt, HomePageListBean bean) {
		int index = listOnlyAppt.indexOf(bean);
		long topCellEndTime = 0;

		HomePageListBean rightBean = null;

		/*
		 * Fiding right bean for proper height of cell
		 */

		if (index > 0 && index < listOnlyAppt.size()) {

			for (int i = index - 1; i > 0; i--) {

				HomePageListBean leftBean = listOnlyAppt.get(i);

				long tempTime = leftBean.apptEndTime;
				if (tempTime > topCellEndTime) {

					topCellEndTime = tempTime;
					rightBean = leftBean;

				}

			}

		}
		/*
		 * getting the nearest previous bean that is not placed right
		 */
		
		if(rightBean != null){
			
			for (int i = index - 1; i >= 0; i--) {

				HomePageListBean leftBean = listOnlyAppt.get(i);

				if (!leftBean.apptPlacing.isPlaceRight) {

					return leftBean;

				}
			}
			
			return listOnlyAppt.get(0);
			
		} else {
			return listOnlyAppt.get(index - 1);
		}

	}


	/**
	 * Draws one horizontal line for each to-do at its time. Each line is the appointment width
	 * plus a gap, and a to-do that starts within 15 minutes of the one before instead takes that
	 * one's width plus the gap. Example: width 390 and a 10 px gap give 400, and the next
	 * overlapping to-do gets 410.
	 */
	private void drawTodo(List<TimeBean> hours, FrameLayout mainFrameLayout,
			HomePageListBean firstItem, int width) {

		LinearLayout todo_layout = (LinearLayout) mainFrameLayout
				.findViewById(R.id.todo_layout);


		CalendarUtil calendarUtil = new CalendarUtil();

		if (firstItem.timing != null) {

			Date date = mTimeUtil.convertInDateObject(firstItem.timing);

			List<HomePageListBean> listOnlyTodo = todolistMap.get(date);

			if (listOnlyTodo.size() != 0) {

				boolean isOverLapped = false;

				HomePageListBean previousBean = listOnlyTodo.get(0);

				int leftMarginMulti = 0;

				for (int i = 0; i < listOnlyTodo.size(); i++) {

					HomePageListBean bean = listOnlyTodo.get(i);

					long startDate = mTimeUtil.getOnlyHourOfDay(bean.timing)
							.getTime();

					String startMinute = mTimeUtil.getOnlyMinute(bean.timing);

					int intMinute = Integer.parseInt(startMinute);

					// get start hour index for calendar show in format of
					// calendar
					// time
					int index = getStartHourIndex(hours, startDate);

					// get top margin
					int apptRectMargin = (int) ((index * mCell_hour_H) + ((intMinute * mCell_hour_H) / 60f));

					// Moves the line up by half a cell so the cell-tall view is centred on the
					// time, then down by half the to-do line margin. Example: index 2, minute 0,
					// 120 px cell and a 20 px margin give 240 - 60 + 10 = 190.
					apptRectMargin = apptRectMargin
							- (int) (mCell_hour_H / 2.0f) + (marginTop_Todo_Line) / 2;

					View apptHolderView = inflator.inflate(
							R.layout.todo_calendar, null);

					TextView textTitle = (TextView) apptHolderView
							.findViewById(R.id.title);

					TextView textCaregivers = (TextView) apptHolderView
							.findViewById(R.id.caregivers);

					textTitle.setText(bean.vTitle);
					textCaregivers.setText(bean.caregiver + " due at "
							+ mTimeUtil.getHourMinuteForTodo(bean.timing).toLowerCase());

					LinearLayout layout = (LinearLayout) apptHolderView
							.findViewById(R.id.current_line_layout);

					int todoWidth = width + margin_between_two_todo;
					if (i > 0) {

						// overlap of todo
						previousBean = listOnlyTodo.get(i - 1);
						isOverLapped = isTodoOverLap(bean.todoStartTime,
								previousBean.todoStartTime);
						if (isOverLapped) {
							todoWidth = previousBean.todoLineWidth + margin_between_two_todo;
						}

					}


					View todoMainLayoutView = inflator.inflate(
							R.layout.todo_calendar_main, null);

					LinearLayout todoMain_layout = (LinearLayout) todoMainLayoutView
							.findViewById(R.id.todo_main_layout);

					LinearLayout.LayoutParams param_todoMain_layout = new LinearLayout.LayoutParams(
							todoWidth, (int) mCell_hour_H);
					// The first to-do gets margin_left; each later one gets margin_left less (the
					// previous width + margin_left). Example: margin_left 20 and a first width of
					// 400 give the second a left margin of 20 - 420 = -400.
					param_todoMain_layout.setMargins((int) margin_left
							- leftMarginMulti, apptRectMargin, 0, 0);

					todoMainLayoutView.setLayoutParams(param_todoMain_layout);
					todoMain_layout.removeAllViews();
					todoMain_layout.clearAnimation();
				
					int todoLastViewLength = todoWidth;
					
					float todoWidthInDp = WHTKUtility.convertPixelsToDp(
							todoWidth, mActivity);
					
					// Lines wider than 300 dp keep the to-do view at mTodoLastViewWidth and fill
					// the rest with plain line pieces, which go in before it. Example: 1000 px, a
					// 300 px last view and 100 px pieces give 7 pieces; with 750 px left over it
					// is 7 pieces plus a 50 px piece.
					if (todoWidthInDp > 300) {

						todoLastViewLength = mTodoLastViewWidth;

						float restWidth = todoWidth - mTodoLastViewWidth;
						
						int numberOnly_LineViews = (int) ((restWidth) / (mOnly_todo_line_width));

						if (numberOnly_LineViews != 0) {

							for (int j = 0; j < numberOnly_LineViews; j++) {
								addTodoLineView(todoMain_layout, 0);
							}
						}

						float restWidthRem = restWidth % mOnly_todo_line_width;
						if (restWidthRem > 0) {
							addTodoLineView(todoMain_layout, (int) restWidthRem);
						}
					}
					
					// Saved so that the next to-do, if it overlaps, can read this width.
					bean.todoLineWidth = todoWidth;

					LinearLayout.LayoutParams paramMainLayout = new LinearLayout.LayoutParams(todoLastViewLength,
							(int) mCell_hour_H);

					apptHolderView.setLayoutParams(paramMainLayout);

					todoMain_layout.addView(apptHolderView);
					todo_layout.addView(todoMain_layout);

					todoMain_layout.setTag(bean);
					todoMain_layout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									mHomeFragment.editChild(bean);

								}
							});

					// Read by the next to-do's left margin.
					leftMarginMulti = todoWidth
							+ (int) margin_left;

				}

			}
		}
	}

	
	/**
	 * A width of 0 means a full standard piece; a positive width is used for the shorter remainder
	 * piece.
	 */
	private void addTodoLineView(LinearLayout todoMain_layout , int width) {
		View todoLineView = inflator.inflate(
				R.layout.todo_calendar_only_line, null);

		LinearLayout.LayoutParams paramSingle_Layout = new LinearLayout.LayoutParams(
				mOnly_todo_line_width, (int) mCell_hour_H);
		
		if(width > 0 ) {
			paramSingle_Layout = new LinearLayout.LayoutParams(
					width, (int) mCell_hour_H);
		} 

		todoLineView.setLayoutParams(paramSingle_Layout);

		todoMain_layout.addView(todoLineView);

	}
	
	/**
	 * While the child-image scroller is touched, its parent is asked not to intercept the gesture,
	 * so the inner vertical scroll works inside the list and the horizontal scroller; returning
	 * false lets the scroll view still handle the event itself.
	 */
	private void scrollChild(View apptHolderView) {
		
		final ScrollView vScroll = (ScrollView) apptHolderView
				.findViewById(R.id.scrollview_childView);
		
		vScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vScroll.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	
	}

	private void changeTextviewColor(HomePageListBean bean, TextView txtTitle,
			TextView txtLocation, TextView txtDropOffText,
			TextView txtpickOffText) {

		// Exactly one child gives all four texts that child's colour (strColor must be a colour
		// string that Color.parseColor accepts); zero or several children give white.
		if (bean.childDetailBeanList.size() == 1) {

			ChildDetailBean childDetailBean = bean.childDetailBeanList.get(0);

			txtTitle.setTextColor(Color.parseColor(childDetailBean.strColor));
			txtLocation
					.setTextColor(Color.parseColor(childDetailBean.strColor));
			txtDropOffText.setTextColor(Color
					.parseColor(childDetailBean.strColor));
			txtpickOffText.setTextColor(Color
					.parseColor(childDetailBean.strColor));

			txtTitle.setAlpha((float) 255.0);
			txtLocation.setAlpha((float) 255.0);
			txtDropOffText.setAlpha((float) 255.0);
			txtpickOffText.setAlpha((float) 255.0);
		} else {
			txtTitle.setTextColor(Color.parseColor("#ffffff"));
			txtLocation.setTextColor(Color.parseColor("#ffffff"));
			txtDropOffText.setTextColor(Color.parseColor("#ffffff"));
			txtpickOffText.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	/*
	 * For drawing current time Line/line
	 */

	private void drawTodayDate(List<TimeBean> hours,
			LinearLayout layout_hour_current) {

		Calendar currentTimeCal = mTimeUtil.convertLongToCalendar(System.currentTimeMillis());

		/*
		 * for am/pm to get its index
		 */
		String timeInStringFormat = mTimeUtil.getCalanderAm_Pm_Time(currentTimeCal);

		// Zero-padded to two digits, so 7 becomes "07".
		int minute =  currentTimeCal.get(Calendar.MINUTE);
		String strMinute = "" + minute;
		if (minute < 10) {

			strMinute = "0" + minute;
		}

		// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. Example: 12:05 pm gives HOUR 0 and
		// then "12:05".
		int hh = currentTimeCal.get(Calendar.HOUR);
		if (hh == 0) {
			hh = 12;
		}

		String currentTimeToDisplay = hh + ":" + strMinute;

		int currentTimeIndex = 0;
		
		// Stops at the row whose display string equals the lower-cased current am/pm string; if
		// none matches, the index ends at hours.size(), below the last row.
		for (int i = 0; i < hours.size(); i++) {

			if (timeInStringFormat.toLowerCase().equals(
					hours.get(i).displayString)) {

				break;

			}
			currentTimeIndex++;
		}

		// Example: index 3, minute 30, 120 px cells and a 10 px gap give 360 + 60 + 10 - 60 = 370.
		// The half cell is subtracted because the line layout is one cell tall.
		int topMargin = (int) ((currentTimeIndex * mCell_hour_H) + ((minute * mCell_hour_H) / 60f) + line_margin_top - mCell_hour_H / 2);

		View viewHourText = inflator.inflate(R.layout.current_line_hour, null);

		TextView txtCurrentTime = (TextView) viewHourText
				.findViewById(R.id.txtTime);
		txtCurrentTime.setText("" + currentTimeToDisplay);

		LinearLayout redLineLayout = (LinearLayout) viewHourText
				.findViewById(R.id.current_line_layout);

		LinearLayout.LayoutParams locantionLayoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,(int) (mCell_hour_H));

		locantionLayoutParam.setMargins(0, topMargin, 0, 0);

		redLineLayout.setLayoutParams(locantionLayoutParam);

		layout_hour_current.addView(viewHourText);

	}
	
	/**
	 * Colours an appointment rect: the outer layout carries the border and the inner layout the
	 * fill.
	 */
	private void setRectBg(LinearLayout rectArea,
			LinearLayout contentRectArea,
			ArrayList<ChildDetailBean> childDetailList) {

		if (childDetailList != null && childDetailList.size() == 1) {

			ChildDetailBean childDetailBean = childDetailList.get(0);

			// The rect backgrounds must be GradientDrawables, or these casts throw. One child gets
			// that child's colour; any other count gets a white stroke and a dark fill. Each rect's
			// background is made its own (mutate) first, since drawables from one resource share
			// their state.
			GradientDrawable drawableBg_outer = (GradientDrawable) rectArea
					.getBackground().mutate();

			drawableBg_outer.setStroke(appt_rect_border_stroke_width,
					Color.parseColor(childDetailBean.strColor));

			GradientDrawable drawableBg = (GradientDrawable) contentRectArea
					.getBackground().mutate();

			drawableBg.setColor(Color.parseColor(childDetailBean.strColor));

			// Only the fill is made translucent, so the child-coloured border stays opaque.
			drawableBg.setAlpha(50);

		}

		else {

			GradientDrawable drawableBg_outer = (GradientDrawable) rectArea
					.getBackground().mutate();

			drawableBg_outer.setStroke(appt_rect_border_stroke_width,
					Color.parseColor("#ffffff"));

			GradientDrawable drawableBg = (GradientDrawable) contentRectArea
					.getBackground().mutate();

			drawableBg.setColor(Color.parseColor("#BB57575c"));

			// Here the outer drawable, border included, is made half transparent, while the dark
			// fill keeps the alpha given in its colour string.
			drawableBg_outer.setAlpha(128);

		}
	}

	/**
	 * Rebuilds the child-picture column, with one rounded image per child and each picture loaded
	 * through the shared ImageLoader with the cached options.
	 */
	private void setChildList(LinearLayout mLinearChild,
			ArrayList<ChildDetailBean> childDetailList) {

		mLinearChild.removeAllViews();

		if (childDetailList == null) {
			return;
		}

		if (childDetailList.size() == 0) {
			return;
		}

		for (int i = 0; i < childDetailList.size(); i++) {

			View view = inflator.inflate(R.layout.calendar_kids_images, null);



			RoundedImageView imgProfile = (RoundedImageView) view
					.findViewById(R.id.imageview_profile_pic);

			ChildDetailBean model = childDetailList.get(i);

			// Each child model keeps a reference to the image view drawn for it.
			model.childView = imgProfile;

			imageLoader.displayImage(model.StrImagePath, imgProfile, options);

			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setCornerRadius(activity.getResources()
					.getDimensionPixelSize(R.dimen.border_radius_mini));
			imgProfile.setBorderWidth(activity.getResources()
					.getDimensionPixelSize(R.dimen.border_width_mini_listView));
			// An empty colour string leaves the border at its default colour.
			if (!model.strColor.equalsIgnoreCase("")) {
				imgProfile.setBorderColor(Color.parseColor(model.strColor));
			}

			imgProfile.setAlpha((float) 50.0);

			// The tag holds the child's position in the list.
			imgProfile.setTag(i);
			mLinearChild.addView(view);
		}

	}

	/**
	 * Returns the first hour whose time is at or after the start; both values are milliseconds.
	 * Example: hours 8, 9 and 10 with a start at 9 give 1. A start after the last hour gives 0,
	 * the top of the grid.
	 */
	private int getStartHourIndex(List<TimeBean> hours, long startAppt) {
		for (int i = 0; i < hours.size(); i++) {
			if (hours.get(i).time >= startAppt) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Holds the header and content views of a recycled row so they are found only once.
	 */
	public class ViewHolder {
		public TextView txtDateHeaader;
		public LinearLayout layout_content;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Runs on the next message of the looper the handler was created on, not inside the scroll
		// callback. A position past the rows (0 on an empty list) is skipped, and the row's first
		// bean must already carry the scroll view set in setupCalanderRow.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (firstVisibleItem >= getCount()) {
					return;
				}
				List<HomePageListBean> rowItem = getItem(firstVisibleItem);
				HomePageListBean bean = rowItem.get(0);
				if (bean.horizontalScrollView != null) {

					int scrollviewWidth = bean.horizontalScrollView.getWidth();

					// The indicator shows when the row's scroller is wider than the width left for
					// it on screen.
					if (scrollviewWidth > horizontalScrollview_Screen_Width) {
						mHomeFragment.imgMore.setVisibility(View.VISIBLE);
					} else {
						mHomeFragment.imgMore.setVisibility(View.INVISIBLE);
					}

					mHomeFragment.imgMore.setTag(bean.horizontalScrollView);
				}
			}
		});

	}

	/**
	 * Sets apptStartTime and apptEndTime in milliseconds, then sorts the list with
	 * SortAppointmentList. With a zero duration, a "drop" runs from its start to the last grid
	 * hour and any other category runs from the first grid hour to its end; otherwise both come
	 * from startTiming and endTiming.
	 */
	private void setApptStartEndTime(List<TimeBean> hours,
			List<HomePageListBean> listOnlyAppt) {

		for (int i = 0; i < listOnlyAppt.size(); i++) {

			HomePageListBean homepageListBean = listOnlyAppt.get(i);

			if (homepageListBean.appt_duration_Hour == 0
					&& homepageListBean.appt_duration_Minute == 0) {
				/*
				 * Drop only: ends at the last hour
				 */

				if (homepageListBean.ePersonCat.equals("drop")) {

					homepageListBean.apptStartTime = mTimeUtil.convertInCalendarObjectForTimeDifference(
							homepageListBean.startTiming).getTimeInMillis();

					homepageListBean.apptEndTime = hours.get(hours.size() - 1).time;

				} else {
					/*
					 * Pick up: starts at the first hour
					 */
					homepageListBean.apptStartTime = hours.get(0).time;
					homepageListBean.apptEndTime = mTimeUtil.convertInCalendarObjectForTimeDifference(
							homepageListBean.endTiming).getTimeInMillis();

				}
			} else {
				homepageListBean.apptStartTime = mTimeUtil.convertInCalendarObjectForTimeDifference(
						homepageListBean.startTiming).getTimeInMillis();
				homepageListBean.apptEndTime = mTimeUtil.convertInCalendarObjectForTimeDifference(
						homepageListBean.endTiming).getTimeInMillis();
			}
		}

		Collections.sort(listOnlyAppt, new SortAppointmentList());

	}


	/**
	 * Walks the sorted appointments with a stack of earlier ones. Each new appointment is checked
	 * against the stack from the top down: if it starts before a stacked end plus 15 minutes, it
	 * is placed right of that bean at half width. If it ends before that stacked bean, it is
	 * pushed and the walk stops; otherwise the stacked bean is popped. With no right placement, it
	 * goes below the bottom of the stack copy at full width. Example: A 9:00-10:00 and B
	 * 9:30-10:30 put B right of A, both at half width, and pop A; C 11:00-12:00 then goes below B.
	 */
	private void formatedCalendar(List<HomePageListBean> listOnlyAppt) {
		

		List<HomePageListBean> timeList = listOnlyAppt;


		List<HomePageListBean> timeStack = new ArrayList<HomePageListBean>();
		List<HomePageListBean> list = new ArrayList<HomePageListBean>();
		for (int i = 0; i < timeList.size(); i++) {

			final HomePageListBean timeDetails = timeList.get(i);

			if (i != 0) {

				ArrayList<HomePageListBean> tempTimeStack = new ArrayList<HomePageListBean>(
						timeStack);

				AppointmentPlacing appountmentPlacing;

				boolean placeRight = false;

				loop: for (int j = tempTimeStack.size() - 1; j >= 0; j--) {

					HomePageListBean stackedTimeDetails = tempTimeStack.get(j);

					// starts within 15 minutes of an earlier appt's end: place it to the right
					if (!placeRight
							&& timeDetails.apptStartTime < (stackedTimeDetails.apptEndTime + TimeUnit.MINUTES
									.toMillis(15))) {
						placeRight = true;

						appountmentPlacing = new AppointmentPlacing();
						appountmentPlacing.isPlaceRight = placeRight;
						appountmentPlacing.placingFromRoot = stackedTimeDetails;
						timeDetails.apptPlacing = appountmentPlacing;
						timeDetails.placePostion = "right";

						timeDetails.isRightPlace = placeRight;
						
						timeDetails.apptRectW = appt_rect_width / 2;

						list.add(timeDetails);

						// The bean placed just before; a full-width one is halved so the two sit
						// side by side.
						HomePageListBean calenderStructure = list.get(list.size() - 2);

						if(calenderStructure!=null){

							if(calenderStructure.apptRectW==appt_rect_width){

								calenderStructure.apptRectW =  appt_rect_width / 2;
							}
						}
					}
					if (timeDetails.apptEndTime < stackedTimeDetails.apptEndTime) {

						timeStack.add(timeDetails);
						break loop;
					}
					timeStack.remove(j);
				}

				if (!placeRight) {
					// The copy was taken before any pops, and every earlier step pushes a bean, so
					// it is never empty here.
					HomePageListBean stackedTimeDetails = tempTimeStack.get(0);
					appountmentPlacing = new AppointmentPlacing();
					appountmentPlacing.isPlaceBottom = true;
					appountmentPlacing.placingFromRoot = stackedTimeDetails;
					timeDetails.apptPlacing = appountmentPlacing;
					timeDetails.placePostion = "bottom";
					timeDetails.apptRectW = appt_rect_width;

					
					list.add(timeDetails);
				}
				timeStack.add(timeDetails);

			} else {
				AppointmentPlacing appountmentPlacing = new AppointmentPlacing();

				timeDetails.apptRectW = appt_rect_width;

				appountmentPlacing.placingFromRoot = timeDetails;
				timeDetails.apptPlacing = appountmentPlacing;
				timeDetails.placePostion = "start";
				timeStack.add(timeDetails);


				list.add(timeDetails);
			}
		}

	}

	/**
	 * True when the current start is less than 15 minutes (900000 ms) after the previous one, and
	 * also when the difference is negative.
	 */
	private boolean isTodoOverLap(long currentStartTime,
			long previousStartTime) {

		boolean isOverLap = false;
		long difference = currentStartTime - previousStartTime;

		if (difference < TimeUnit.MINUTES.toMillis(15)) {

			isOverLap = true;
		} else {

			isOverLap = false;
		}

		return isOverLap;
	}

}
