/*
 * Holds a title plus default and selected icon values for one drawer entry.
 */
package com.miriro.whtk.beans;

public class NavDrawerItem {
	public String title;
	public int default_icon,selected_icon;

}
