package com.miriro.whtk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miriro.whtk.R;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.util.Preference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the app's screens: sets context, keeps the list of live screens, registers for GCM and
 * does the app's one-time start-up (image loader, HTTP response cache).
 */
public class WHTKBaseActivity extends AppCompatActivity {

	/**
	 * Live screens, the last one resumed at the end. Added in onCreate, moved to the end in
	 * onResume, removed in onDestroy.
	 */
	public static ArrayList<Activity> activitylist = new ArrayList<Activity>();

	private static final String TAG = "WHTKBaseActivity";
	private static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
	// The project's GCM sender id is not in the sources; the GCM stand-in accepts any.
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

	protected Context context;
	protected GoogleCloudMessaging gcm;
	protected String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initOnce();
		activitylist.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activitylist.remove(this);
		activitylist.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitylist.remove(this);
	}

	/**
	 * Start-up that the first screen does for the whole app.
	 */
	private void initOnce() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		if (HttpResponseCache.getInstalled() == null) {
			try {
				HttpResponseCache.install(new File(getCacheDir(), "http"), HTTP_CACHE_SIZE);
			} catch (IOException e) {
				logDMessage(TAG, "HTTP response cache not installed: " + e);
			}
		}
	}

	/**
	 * GCM here is the stand-in in stubs/gcm, which needs no Google Play services, so there is
	 * nothing to check.
	 */
	protected boolean checkPlayServices() {
		return true;
	}

	/**
	 * The stored registration id, "" when there is none.
	 */
	protected String getRegistrationId(Context ctx) {
		String registrationId = new Preference(ctx).getStringValue(PROPERTY_REG_ID);
		if (registrationId.isEmpty()) {
			logDMessage(TAG, "Registration not found.");
		}
		return registrationId;
	}

	/**
	 * Registers with GCM off the main thread and stores the id under PROPERTY_REG_ID.
	 */
	protected void registerInBackground() {
		final Context appContext = getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					String id = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
					new Preference(appContext).savePreferences(PROPERTY_REG_ID, id);
					return id;
				} catch (IOException e) {
					logDMessage(TAG, "GCM registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String id) {
				if (id != null) {
					regid = id;
				}
			}
		}.execute();
	}

	public void logDMessage(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Title bar with a back arrow, as on the other screens.
	 */
	protected View createHeader(String title) {
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

		ImageView img_back = new ImageView(this);
		setBackArrow(img_back);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(24), dp(24));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = dp(16);
		header.addView(img_back, backParams);

		NunitoRegularTextView txt_Title = new NunitoRegularTextView(this);
		txt_Title.setText(title);
		txt_Title.setTextColor(getResources().getColor(R.color.white));
		txt_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		header.addView(txt_Title, titleParams);
		return header;
	}

	/**
	 * The white back arrow of the title bars; a tap closes the screen.
	 */
	protected void setBackArrow(ImageView img_back) {
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		img_back.setBackground(upArrow);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * A screen built in code: the status bar coloured as on the other screens, and a white column
	 * with the header on top.
	 */
	protected LinearLayout createScreen(View header) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(header);
		return root;
	}

	/**
	 * Square cells of the given size, as many to a row as fit: the pickers' grid.
	 */
	protected GridView createGrid(int size) {
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		grid.setStretchMode(GridView.STRETCH_SPACING);
		grid.setGravity(Gravity.CENTER);
		grid.setPadding(dp(16), dp(16), dp(16), dp(16));
		grid.setVerticalSpacing(dp(16));
		return grid;
	}
}
