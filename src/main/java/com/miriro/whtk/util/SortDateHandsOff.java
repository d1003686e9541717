/*
 * Orders dates descending, newest first, by swapping the compareTo operands.
 */
package com.miriro.whtk.util;

import java.util.Comparator;
import java.util.Date;

public class SortDateHandsOff implements Comparator<Date> { 
    @Override 
    public int compare(Date o1, Date o2) { 

            return o2.compareTo(o1);
    }
}
