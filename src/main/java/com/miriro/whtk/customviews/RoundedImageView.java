/*
 * Clips the ImageView's normal drawing to a rounded rectangle or an oval sized to the view, then
 * strokes a border on top. Each setter stores its value and calls invalidate, and onDraw rebuilds
 * the path from the current size on every pass.
 */
package com.miriro.whtk.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside rounded corners (or an oval) with an optional border of its own colour.
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private boolean mOval;
	/**
	 * Stroke style and black colour are set in init, so the border is black until setBorderColor
	 * is called.
	 */
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.BLACK);
	}

	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();

		// The border is drawn after restore, so the clip does not cut the stroke.
		if (mBorderWidth > 0) {
			// The stroke is centred on its path, so the path is inset by half the width.
			float half = mBorderWidth / 2;
			mRect.inset(half, half);
			// Keeps the stroke's outer edge on the clip's curve. A 4-pixel border with radius 10
			// is drawn on a path inset by 2 with radius 8; a radius below half the width gives 0.
			float radius = Math.max(0, mCornerRadius - half);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
			}
		}
	}
}
