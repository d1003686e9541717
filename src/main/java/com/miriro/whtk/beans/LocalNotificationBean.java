package com.miriro.whtk.beans;

/**
 * Pairs a notification with either its appointment or its to-do bean.
 */
public class LocalNotificationBean {
	public String type, notify_id, dtStart,dtEnd;
	public AppointmentDetailBean apptDetailBean;
	public TodoDetailBean todoDetailBean;
}
