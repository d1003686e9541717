package com.miriro.whtk.customfonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling row of kids. The list adapters and the incoming hand-off screen declare
 * fields of this type but never inflate or use one.
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
