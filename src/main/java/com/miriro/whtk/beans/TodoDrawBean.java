/*
 * Holds an hours array, a position, a width, the first list row and a frame layout used for
 * drawing.
 */
package com.miriro.whtk.beans;

import android.widget.FrameLayout;

public class TodoDrawBean {
  public   String[] hours;
    public int position;
  public   int width;
    public   HomePageListBean firstItem;
	public FrameLayout mainFrameLayout;

}
