package com.miriro.whtk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that can be pulled down at its top to ask for an update. In UP_ONLY mode a pull at the
 * upper end calls the listener's onRefeshDown(); onRefreshDownComplete ends it, and only then can
 * the next pull start one.
 */
public class PullToUpdateListView extends ListView {

	public enum MODE {
		UP_ONLY
	}

	/** Distance in dp the list must be pulled down from its top to start an update */
	private static final int PULL_DISTANCE_DP = 80;

	private MODE mPullMode;
	private IonRefreshListener mRefreshListener;
	private boolean mRefreshingDown;
	private float mDownY = -1;

	public PullToUpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullMode(MODE mode) {
		mPullMode = mode;
	}

	public void setOnRefreshListener(IonRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Ends the update started by a pull. lastUpdated may be null.
	 */
	public void onRefreshDownComplete(String lastUpdated) {
		mRefreshingDown = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullMode == MODE.UP_ONLY && mRefreshListener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0 && isAtTop()) {
					mDownY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
				if (mDownY >= 0 && !mRefreshingDown && isAtTop() && ev.getY() - mDownY >= pullDistance) {
					mRefreshingDown = true;
					mRefreshListener.onRefeshDown();
				}
				mDownY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True when the first row is shown in full, or the list is empty.
	 */
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}
}
