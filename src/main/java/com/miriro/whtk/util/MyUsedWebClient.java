package com.miriro.whtk.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opened inside the web view instead of handing them to a browser.
 */
public class MyUsedWebClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
