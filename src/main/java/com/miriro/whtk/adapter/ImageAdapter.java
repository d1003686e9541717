/*
 * Supplies the three pages of a ViewPager carousel, one ImageView per drawable in images. getCount
 * matches the array length, so positions 0 to 2 index it directly.
 */
package com.miriro.whtk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miriro.whtk.R;

/**
 * Pages of the first-launch carousel: appointments, to-dos, kids.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;
	private int[] images = new int[] { R.drawable.appt, R.drawable.todo, R.drawable.avatar_1 };

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a page matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
