/*
 * Orders handoff details by their date field, newest first, by comparing o2 against o1.
 */
package com.miriro.whtk.util;

import com.miriro.whtk.beans.HandOffDeatailBean;

import java.util.Comparator;

public class SortHandsOff implements Comparator<HandOffDeatailBean> { 
    @Override 
    public int compare(HandOffDeatailBean o1, HandOffDeatailBean o2) { 

            return o2.date.compareTo(o1.date);
    }
}
