/*
 * Serializable holder of one stored notification's ID, message, item ID, type, trigger date and
 * is_main string.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class LocalNotficationSQLBean implements Serializable {
	public String notification_ID,message,item_id,type,trigger_date,is_main;
}
