package com.miriro.whtk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, when expanded, is as tall as all its rows, so it can sit inside a ScrollView.
 */
public class ExpandableHeightListView extends ListView {

	private boolean expanded = false;

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a MeasureSpec can carry, so every row is measured.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
