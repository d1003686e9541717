/*
 * Binds each ChildDetailBean to a recycled row holding two RoundedImageViews: the kid's picture,
 * loaded from StrImagePath with a rounded and coloured border, and a shade view. getView reads
 * isSelected on each call, so the shade follows the bean's current state whenever the list redraws
 * the row.
 */
package com.miriro.whtk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.customviews.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Row of kid pictures; the shade over a picture is shown while that kid is not selected.
 */
public class KidsIncomingRowsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChildDetailBean> childList;

	public KidsIncomingRowsAdapter(Context context, ArrayList<ChildDetailBean> childList) {
		this.context = context;
		this.childList = childList;
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public ChildDetailBean getItem(int position) {
		return childList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered. The picture, shape and shade below
			// are set again on each call, since a reused row still carries the previous kid's
			// values.
			convertView = LayoutInflater.from(context).inflate(R.layout.kids_appointment_todo_dialog, parent, false);
		}
		RoundedImageView imgProfile = (RoundedImageView) convertView.findViewById(R.id.imageview_profile_pic);
		RoundedImageView imageShade = (RoundedImageView) convertView.findViewById(R.id.imageview_profile_Shade);
		ChildDetailBean model = childList.get(position);

		ImageLoader.getInstance().displayImage(model.StrImagePath, imgProfile);
		imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgProfile.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.border_radius_mini));
		imgProfile.setBorderWidth(context.getResources().getDimensionPixelSize(R.dimen.border_width_mini));
		// Only a non-empty strColor such as "#EE1F59" is parsed; otherwise setBorderColor is not
		// called for this row.
		if (model.strColor != null && !model.strColor.equalsIgnoreCase("")) {
			imgProfile.setBorderColor(Color.parseColor(model.strColor));
		}
		imageShade.setVisibility(model.isSelected ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
