package com.miriro.whtk.customviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the phone field as XXX-XXX-XXXX (ten digits at most). afterTextChanged takes the
 * watcher off the field while it rewrites the text and puts it back afterwards, so one call by
 * hand also leaves it watching the field.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	private EditText edTxt;

	public PhoneNumberTextWatcher(EditText edTxt) {
		this.edTxt = edTxt;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		edTxt.removeTextChangedListener(this);
		// Read from the field: after a rewrite, watchers later in the same round still get the
		// old text as s.
		String text = edTxt.getText().toString();
		String digits = text.replaceAll("[^0-9]", "");
		if (digits.length() > 10) {
			digits = digits.substring(0, 10);
		}
		StringBuilder formatted = new StringBuilder(digits);
		if (digits.length() > 6) {
			formatted.insert(6, '-');
		}
		if (digits.length() > 3) {
			formatted.insert(3, '-');
		}
		if (!formatted.toString().equals(text)) {
			edTxt.setText(formatted.toString());
			edTxt.setSelection(edTxt.getText().length());
		}
		edTxt.addTextChangedListener(this);
	}
}
