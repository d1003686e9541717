/*
 * Holds one row of a home list that mixes entry types: strings from the server, child entries,
 * bound views, and computed drawing values such as start and end times, durations and widths.
 */
package com.miriro.whtk.beans;

import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;

public   class HomePageListBean implements Serializable{
    /**
     * Only isLeftSwipe starts true; the other three flags start false.
     */
    public boolean isLeftSwipe=true,isDateHeader,isTodayDate,isTodayAlreadyExist;
    public String creator, iUserID, message,id,iUserID_2, type,  vLocation,
    timing,only_date,ePersonCat,pickUp,dropOff,eRead,caregiver,caregiver_pickup_sameDay,vChildID,
    is_repeated,mTimeStamp,vTitle,child_info,startTiming,endTiming;

    public String is_main,headerdate,placePostion;
    public ArrayList<ChildDetailBean> childDetailBeanList;
    public RelativeLayout childView,control,view_Info;
    public int success;

    public boolean isTODOChecked;
    public FrameLayout mainFrameLayout;
    public long apptStartTime;
	public long apptEndTime;
    public boolean isRightPlace;
    /**
     * Placement info for this row; AppointmentPlacing.placingFromRoot points to a
     * HomePageListBean, so rows can reference one another.
     */
    public AppointmentPlacing apptPlacing;
    public int todoLineWidth;
    public long todoStartTime;
    public HorizontalScrollView horizontalScrollView;

    public int appt_duration_Hour;
    public int appt_duration_Minute;
    public float apptRectW;
}
