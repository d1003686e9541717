/*
 * Plain holder of layout placement values for one entry.
 */
package com.miriro.whtk.beans;

public class AppointmentPlacing {
    public boolean isFirst;
    public boolean isPlaceBottom;
    public boolean isPlaceRight;
    public int height;
    /**
     * Points back to a HomePageListBean, whose apptPlacing field can in turn hold an
     * AppointmentPlacing.
     */
    public HomePageListBean placingFromRoot;
}
