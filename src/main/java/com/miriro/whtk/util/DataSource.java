/*
 * Keeps one shared instance, created on the first getInstance call, that holds the current
 * appointment, hand-off, to-do and home-list beans, a badge-count map and a Pubnub client. Any
 * caller can set and read these same objects. Setters store the given references as they are.
 */
package com.miriro.whtk.util;

import com.pubnub.api.Pubnub;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.util.Map;

public class DataSource {// Singleton class

    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static DataSource dataSource = null;

    private AppointmentDetailBean mAppointmentDetailBean;

    public Map<Integer, Integer> getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(Map<Integer, Integer> badgeCount) {
        this.badgeCount = badgeCount;
    }

    /**
     * Public as well as reachable through its getter and setter, so callers can read or replace
     * the map either way.
     */
    public  Map<Integer, Integer> badgeCount;


    private HomePageListBean homePageListBean;
    private HandOffDeatailBean handOffDeatailBean;

    public Pubnub getPubnub() {
        return pubnub;
    }

    public void setPubnub(Pubnub pubnub) {
        this.pubnub = pubnub;
    }

    private Pubnub pubnub;

    public HomePageListBean getHomePageListBean() {
        return homePageListBean;
    }

    public void setHomePageListBean(HomePageListBean homePageListBean) {
        this.homePageListBean = homePageListBean;
    }

    private TodoDetailBean todoDetailBean;

    /**
     * Private so that instances come only from getInstance.
     */
    private DataSource() {

    }

    /**
     * The first call creates the instance and every later call returns that same object. A value
     * set by one caller is what the next caller reads until it is replaced.
     */
    public static DataSource getInstance() {

        if (dataSource == null) {
            dataSource = new DataSource();
        }
        return dataSource;
    }

    public AppointmentDetailBean getmAppointmentDetailBean() {
        return mAppointmentDetailBean;
    }

    public HandOffDeatailBean getHandOffDeatailBean() {
        return handOffDeatailBean;
    }

    public void setHandOffDeatailBean(HandOffDeatailBean handOffDeatailBean) {
        this.handOffDeatailBean = handOffDeatailBean;
    }

    public void setmAppointmentDetailBean(AppointmentDetailBean mAppointmentDetailBean) {
        this.mAppointmentDetailBean = mAppointmentDetailBean;
    }

    public void setmTODODetailBean(TodoDetailBean todoDetailBean) {
        this.todoDetailBean = todoDetailBean;
    }

    public TodoDetailBean getmTODODetailBean() {
        return todoDetailBean;
    }
}
