/*
 * Displays the URL carried as the launching intent's data in a web view with JavaScript enabled,
 * under a toolbar titled with the privacy policy string. The toolbar arrow, device back and the Up
 * item all start SignupActivity with the clear-top and clear-task flags.
 */
package com.miriro.whtk.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.util.MyUsedWebClient;
import com.miriro.whtk.util.WHTKUtility;

/**
 * Shows the page given by the intent's data URL in a web view.
 */
public class PrivacyPolicyActivity extends WHTKBaseActivity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));

		}
		
		setContentView(R.layout.activity_privacypolicy);
		Intent intent = getIntent();
		// Marks the received intent as a view action; the page address itself is read from its
		// data string below.
		intent.setAction(Intent.ACTION_VIEW);

		webView = (WebView) findViewById(R.id.web_view1);
		// JavaScript is enabled before the load. Built-in zoom is on but its controls are not
		// displayed, which leaves pinch zoom as the way to zoom.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getDataString());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// Page navigation inside the view is handled by MyUsedWebClient.
		webView.setWebViewClient(new MyUsedWebClient());

		TextView txt_Title = (TextView) findViewById(R.id.txt_Title);
		TextView txt_Next = (TextView) findViewById(R.id.txt_Next);
		ImageView img_back = (ImageView) findViewById(R.id.back_navigation);
		
		txt_Next.setVisibility(View.INVISIBLE);
		txt_Title.setText(getResources().getString(R.string.privacyPolicy));
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.SRC_ATOP);
	    img_back.setBackground(upArrow);
		// Starts SignupActivity with the clear flags but, unlike onBackPressed, does not call
		// finish here.
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent back_to_signup = new Intent(PrivacyPolicyActivity.this,SignupActivity.class);
				back_to_signup.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PrivacyPolicyActivity.this.startActivity(back_to_signup);
				
			}
		});

	}
	
	/**
	 * Device back returns to SignupActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent back_intent = new Intent(this, SignupActivity.class);
		back_intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(back_intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				Intent back_intent = new Intent(this, SignupActivity.class);
				back_intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(back_intent);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * After the base teardown, passes the root of the inflated layout, the first child of the
	 * content frame, to WHTKUtility.removeView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0));

		WHTKUtility.removeView(viewGroup);

	}
}
