package com.miriro.whtk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(createHeader("Choose Avatar"));

		final int size = dp(96);
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		grid.setStretchMode(GridView.STRETCH_SPACING);
		grid.setGravity(Gravity.CENTER);
		grid.setPadding(dp(16), dp(16), dp(16), dp(16));
		grid.setVerticalSpacing(dp(16));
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
