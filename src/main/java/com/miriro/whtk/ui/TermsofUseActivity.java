/*
 * Loads the page named by the starting intent's data URL into a WebView under a title bar. The
 * title text comes from getScreenTitle, which FaqsActivity overrides to reuse this screen.
 */
package com.miriro.whtk.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.util.MyUsedWebClient;

/**
 * Shows the terms of use page given by the intent's data URL; back returns to sign-up.
 */
public class TermsofUseActivity extends WHTKBaseActivity {
	private WebView webView;

	protected String getScreenTitle() {
		return "Terms of Use";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists from API 21, and it only takes effect when system bar
		// backgrounds are drawn and translucent status is cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		}

		setContentView(R.layout.activity_privacypolicy);

		webView = (WebView) findViewById(R.id.web_view1);
		// Scripts run in the page; pinch zoom is on while the on-screen zoom buttons are hidden.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebViewClient(new MyUsedWebClient());
		webView.loadUrl(getIntent().getDataString());

		TextView txt_Title = (TextView) findViewById(R.id.txt_Title);
		TextView txt_Next = (TextView) findViewById(R.id.txt_Next);
		ImageView img_back = (ImageView) findViewById(R.id.back_navigation);

		// INVISIBLE rather than GONE, so the hidden NEXT view keeps its place in the title bar.
		txt_Next.setVisibility(View.INVISIBLE);
		txt_Title.setText(getScreenTitle());
		setBackArrow(img_back);
	}
}
