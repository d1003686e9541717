/*
 * Carries one appointment record as public fields: strings from the server, a list of
 * ChildDetailBean entries, and Android view references for a displayed row.
 */
package com.miriro.whtk.beans;

import android.view.View;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetailBean implements Serializable {
    /**
     * Starts true; every other boolean field here starts false.
     */
    public boolean isLeftSwipe = true;
    /**
     * Every value is held as a String, so any dates, IDs or flags must be parsed by the reader.
     */
    public String creator, iUserID, message, iAppointmentID, vUserName, ePersonCat, iUserID_2, vUserName_2, eType_2, vTitle, eType, vLocation,
            dtStart, dtEnd, vAlertBefore, vAlertRepeat, vChildID, tNotes, isHandedOff, child_info, handOffType, iHandedOffID,
            is_repeated, repeat_end, is_handoff, only_date;
    public boolean isDateHeader;
    public ArrayList<ChildDetailBean> childDetailBeanList;
    public String headerdate;
    /**
     * These hold Android views, which ties the bean to the row layout it was bound to.
     */
    public RelativeLayout childView, control, view_Info;
    public String is_main, mTimeStamp;
    public int currentPos, success;
    public View listRow;
}
