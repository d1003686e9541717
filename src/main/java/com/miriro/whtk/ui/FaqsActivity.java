package com.miriro.whtk.ui;

/**
 * Shows the FAQ page given by the intent's data URL, as the terms of use screen does; back returns
 * to settings.
 */
public class FaqsActivity extends TermsofUseActivity {

	@Override
	protected String getScreenTitle() {
		return "FAQs";
	}
}
