package com.miriro.whtk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miriro.whtk.R;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.fragment.CareTakerFragment;

/**
 * Step after sign-up: the family's caregivers (CareTakerFragment). Next leads on to the kids
 * screen, ChildrenActivity, whose back arrow returns here.
 */
public class CaregiverActivity extends WHTKBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = createScreen(createNextHeader());

		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.container);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// On a re-creation the fragment manager puts the fragment back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new CareTakerFragment())
					.commit();
		}
	}

	/**
	 * Title bar with NEXT on the right; there is no way back to sign-up.
	 */
	private View createNextHeader() {
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

		NunitoRegularTextView txt_Title = new NunitoRegularTextView(this);
		txt_Title.setText("Caregivers");
		txt_Title.setTextColor(getResources().getColor(R.color.white));
		txt_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		header.addView(txt_Title, titleParams);

		NunitoRegularTextView txt_Next = new NunitoRegularTextView(this);
		txt_Next.setId(R.id.txt_Next);
		txt_Next.setText("Next");
		txt_Next.setTextColor(getResources().getColor(R.color.white));
		txt_Next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt_Next.setPadding(dp(8), dp(8), dp(8), dp(8));
		txt_Next.setOnClickListener(this);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextParams.rightMargin = dp(8);
		header.addView(txt_Next, nextParams);
		return header;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_Next:
			// ChildrenActivity's back arrow starts this screen again, so this one is finished.
			Intent intent_children = new Intent(CaregiverActivity.this, ChildrenActivity.class);
			startActivity(intent_children);
			finish();
			break;
		}
	}
}
