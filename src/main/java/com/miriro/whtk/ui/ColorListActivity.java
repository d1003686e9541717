/*
 * Shows one square swatch per entry of colors in a grid and hands the tapped entry back to the
 * starting activity through setResult, then finishes. The colours are kept as text: each swatch
 * parses its own entry when drawn, and the result carries the string as given.
 */
package com.miriro.whtk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.miriro.whtk.R;

/**
 * Grid of colours for a kid. A tap returns the colour as "#RRGGBB" in the "result" extra; Back
 * returns nothing.
 */
public class ColorListActivity extends WHTKBaseActivity {

	private final String[] colors = new String[] { "#EE1F59", "#F57C00", "#FBC02D", "#7CB342",
			"#43A047", "#00ACC1", "#0C90B6", "#3949AB", "#8E24AA", "#D81B60", "#6D4C41", "#757575" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = createScreen(createHeader(getString(R.string.color)));

		final int size = dp(64);
		GridView grid = createGrid(size);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return colors.length;
			}

			@Override
			public Object getItem(int position) {
				return colors[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View swatch = convertView;
				// Only a new swatch gets its size; a recycled one is just recoloured.
				if (swatch == null) {
					swatch = new View(ColorListActivity.this);
					swatch.setLayoutParams(new GridView.LayoutParams(size, size));
				}
				// Color.parseColor turns "#EE1F59" into the opaque int 0xFFEE1F59, since the
				// six-digit form gets full alpha.
				swatch.setBackgroundColor(Color.parseColor(colors[position]));
				return swatch;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Sent as the string, for example "#EE1F59", not the parsed int, so the caller
				// reads it with getStringExtra.
				data.putExtra("result", colors[position]);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
}
