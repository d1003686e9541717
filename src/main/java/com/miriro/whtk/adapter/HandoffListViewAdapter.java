/*
 * Binds hand-off items to a list that mixes date header rows with hand-off rows, and lets the user
 * slide an unanswered row left to reveal its action controls. getView fills each row and stores
 * that row's info, child-strip and control layouts on the bean. The touch handler and the scroll
 * listener later shift those layouts through leftSwipe and rightSwipe. previousAppointmentBean
 * records the last row slid open, and dragging a different row or starting to scroll the list
 * slides it back. onScroll keeps the fragment's pinned date header in step with the first visible
 * item.
 */
package com.miriro.whtk.adapter;

import android.annotation.SuppressLint;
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
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.customfonts.HorizontalListView;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class HandoffListViewAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {

	private LayoutInflater inflator = null;
	private Rect mRectTextDate;
	ArrayList<HandOffDeatailBean> handOffDeatailBeanList;
	ArrayList<ChildDetailBean> childDetailBeanList;

	private HandsOffFragment mHandoffFragment;

	Activity activity;
	KidsIncomingRowsAdapter kidsRowAdpater;

	/**
	 * One holder shared by the adapter; getView reassigns it for whichever row is being bound.
	 */
	ViewHolder holder;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * x1 holds the raw X of the last ACTION_DOWN; onTouch measures taps and drags from it.
	 */
	float x1, _xDelta, _yDelta;
	/**
	 * Pixel distance that leftSwipe moves a row's info layout left and rightSwipe moves it back.
	 */
	public int width_layout_action_controller = 0;

	private TimeUtil timeUtil = new TimeUtil();
	/**
	 * Last hand-off slid open by leftSwipe. rightSwipe does not clear it, so it may name a row
	 * that is already closed; a later rightSwipe on it changes no margins because its leftMargin
	 * is no longer negative.
	 */
	private HandOffDeatailBean previousAppointmentBean;
	/**
	 * Amount added to the child strip's right margin and taken from the control layout's left
	 * margin when a row opens.
	 */
	private int mChildView_Scroll_W;
	private int mChildView_Scroll_WW;

	private TimeUtil mTimeUtil = new TimeUtil();
	/**
	 * Built by TimeUtil's year-month-day formatter; onScroll compares it with the first visible
	 * bean's trimmed headerdate to choose the header color.
	 */
	private String todayDate;
	private int mLastFirstVisibleItem;
	private int lastvisible;
	private int mTotalItemCount;

	@SuppressLint("ClickableViewAccessibility")
	public HandoffListViewAdapter(HandsOffFragment handsOffFragment, ArrayList<HandOffDeatailBean> handOffDeatailBeanList) {

		// The fragment must already be attached, since its activity supplies the inflater,
		// dimensions and resources used for every row.
		mHandoffFragment = HandoffListViewAdapter.this.mHandoffFragment = handsOffFragment;
		activity = HandoffListViewAdapter.this.mHandoffFragment.getActivity();
		this.handOffDeatailBeanList = handOffDeatailBeanList;
		imageLoader = ImageLoader.getInstance();

		// Caching in memory and on disc avoids refetching child photos as rows recycle, and
		// resetViewBeforeLoading clears a recycled image view before the new photo arrives.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
				.build();

		inflator = activity.getLayoutInflater();
		width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);

		inflator = activity.getLayoutInflater();

		width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);

		mChildView_Scroll_W = (int) activity.getResources().getDimension(R.dimen.layout_left_Scroll);

		todayDate = timeUtil.getYYYY_MM_DD_Format(Calendar.getInstance().getTime());
		// The fragment's own date header is shown from the start and takes the place of the header
		// row at position 0, which getView hides.
		this.mHandoffFragment.txtDateHeader.setVisibility(View.VISIBLE);

		mChildView_Scroll_WW = (int) activity.getResources().getDimension(R.dimen.child_scrollview_width);
	}

	@Override
	public int getCount() {
		return handOffDeatailBeanList.size();
	}

	@Override
	public HandOffDeatailBean getItem(int position) {
		return handOffDeatailBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types keep header and hand-off layouts apart, so a convertView handed back always
	 * matches the bean's kind; headers are type 1 and hand-offs type 0.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		HandOffDeatailBean handOffDeatailBean = getItem(position);
		if (handOffDeatailBean.isDateHeader) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HandOffDeatailBean handOffDeatailBean = handOffDeatailBeanList.get(position);
		childDetailBeanList = handOffDeatailBean.childDetailList;
		HandOffDeatailBean nextHandoffBean = null;
		// The next item is read only for hand-off rows that are not last, e.g. position 3 of 5
		// looks at position 4; it decides whether the separator line shows.
		if (!handOffDeatailBean.isDateHeader && position < handOffDeatailBeanList.size() - 1) {
			nextHandoffBean = handOffDeatailBeanList.get(position + 1);
		}

		if (convertView == null) {
			holder = new ViewHolder();
			if (handOffDeatailBean.isDateHeader) {
				convertView = inflator.inflate(R.layout.date_header, null);
				holder.txtDateHeader = (TextView) convertView.findViewById(R.id.txtDateHeader);
			} else {
				convertView = inflator.inflate(R.layout.home_handsoff_listview_row, null);
				holder.line = convertView.findViewById(R.id.line);
				holder.txttitle = (TextView) convertView.findViewById(R.id.handoff_title_txt);
				holder.txtSwipeToRespond = (TextView) convertView.findViewById(R.id.txt_swipe_torespond);
				holder.txt_Ecate = (TextView) convertView.findViewById(R.id.txt_ecate);
				holder.txt_Entire = (TextView) convertView.findViewById(R.id.txt_Entire);
				holder.mChildlist_h = (LinearLayout) convertView.findViewById(R.id.mChildlist_h);
				holder.layout_info = (RelativeLayout) convertView.findViewById(R.id.layout_info);
				holder.childView = (RelativeLayout) convertView.findViewById(R.id.child_scroll_main_layout);
				holder.layout_control = (RelativeLayout) convertView.findViewById(R.id.layout_action_controller);
				holder.imgHandOff = (ImageView) convertView.findViewById(R.id.handsoff_handsoff);
				holder.img_delete_appt = (ImageView) convertView.findViewById(R.id.delete_hands_off);
				holder.img_staus = (ImageView) convertView.findViewById(R.id.status_icon);
				// Clicks on the hand-off and delete icons go to the fragment, which gets the bean
				// from the icon's tag set at the end of binding.
				holder.imgHandOff.setOnClickListener(mHandoffFragment);
				holder.img_delete_appt.setOnClickListener(mHandoffFragment);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (handOffDeatailBean.isDateHeader) {
			String formatedDate = mTimeUtil.getDateFormatForApptList(handOffDeatailBean.headerdate.trim());
			holder.txtDateHeader.setText(formatedDate);
			// Position 0's date is already shown by the fragment's pinned header, so this row's
			// copy is hidden.
			if (position == 0) {
				holder.txtDateHeader.setVisibility(View.GONE);
			} else {
				holder.txtDateHeader.setVisibility(View.VISIBLE);
			}
		} else {
			if (nextHandoffBean != null) {
				// The line shows only when the next item carries the same headerdate, i.e. between
				// hand-offs of the same day.
				if (nextHandoffBean.headerdate.equals(handOffDeatailBean.headerdate)) {
					holder.line.setVisibility(View.VISIBLE);
				} else {
					holder.line.setVisibility(View.GONE);
				}
			} else {
				holder.line.setVisibility(View.GONE);
			}
			String requiredstr = "";
			// Status picks the icon and the label word, matching without regard to case. Other
			// status values set no icon and leave the label empty.
			if (handOffDeatailBean.status.equalsIgnoreCase("SENT")) {
				holder.img_staus.setImageResource(R.drawable.handoff_sent_noreply);

				requiredstr = "SENT";

			} else if (handOffDeatailBean.status.equalsIgnoreCase("RESPONDED")) {
				requiredstr = "REPLY RECEIVED";
				holder.img_staus.setImageResource(R.drawable.handoff_sent_accepted);

			} else if (handOffDeatailBean.status.equalsIgnoreCase("DECLINED")) {
				requiredstr = "DECLINED";
				holder.img_staus.setImageResource(R.drawable.handoff_send_declined);

			} else if (handOffDeatailBean.status.equalsIgnoreCase("NOT REPLIED YET")) {
				// Only the unanswered state shows the swipe hint; every other state hides it in
				// the branch below.
				holder.txtSwipeToRespond.setVisibility(View.VISIBLE);
				holder.img_staus.setImageResource(R.drawable.handoff_received_noreply);

			} else if (handOffDeatailBean.status.equalsIgnoreCase("REPLIED")) {
				requiredstr = "RESPONDED";
				holder.img_staus.setImageResource(R.drawable.handoff_received_accepted);
			}

			// E.g. a timing of 10:30am becomes 10:30 AM, and after upper-casing the row reads
			// SENT, then the date, then AT 10:30 AM.
			if (!handOffDeatailBean.status.equalsIgnoreCase("NOT REPLIED YET")) {
				String timing = WHTKUtility.getAppointlistTimeFormat(handOffDeatailBean.dtRespond);
				if (timing.contains("pm")) {
					timing = timing.replace("pm", " PM");
				}
				if (timing.contains("am")) {
					timing = timing.replace("am", " AM");
				}

				String year = WHTKUtility.get_YY_MM_DD(handOffDeatailBean.dtRespond);
				String date = mTimeUtil.getHandsOffDateShow(year);
				String finalmessage = requiredstr + " " + date + " AT " + timing;
				holder.txt_Entire.setText(finalmessage.toUpperCase());
				holder.txt_Entire.setVisibility(View.VISIBLE);
				holder.txtSwipeToRespond.setVisibility(View.GONE);
			} else {
				holder.txt_Entire.setVisibility(View.GONE);
			}

			if (childDetailBeanList != null) {
				holder.mChildlist_h.removeAllViews();
				setChildList(holder.mChildlist_h, childDetailBeanList);
			}

			holder.txttitle.setText(handOffDeatailBean.vTitle);

			String linesFormat = "";
			String ecat = "";
			// Order matters: drop overrides pick, and entire is checked only when drop is absent,
			// so a value holding both pick and entire becomes Drop-off and Pick-up.
			if (handOffDeatailBean.ePersonCat.contains("pick")) {
				ecat = "Pick-up: ";
			}
			if (handOffDeatailBean.ePersonCat.contains("drop")) {
				ecat = "Drop-off: ";
			} else if (handOffDeatailBean.ePersonCat.contains("entire")) {
				ecat = "Drop-off and Pick-up: ";
			}

			String dueDate = WHTKUtility.getAppointlistTimeFormat(handOffDeatailBean.dtDue);
			String year = WHTKUtility.get_YY_MM_DD(handOffDeatailBean.dtDue);
			String date = mTimeUtil.getHandsOffDateShow(year);

			if (dueDate.contains("pm")) {
				dueDate = dueDate.replace("pm", " pm");
			}
			if (dueDate.contains("am")) {
				dueDate = dueDate.replace("am", " am");
			}
			String finaldate = date + " at " + dueDate;
			// With ecat Pick-up: and a due time of 9:00am, the text is Pick-up:, a space, the
			// date, then at 9:00 am.
			linesFormat = (linesFormat + ecat) + " " + finaldate;
			holder.txt_Ecate.setText(linesFormat);
			// The bean keeps this row's layouts so the swipe methods can move them later, even
			// from another row's touch; after recycling, they point to whichever row last bound
			// the bean.
			handOffDeatailBean.childView = holder.childView;
			handOffDeatailBean.control = holder.layout_control;
			handOffDeatailBean.view_Info = holder.layout_info;
			// A recycled row may still be slid open for the hand-off it showed before; only the
			// hand-off last slid open keeps its row as it is.
			if (handOffDeatailBean != previousAppointmentBean)
				rightSwipe(handOffDeatailBean, holder.layout_info);
			// onTouch reads the bean back from this tag.
			holder.layout_info.setTag(handOffDeatailBean);
			holder.layout_info.setOnTouchListener(this);
			// Set on every bind, so a recycled row's accept and decline act on its new hand-off.
			holder.imgHandOff.setTag(handOffDeatailBean);
			holder.img_delete_appt.setTag(handOffDeatailBean);
		}
		return convertView;
	}

	/**
	 * Returns true for every event so this row keeps receiving the MOVE and UP events of the
	 * gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final HandOffDeatailBean bean = (HandOffDeatailBean) v.getTag();

		final RelativeLayout view = (RelativeLayout) v;
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			x1 = X;

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;

		case MotionEvent.ACTION_UP:
			// A short horizontal movement counts as a tap
			if (Math.abs(x1 - X) < 20) {
				mHandoffFragment.editChild(bean);
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			// Only unanswered hand-offs slide; this is an exact match after trim, while getView
			// compares statuses without regard to case.
			if (bean.status.trim().equals("NOT REPLIED YET")) {
				// E.g. down at x1 = 300 and moving to 270 gives deltaX = -30: past 5 it closes
				// another open row, and past 20 it opens this one.
				float deltaX = X - x1;
				if (Math.abs(deltaX) > 5 && previousAppointmentBean != null
						&& previousAppointmentBean != bean) {
					rightSwipe(previousAppointmentBean, previousAppointmentBean.view_Info);
				}

				if (Math.abs(deltaX) > 20) {
					// Dragging right closes the row, dragging left opens it.
					if (X > x1) {
						rightSwipe(bean, view);
					} else {
						leftSwipe(bean, view);
					}
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Opens a row: if action_controller_width resolves to 200 px, the info layout goes from
	 * leftMargin 0 to -200, while the child strip's right margin grows and the control's left
	 * margin shrinks by layout_left_Scroll. The leftMargin == 0 guard makes repeated MOVE events
	 * open it only once.
	 */
	private void leftSwipe(HandOffDeatailBean bean, RelativeLayout view) {
		bean.isLeftSwipe = true;
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams.leftMargin == 0) {
			layoutParams.leftMargin -= width_layout_action_controller;
			view.setLayoutParams(layoutParams);

			RelativeLayout childView = bean.childView;
			RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView
					.getLayoutParams();
			child_layoutParams.rightMargin += mChildView_Scroll_W;
			childView.setLayoutParams(child_layoutParams);

			RelativeLayout control = bean.control;
			RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control
					.getLayoutParams();
			controlParam.leftMargin -= mChildView_Scroll_W;
			control.setLayoutParams(controlParam);

			previousAppointmentBean = bean;
		}
	}

	/**
	 * Exact reverse of leftSwipe, guarded by a negative leftMargin, so on a closed row it only
	 * clears isLeftSwipe.
	 */
	private void rightSwipe(HandOffDeatailBean bean, RelativeLayout view) {
		bean.isLeftSwipe = false;
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams.leftMargin < 0) {
			layoutParams.leftMargin += width_layout_action_controller;
			view.setLayoutParams(layoutParams);

			RelativeLayout childView = bean.childView;
			RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView
					.getLayoutParams();
			child_layoutParams.rightMargin -= mChildView_Scroll_W;
			childView.setLayoutParams(child_layoutParams);

			RelativeLayout control = bean.control;
			RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control
					.getLayoutParams();
			controlParam.leftMargin += mChildView_Scroll_W;
			control.setLayoutParams(controlParam);

		}
	}

	/**
	 * Closes the open row as soon as the user starts dragging the list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (previousAppointmentBean != null) {
				rightSwipe(previousAppointmentBean, previousAppointmentBean.view_Info);
			}
		}
	}

	/**
	 * Colors the pinned header txt_appt_List_header for today and white for other dates, then sets
	 * its text from the first visible item's headerdate.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		HandOffDeatailBean bean = handOffDeatailBeanList.get(firstVisibleItem);
		String date = bean.headerdate.trim();
		String formatedDate = mTimeUtil.getDateFormatForApptList(date.trim());
		if (date.equals(todayDate)) {
			mHandoffFragment.txtDateHeader
					.setTextColor(activity.getResources().getColor(R.color.txt_appt_List_header));
		} else {
			mHandoffFragment.txtDateHeader.setTextColor(activity.getResources().getColor(R.color.white));
		}

		mHandoffFragment.txtDateHeader.setText(formatedDate);

		lastvisible = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	/**
	 * Rebuilds the horizontal strip of child photos with one inflated kids_list_layout per child,
	 * and returns with the strip empty when the list is null or empty.
	 */
	private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
		mLinearChild.removeAllViews();

		if (((childDetailList == null) || (childDetailList.size() == 0))) {
			return;
		}

		for (int i = 0; i < childDetailList.size(); i++) {
			View view = inflator.inflate(R.layout.kids_list_layout, null);
			RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);
			ChildDetailBean model = childDetailList.get(i);
			// Each child bean records the image view now showing its photo.
			model.childView = imgProfile;
			imageLoader.displayImage(model.StrImagePath, imgProfile, options);
			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProfile.setCornerRadius(
					activity.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
			imgProfile.setBorderWidth(activity.getResources()
					.getDimensionPixelSize(R.dimen.border_width_mini_listView));
			// The border color is parsed only when one is set; Color.parseColor accepts forms such
			// as #RRGGBB and throws IllegalArgumentException on unknown ones.
			if (!model.strColor.equalsIgnoreCase("")) {
				imgProfile.setBorderColor(Color.parseColor(model.strColor));
			}
			imgProfile.setAlpha(50.0F);
			// The tag holds the child's index in childDetailList.
			imgProfile.setTag(i);
			mLinearChild.addView(view);
		}
	}

	/**
	 * Holds views for both row types: header rows fill only txtDateHeader, and hand-off rows fill
	 * the row fields that getView looks up.
	 */
	public static class ViewHolder {
		public TextView txtDateHeader;
		public ImageView img_repeat;
		public HorizontalListView kidsrow_double, kidsrow_single, kidsrow_multiple;
		public TextView txttitle, txt_Ecate, txtSwipeToRespond;

		public RelativeLayout mainLayout, layout_control, layout_info, childView;

		public ImageView img_staus;
		public TextView txt_Entire;
		public ImageView imgHandOff;
		public ImageView img_delete_appt;
		public LinearLayout mChildlist_h;
		public View line;

	}
}
