/*
 * Pairs a long time value with the string shown for it.
 */
package com.miriro.whtk.beans;

public class TimeBean {
	public long time;
	public String displayString;
}
