package com.miriro.whtk.customviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the phone field as XXX-XXX-XXXX (ten digits at most). A guard skips the round its own
 * rewrite of the text starts, so the watcher keeps its place among the field's watchers. One call
 * by hand, before the field has ever called it, also leaves it watching the field.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	private EditText edTxt;
	private boolean formatting, watching;

	public PhoneNumberTextWatcher(EditText edTxt) {
		this.edTxt = edTxt;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		watching = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		formatting = true;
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
		formatting = false;
		if (!watching) {
			watching = true;
			edTxt.addTextChangedListener(this);
		}
	}
}
