/*
 * Shows a grid built from avatars and returns the tapped one to the starting activity through
 * setResult, then finishes. The adapter and the click handler both index avatars and avatarIDs by
 * grid position, so the two arrays must keep the same length and order. getItem returns the
 * drawable id as a boxed int.
 */
package com.miriro.whtk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miriro.whtk.R;

/**
 * Grid of avatars for a kid. A tap returns the avatar's drawable ("avatar") and its id
 * ("avatarID", sent to the server as iAvatarID); Back returns nothing.
 */
public class ChooseAvatarActivity extends WHTKBaseActivity {

	/** Avatar pictures and their ids, in the same order */
	private final int[] avatars = new int[] { R.drawable.avatar_1 };
	private final String[] avatarIDs = new String[] { "1" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = createScreen(createHeader("Choose Avatar"));

		// One size serves as both the width and the height of every cell.
		final int size = dp(96);
		GridView grid = createGrid(size);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return avatars.length;
			}

			@Override
			public Object getItem(int position) {
				return avatars[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				// Layout and scale type are set only on a new view; a recycled one already has
				// them, so only its picture changes.
				if (image == null) {
					image = new ImageView(ChooseAvatarActivity.this);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				image.setImageResource(avatars[position]);
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The drawable id goes as an int extra and the avatar id as a String, so the
				// caller reads them with getIntExtra and getStringExtra.
				data.putExtra("avatar", avatars[position]);
				data.putExtra("avatarID", avatarIDs[position]);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
}
