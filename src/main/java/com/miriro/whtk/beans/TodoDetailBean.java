package com.miriro.whtk.beans;

import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TodoDetailBean implements Serializable {

	/**
	 * Starts true; no other field in this class has an initializer.
	 */
	public boolean isLeftSwipe = true;
	public String creator, iUserID, message, iTodoID, vUserName, iHandedOffID, handOffType,
			isHandedOff, main_todo_id, vTitle, eRead, tNotes, eType,
			vAlertBefore, vAlertRepeat, dtTask, tsModified,
			vChildID, is_infinite, is_main, mTimeStamp, repeat_end, child_info;
	/**
	 * The only numeric field here; every other value except the flag, views, list and date is a
	 * String.
	 */
	public int success;
	public RelativeLayout childView, control, view_Info;
	public ArrayList<ChildDetailBean> childDetailBeanList;
	public Date date;
}
