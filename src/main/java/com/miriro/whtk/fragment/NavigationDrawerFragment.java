package com.miriro.whtk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miriro.whtk.R;
import com.miriro.whtk.adapter.NavDrawerListAdapter;
import com.miriro.whtk.beans.NavDrawerItem;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.DataSource;

import java.util.ArrayList;

/**
 * Drawer with one row per section (titles from R.array.tab_name) and their unread badges.
 * Position 0 is selected when the fragment is created, so the host shows Home first.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts this fragment.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private NavDrawerListAdapter mAdapter;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the toggle see the home button of the action bar.
		setHasOptionsMenu(true);
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(getResources().getColor(R.color.white));
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		for (String title : getResources().getStringArray(R.array.tab_name)) {
			NavDrawerItem item = new NavDrawerItem();
			item.title = title;
			navDrawerItems.add(item);
		}
		mAdapter = new NavDrawerListAdapter(getActivity(), navDrawerItems);
		mAdapter.selectedPosition(mCurrentSelectedPosition);
		mAdapter.setBadgeCount(DataSource.getInstance().getBadgeCount());
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Hooks the drawer to the host's action bar. toolbar may be null: the toggle then works
	 * through the activity's own action bar once one is set.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, 0, 0) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}
				// Counts arrive in the background, so they are read each time the drawer opens.
				mAdapter.setBadgeCount(DataSource.getInstance().getBadgeCount());
				// The home calendar's "see more" tooltip is shown until the drawer is first opened.
				((HomeActivity) getActivity()).hideSeeMoreToolTip();
			}
		};

		// The host sets its action bar after this call, so the drawer icon is synced later.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mAdapter != null) {
			mAdapter.selectedPosition(position);
		}
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Highlights a row without telling the host.
	 */
	public void setSelectionList(int position) {
		mCurrentSelectedPosition = position;
		if (mAdapter != null) {
			mAdapter.selectedPosition(position);
		}
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
