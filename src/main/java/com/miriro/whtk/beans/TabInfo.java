/*
 * Ties a tab's ImageView and name to its default and selected image IDs.
 */
package com.miriro.whtk.beans;

import android.widget.ImageView;

public class TabInfo {
	public ImageView tabImage;
	public String tabName;
	public int defaultImageId, selectedImageId;
}
