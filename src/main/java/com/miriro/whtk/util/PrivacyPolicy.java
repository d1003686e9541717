/*
 * Clickable text span that carries a URL and a Context; the URL is read back through getUrl.
 */
package com.miriro.whtk.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacyPolicy extends ClickableSpan{
	
	String Url;
	Context context;
	
	public PrivacyPolicy(String Url, Context ctx) {
		this.Url = Url;
		context = ctx;
	}
	
	@Override
	public void onClick(View widget) {
		
	}
	
	public String getUrl()
	{
		return this.Url;
	}
}
