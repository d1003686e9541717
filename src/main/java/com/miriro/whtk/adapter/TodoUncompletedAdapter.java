/*
 * Shows a list of to-do items as swipeable rows, each with a title, formatted date and time, an
 * optional user name, a strip of child avatars and a checkbox that reports completion through
 * DeleteMarkedToDoInterface. The adapter itself is the touch listener of every row's info panel: a
 * horizontal drag of more than 20 px slides that panel left to reveal the hand-off and delete
 * controls, dragging right slides it back, and a tap opens the item through the owning fragment's
 * editChild. Sliding works by shifting layout margins of three row views whose references getView
 * stores on the bean. previousListBean records the last to-do slid open, so that opening another
 * row, rebinding, or a touch scroll of the list (when the adapter is set as the list's scroll
 * listener) slides it back.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customfonts.HorizontalListView;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.fragment.TodoCompletedFragment;
import com.miriro.whtk.fragment.TodoUncompletedFragment;
import com.miriro.whtk.util.WHTKUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TodoUncompletedAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {
    ArrayList<TodoDetailBean> listData;

    DeleteMarkedToDoInterface DeleteMarkinterface;
    private LayoutInflater inflator = null;
    /**
     * Pixel distance the info panel's left margin moves on each slide, read once from
     * R.dimen.action_controller_width.
     */
    public int width_layout_action_controller = 0;
    private int mLastFirstVisibleItem;
    private int mTotalItemCount;
    /**
     * Pixels added to the child strip's right margin and taken from the control panel's left
     * margin on a left slide, and reversed on a right slide.
     */
    private int mChildView_Scroll_W;

    private Activity activity;
    /**
     * The constructor sets at most one of these two from the fragment it is given. If neither is
     * set, the row icons get no click listener and taps open nothing.
     */
    private TodoUncompletedFragment todoUncompletedFragment;
    private TodoCompletedFragment todoCompeltedFrag;

    ArrayList<ChildDetailBean> childDetailBeanList;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * The last to-do slid open by leftSwipe. rightSwipe does not clear it; a later rightSwipe on
     * it does nothing once its panel's margin is back to 0.
     */
    TodoDetailBean previousListBean;

    /**
     * Raw X of the last ACTION_DOWN. It is shared by all rows because one adapter instance handles
     * every row's touches.
     */
    float x1;
    float _xDelta;
    float _yDelta;
    private int lastvisible;

    public class ViewHolder {
        public RelativeLayout childView;
        public TextView tvHead;
        public TextView usernametxt;
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvName;

        CheckBox chkBox;
        public HorizontalListView kidsrow_single;
        public HorizontalListView kidsrow_multiple;
        public HorizontalListView kidsrow_double;
        public RelativeLayout mainLayout;
        public RelativeLayout layout_info;
        public RelativeLayout layout_control;
        public LinearLayout mChildlist_h;
        public ImageView img_delete_appt, imgHandOff;
    }


    /**
     * The fragment's runtime type decides which field gets it. getDimension returns pixels as a
     * float, and the cast truncates it to whole pixels.
     */
    public TodoUncompletedAdapter(Fragment frag, Activity activity, ArrayList<TodoDetailBean> list, DeleteMarkedToDoInterface inter) {
        this.activity = activity;
        inflator = activity.getLayoutInflater();
        if (frag instanceof TodoUncompletedFragment)
            todoUncompletedFragment = (TodoUncompletedFragment) frag;
        if (frag instanceof TodoCompletedFragment)
            todoCompeltedFrag = (TodoCompletedFragment) frag;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        listData = list;
        this.DeleteMarkinterface = inter;
        mChildView_Scroll_W = (int) activity.getResources().getDimension(R.dimen.child_scrollview_width);
        width_layout_action_controller = (int) activity.getResources().getDimension(R.dimen.action_controller_width);

    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        return listData.size();
    }

    /**
     * Returns the position itself, not the bean, so callers must index listData to reach the
     * to-do.
     */
    public Integer getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index one past the last visible row.
        lastvisible = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflator = activity.getLayoutInflater();
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflator.inflate(R.layout.todo_row_single_element, null);
            holder.tvHead = (TextView) convertView.findViewById(R.id.textview_globaltodo_head);
            holder.usernametxt = (TextView) convertView.findViewById(R.id.usernametxt);
            holder.chkBox = (CheckBox) convertView.findViewById(R.id.checkbox_global_todo);

            holder.tvDate = (TextView) convertView.findViewById(R.id.textview_date);
            holder.tvTime = (TextView) convertView.findViewById(R.id.textview_time);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
            holder.layout_info = (RelativeLayout) convertView.findViewById(R.id.layout_info);
            holder.mChildlist_h = (LinearLayout) convertView.findViewById(R.id.mChildlist_h);
            holder.childView = (RelativeLayout) convertView.findViewById(R.id.child_scroll_main_layout);
            holder.layout_control = (RelativeLayout) convertView.findViewById(R.id.layout_action_controller);
            holder.imgHandOff = (ImageView) convertView.findViewById(R.id.handsoff);
            holder.img_delete_appt = (ImageView) convertView.findViewById(R.id.delete_appt);

            convertView.setTag(holder);
            // set the tag to holder
        } else {
            holder = (ViewHolder) convertView.getTag();
            // retrieve the holder from the tag
        }

        // The checkbox listener reads this position back when it fires, so it looks up the to-do
        // the row shows at that moment.
        holder.chkBox.setTag(position);
        final TodoDetailBean model = listData.get(position);
        childDetailBeanList = model.childDetailBeanList;
        // Stores this row's views on the bean, because leftSwipe and rightSwipe are later called
        // with only the bean and must shift this row's margins.
        model.childView = holder.childView;
        model.control = holder.layout_control;
        model.view_Info = holder.layout_info;
        // A recycled row may still be slid open for the to-do it showed before; only the to-do
        // last slid open keeps its row as it is.
        if (model != previousListBean)
            rightSwipe(model, holder.layout_info);
        // onTouch gets the bean back from this tag on the view that was touched.
        holder.layout_info.setTag(model);
        holder.layout_info.setOnTouchListener(this);
        holder.tvHead.setText(model.vTitle);

        // dtTask is "yyyy-MM-dd HH:mm:ss"; split into date and time parts
        String[] parts = model.dtTask.toString().trim().split(" ");
        // dtTask must contain a space before the time, because parts[1] is read outside the try
        // block.
        String date = parts[0];
        String time = parts[1];

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
        // For a stored date of the form yyyy-MM-dd, this pattern gives the short weekday, the
        // short month and the day without a leading zero, e.g. "Tue Mar 5", in the default locale.
        SimpleDateFormat DesiredFormat = new SimpleDateFormat("EEE MMM d");
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(date);

            String formattedDate = DesiredFormat.format(parsed.getTime());
            holder.tvDate.setText(formattedDate + ", ");
            holder.tvTime.setText(WHTKUtility.hour24Tohour12(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared on every bind, so a recycled row never keeps another to-do's avatars.
        holder.mChildlist_h.removeAllViews();
        if (childDetailBeanList != null){
            setChildList(holder.mChildlist_h, childDetailBeanList);
        }
        final String eRead = model.eRead;
        // A recycled row may come checked; unchecked here (the old listener sends nothing for it),
        // so the first tap reports the completion.
        holder.chkBox.setChecked(false);
        // A new listener is set on every bind. It only reports a change to checked; unchecking
        // sends nothing, and both branches send the same call.
        holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (Integer) buttonView.getTag();
                if (eRead.equalsIgnoreCase("y")) {
                    if (isChecked) {
                        buttonView.setButtonDrawable(R.drawable.checkbox_selected);
                        DeleteMarkinterface.InterTodo("ToDoComplete", listData.get(pos).iTodoID, listData.get(pos).is_main);
                    }

                } else {
                    if (isChecked) {
                        buttonView.setButtonDrawable(R.drawable.checkbox_selected);
                        DeleteMarkinterface.InterTodo("ToDoComplete", listData.get(pos).iTodoID, listData.get(pos).is_main);
                    }

                }
            }
        });
        // Only the drawable follows eRead: "n" in any case shows unselected and every other value
        // shows selected, while the checked state stays false.
        if (model.eRead.equalsIgnoreCase("n")) {
            holder.chkBox.setButtonDrawable(R.drawable.checkbox_unselected);
        } else {
            holder.chkBox.setButtonDrawable(R.drawable.checkbox_selected);
        }

        // An empty name shows nothing, so a recycled row never keeps another to-do's name.
        if (!model.vUserName.equalsIgnoreCase("") && model.vUserName.length() > 0) {
            holder.usernametxt.setText(" - " + model.vUserName);
        } else {
            holder.usernametxt.setText("");
        }
        // Both icons carry the bean as their tag, and clicks go to whichever fragment was set,
        // which acts as their OnClickListener.
        if (todoUncompletedFragment != null || todoCompeltedFrag != null) {

            if (todoCompeltedFrag != null) {
                holder.imgHandOff.setOnClickListener(todoCompeltedFrag);
                holder.imgHandOff.setTag(model);
                holder.img_delete_appt.setTag(model);
                holder.img_delete_appt.setOnClickListener(todoCompeltedFrag);
            }
            if (todoUncompletedFragment != null) {
                holder.imgHandOff.setOnClickListener(todoUncompletedFragment);
                holder.imgHandOff.setTag(model);
                holder.img_delete_appt.setTag(model);
                holder.img_delete_appt.setOnClickListener(todoUncompletedFragment);
            }
        }
        return convertView;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, so this panel keeps receiving MOVE and UP after the
        // DOWN.
        final TodoDetailBean bean = (TodoDetailBean) v.getTag();
        RelativeLayout view = (RelativeLayout) v;
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x1 = X;
                break;
            case MotionEvent.ACTION_UP:
                // a tap without horizontal movement opens the item
                if (Math.abs(x1 - X) < 20) {
                    if (todoUncompletedFragment != null)
                        todoUncompletedFragment.editChild(bean);
                    if (todoCompeltedFrag != null)
                        todoCompeltedFrag.editChild(bean);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the DOWN point, so each MOVE repeats the slide. leftSwipe and
                // rightSwipe check the margin first, so repeats do nothing. For example, with a
                // DOWN at 100, a move to 106 gives 6, which closes another open row; a move to 75
                // gives -25, which slides this row left.
                float deltaX = X - x1;
                if (Math.abs(deltaX) > 5) {
                    // Closes a different row that was left open before this one starts sliding.
                    if (previousListBean != null && previousListBean != bean) {
                        rightSwipe(previousListBean, previousListBean.view_Info);
                    }
                }
                if (Math.abs(deltaX) > 20) {
                    if (X > x1) {
                        //right swipe
                        rightSwipe(bean, view);
                    } else {
                        //left swipe
                        leftSwipe(bean, view);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Acts only while the panel's left margin is 0, so a drag shifts it once. For example, with an
     * action width of 150 px the margin goes from 0 to -150. The child strip and the control panel
     * are shifted by mChildView_Scroll_W, and the bean becomes previousListBean.
     */
    private void leftSwipe(TodoDetailBean bean, RelativeLayout view) {
        bean.isLeftSwipe = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        if (layoutParams.leftMargin == 0) {
            layoutParams.leftMargin -= width_layout_action_controller;
            view.setLayoutParams(layoutParams);

            RelativeLayout childView = bean.childView;
            RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            child_layoutParams.rightMargin += mChildView_Scroll_W;
            childView.setLayoutParams(child_layoutParams);

            RelativeLayout control = bean.control;
            RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParam.leftMargin -= mChildView_Scroll_W;
            control.setLayoutParams(controlParam);

            previousListBean = bean;
        }
    }

    /**
     * Acts only while the left margin is negative. It undoes leftSwipe's three margin shifts by
     * the same amounts, so the margins are expected to have been changed only by leftSwipe.
     * isLeftSwipe is cleared even when nothing moves.
     */
    private void rightSwipe(TodoDetailBean bean, RelativeLayout view) {
        bean.isLeftSwipe = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin += width_layout_action_controller;
            view.setLayoutParams(layoutParams);

            RelativeLayout childView = bean.childView;
            RelativeLayout.LayoutParams child_layoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            child_layoutParams.rightMargin -= mChildView_Scroll_W;
            childView.setLayoutParams(child_layoutParams);

            RelativeLayout control = bean.control;
            RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams) control.getLayoutParams();
            controlParam.leftMargin += mChildView_Scroll_W;
            control.setLayoutParams(controlParam);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the user starts dragging the list, the open row is slid back before rows scroll
        // away and are recycled.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (previousListBean != null) {
                rightSwipe(previousListBean, previousListBean.view_Info);
            }
        }
    }

    /**
     * Inflates one avatar view per child and loads its image through Universal Image Loader. The
     * loader uses the memory and disc caches and resets the view before loading. An empty list
     * adds nothing beyond the cleared layout.
     */
    private void setChildList(LinearLayout mLinearChild, ArrayList<ChildDetailBean> childDetailList) {
        mLinearChild.removeAllViews();
        if (childDetailList != null && childDetailList.size() != 0) {
            for (int i = 0; i < childDetailList.size(); i++) {
                View view = inflator.inflate(R.layout.kids_list_layout, null);
                RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.imageview_profile_pic);
                ChildDetailBean model = childDetailList.get(i);
                // The child bean keeps a reference to its avatar view.
                model.childView = imgProfile;
                imageLoader.displayImage(model.StrImagePath, imgProfile, options);
                imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgProfile.setCornerRadius(activity.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
                imgProfile.setBorderWidth(activity.getResources().getDimensionPixelSize(R.dimen.border_width_mini_listView));
                // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
                // any non-empty strColor must be a valid color string.
                if (!model.strColor.equalsIgnoreCase("")) {
                    imgProfile.setBorderColor(Color.parseColor(model.strColor));
                }
                imgProfile.setAlpha(50.0F);
                // The tag is the child's index within this to-do's list.
                imgProfile.setTag(i);
                mLinearChild.addView(view);

            }
        }
    }

    public interface DeleteMarkedToDoInterface {

        void InterTodo(String msg, String todoID, String is_main);

    }
}
