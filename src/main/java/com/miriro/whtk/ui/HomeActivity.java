package com.miriro.whtk.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.customviews.AddToDo_Dialog;
import com.miriro.whtk.customviews.Appointment_Dialog;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.fragment.ChatFragment;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.fragment.NavigationDrawerFragment;
import com.miriro.whtk.fragment.TODOFragment;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.ReadBadgeCountManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends WHTKBaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener, SlidingDrawer.OnDrawerCloseListener {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private Toolbar mToolbar;
	private List<Fragment> mListFragment;
	private DrawerLayout mDrawerLayout;
	private boolean isDrawerFirstOpen = true;
	private int mSelectedDrawerItemPosition;
	private NunitoRegularTextView mTscreen_name;
	private TypedArray navTitle;
	private FrameLayout mContainer;
	private LinearLayout liner;
	private ImageView mView_change;
	public ImageView img_List_Calendar_Flip_Action;
	private boolean isUserPrimary;
	private boolean isUserSecondry;
	public Fragment selectedFragment;
	public HomeFragment mHomeFragment = null;
	private Preference mPreference;
	private Runnable mPendingSwap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		navTitle = getResources().obtainTypedArray(R.array.tab_name);

		mPreference = new Preference(HomeActivity.this);

		mContainer = (FrameLayout) findViewById(R.id.container);
		liner = (LinearLayout) findViewById(R.id.liner);
		mContainer = (FrameLayout) findViewById(R.id.container);
		liner = (LinearLayout) findViewById(R.id.liner);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,((DrawerLayout) findViewById(R.id.drawer_layout)), mToolbar);

		if (null != mNavigationDrawerFragment && mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		}

		setupToolbar();
		String strUserType = mPreference.getStringValue(getString(R.string.pref_userType));
		getReadBadgeCountTask();
		// The match ignores case, and every value other than "Primary" is treated as secondary.
		if (strUserType.equalsIgnoreCase("Primary")) {
			isUserPrimary = true;
			showWelcomeDialog();
		} else {
			isUserSecondry = true;
			showSecondryDialog();
		}
	}

	private void showSecondryDialog() {
		if (!mPreference.getBoolean(getString(R.string.pref_show_sec_dialog))) {
			new MaterialDialog.Builder(this)
					.title("Welcome!")
					.titleColorRes(R.color.white)
					.content(R.string.secondry_text)
					.positiveText("               GOT IT!    ")
					.positiveColorRes(R.color.gotItColor)
					.btnSelector(R.drawable.bg_dialogcolor_gray)
					.contentColorRes(R.color.lightGrey)
					.backgroundColorRes(R.color.welcomeGrey)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							dialog.getActionButton(DialogAction.POSITIVE)
									.setBackground(getResources().getDrawable(R.drawable.bg_whitegotit));
							// Both dialogs set both flags, so a user sees at most one welcome
							// dialog even if the stored user type later changes.
							mPreference.savePreferences(
									getString(R.string.pref_show_sec_dialog),
									true);
							mPreference.savePreferences(getString(R.string.pref_show_welcome_dialog), true);
							if(mHomeFragment != null){
								mHomeFragment.getHandOffListTask();
							}
						}
					}).show();
		}
	}

	private void showWelcomeDialog() {
		if (!mPreference.getBoolean(getString(R.string.pref_show_welcome_dialog))) {
			new MaterialDialog.Builder(this)
					.title("Welcome!")
					.titleColorRes(R.color.white)
					.content(R.string.welcome_text)
					.positiveText("               GOT IT!    ")
					.btnSelector(R.drawable.bg_round_white,DialogAction.POSITIVE)
					.positiveColorRes(R.color.gotItColor)
					.btnSelector(R.drawable.bg_dialogcolor_gray)
					.contentColorRes(R.color.lightGrey)
					.backgroundColorRes(R.color.welcomeGrey)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							dialog.getActionButton(DialogAction.POSITIVE)
									.setBackground(getResources().getDrawable(R.drawable.bg_whitegotit));
							mPreference.savePreferences(
									getString(R.string.pref_show_sec_dialog),
									true);
							mPreference.savePreferences(getString(R.string.pref_show_welcome_dialog), true);
							// Loads the hand-off list once the welcome is dismissed, but only if a
							// home fragment has already been created.
							if(mHomeFragment != null){
								mHomeFragment.getHandOffListTask();
							}
						}
					}).show();
		}
	}

	private void setupToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_signUp);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mView_change = (ImageView) findViewById(R.id.view_change);
		mTscreen_name = (NunitoRegularTextView) findViewById(R.id.screen_name);
		img_List_Calendar_Flip_Action = (ImageView) findViewById(R.id.img_listview);
	}

	/**
	 * Position 0 shows the view toggle and list/calendar icon and hides the title. Other positions
	 * show the title from tab_name at the same index, so that array must hold an entry for each
	 * position. Position 2 drops the toolbar elevation to 0.
	 */
	private void setScreenHeader(int selectedPos) {
		if (selectedPos != 0) {
			if (selectedPos == 2) {
				getSupportActionBar().setElevation(0);
			} else {
				getSupportActionBar().setElevation(100);
			}
			mView_change.setVisibility(View.GONE);
			mTscreen_name.setVisibility(View.VISIBLE);
			img_List_Calendar_Flip_Action.setVisibility(View.GONE);
			mTscreen_name.setText(navTitle.getString(selectedPos));
		} else {
			getSupportActionBar().setElevation(100);
			mView_change.setVisibility(View.VISIBLE);
			mTscreen_name.setVisibility(View.GONE);
			img_List_Calendar_Flip_Action.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the home fragment's sub menu; does nothing before a home fragment exists.
	 */
	public void setFabAlpha(float alpha) {
		if (mHomeFragment != null) {
			mHomeFragment.subMenuClose();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			Intent intent = new Intent(HomeActivity.this,
					SettingActivity.class);
			// Clears the task and finishes, so Settings becomes the only activity and this screen
			// must be started again to return.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(final int position) {
		if (null != mNavigationDrawerFragment
				&& mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		}
		// update the main content by replacing fragments
		mSelectedDrawerItemPosition = position;

		// The swap runs 300 ms later and reads the position field when it runs, so the latest
		// selection wins if several arrive within that delay. A screen stopped by then (left or
		// closed) can't take the swap; it makes it when it resumes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getSupportFragmentManager().isStateSaved()) {
					mPendingSwap = this;
					return;
				}
				selectedFragment = getSelectedFragment(mSelectedDrawerItemPosition);
				addShowFragment(selectedFragment);
			}
		}, 300);
		// The first call only starts a fresh attach list; the header is set only on later
		// selections.
		if (!isDrawerFirstOpen) {
			setScreenHeader(position);
		} else {
			mListFragment = new ArrayList<Fragment>();
		}
		isDrawerFirstOpen = false;
	}

	public void hideSubMenu() {
		if (mHomeFragment != null) {
			mHomeFragment.subMenuClose();
		}
	}

	private Fragment getSelectedFragment(int position) {
		// Positions 0 to 4 map to the tabs; any other value returns null. Only position 0 replaces
		// mHomeFragment, so it keeps the last home instance while other tabs are shown.
		Fragment newFragment = null;
		if (position == 0) {
			mHomeFragment = new HomeFragment();
			newFragment = mHomeFragment;
		} else if (position == 1) {
			newFragment = new AppointmentFragment();
		} else if (position == 2) {
			newFragment = new TODOFragment();
		} else if (position == 3) {
			newFragment = new ChatFragment();
		} else if (position == 4) {
			newFragment = new HandsOffFragment();
		}
		return newFragment;
	}

	public void addShowFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		getFragmentManager().popBackStackImmediate();
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (mListFragment == null) {
			mListFragment = new ArrayList<Fragment>();
		}
		if (!(fragment instanceof DialogFragment))
			mListFragment.add(fragment);
	}

	@Override
	public void onBackPressed() {
		if (mNavigationDrawerFragment != null
				&& mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else {
			mSelectedDrawerItemPosition = 0;
			// Back on the home screen finishes the activity, while back from any other screen
			// returns to position 0. With none attached yet, the swap on its way reads 0: home.
			if (mListFragment.isEmpty() || mListFragment.get(mListFragment.size() - 1) instanceof HomeFragment) {
				finish();
			} else {
				mNavigationDrawerFragment
						.setSelectionList(mSelectedDrawerItemPosition);
				// Clears the list so the home fragment attached next becomes its last entry.
				mListFragment = new ArrayList<Fragment>();
				Fragment newFragment = getSelectedFragment(mSelectedDrawerItemPosition);
				if (newFragment != null) {
					addShowFragment(newFragment);
				}
			}
		}
		if (!isDrawerFirstOpen) {
			setScreenHeader(mSelectedDrawerItemPosition);
		}
	}

	@Override
	public void onDrawerClosed() {

	}

	/**
	 * hide see more tooltip
	 */
	public void hideSeeMoreToolTip() {
		if (mHomeFragment != null) {
			mHomeFragment.hideSeeMoreToolTip();
		}
	}

	public void showDialog() {
		// Each dialog uses its own tag and gets the last home fragment, which is null if position
		// 0 was never shown.
		Appointment_Dialog uiDialogMessage = Appointment_Dialog.newInstance();
		uiDialogMessage.setFragment(mHomeFragment);
		uiDialogMessage.show(getSupportFragmentManager(), "dialog");
	}
	
	public void showAddTDoDialog() {
		AddToDo_Dialog uiDialogMessage = AddToDo_Dialog.newInstance();
		uiDialogMessage.setFragment(mHomeFragment);
		uiDialogMessage.show(getSupportFragmentManager(), "dialog1");
	}
	
	public void showHandOffDialog() {
		HandOff_Dialog uiDialogMessage = HandOff_Dialog.newInstance();
		uiDialogMessage.setFragment(mHomeFragment);
		uiDialogMessage.show(getSupportFragmentManager(), "dialog2");
	}

	private void getReadBadgeCountTask() {
		ReadBadgeCountManager readBadgeCountManager = new ReadBadgeCountManager(context);
		readBadgeCountManager.getUnreadCountTask();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mPendingSwap != null) {
			Runnable swap = mPendingSwap;
			mPendingSwap = null;
			swap.run();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public Fragment getCurrentSelectedFragement() {
		return selectedFragment;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Fragment> getVisibleFragment(){
			return mListFragment;
	}
}
