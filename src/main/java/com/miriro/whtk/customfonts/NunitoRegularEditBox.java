/*
 * Editable text box that sets font/Nunito-Regular.ttf, loaded through TypeFaceProvider, at the end
 * of each of its three constructors.
 */
package com.miriro.whtk.customfonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NunitoRegularEditBox extends EditText {

	public NunitoRegularEditBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inite(context);
	}

	public NunitoRegularEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		inite(context);

	}

	public NunitoRegularEditBox(Context context) {
		super(context);
		inite(context);
	}

	private void inite(Context context) {
		// Skipped in the layout editor preview, where the default typeface is drawn instead.
		if (!isInEditMode()) {
			setTypeface(TypeFaceProvider.get(context, "font/Nunito-Regular.ttf"));
		}
	}

}
