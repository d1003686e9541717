/*
 * Serializable record of one hand-off entry, held as public fields: date and time strings, a child
 * list, view references and a java.util.Date.
 */
package com.miriro.whtk.beans;

import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class HandOffDeatailBean implements Serializable {
    /**
     * Starts true, while isDateHeader starts false.
     */
    public boolean isLeftSwipe = true;
    public String iUserID, id, type, vLocation, dtCreated, dtCreated_only, dtDue, dtEnd, status,
            dtRespond, vUserName, ePersonCat, tReason, vChildID, is_repeated,
            only_date, timing, detail_view;

    public boolean isDateHeader;
    public ArrayList<ChildDetailBean> childDetailList;
    public String headerdate, mTimeStamp;
    public RelativeLayout childView, control, view_Info;
    public String vAlertBefore;
    public int success;
    /**
     * Held beside the string date fields; nothing in this class keeps the two in step.
     */
    public Date date;
    public String handoff_id, message;
    public String vTitle;
}
