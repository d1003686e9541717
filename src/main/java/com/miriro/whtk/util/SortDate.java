/*
 * Orders dates ascending, earliest first; a null date throws NullPointerException.
 */
package com.miriro.whtk.util;

import java.util.Comparator;
import java.util.Date;

public class SortDate implements Comparator<Date> { 
    @Override 
    public int compare(Date o1, Date o2) { 

            return o1.compareTo(o2); 
    }
}
