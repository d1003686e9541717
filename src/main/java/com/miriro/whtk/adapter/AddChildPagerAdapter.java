/*
 * Pages through a list of ChildrenBean, building a new AddChildrenDetailFragment for each page
 * from the bean at that index and its position. The page count starts at the list size and can
 * later be changed through setCount, which accepts only values from 1 to 10.
 */
package com.miriro.whtk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miriro.whtk.beans.ChildrenBean;
import com.miriro.whtk.fragment.AddChildrenDetailFragment;

import java.util.ArrayList;

public class AddChildPagerAdapter extends FragmentStatePagerAdapter {

	public String TAG = "TestFragmentAdapter";
	ArrayList<ChildrenBean> MainList = new ArrayList<ChildrenBean>();
	private int mCount = 0;
	
	public AddChildPagerAdapter(FragmentManager fm,ArrayList<ChildrenBean> DataList) {
		super(fm);
		// The list is kept by reference, so mCount does not follow later changes to its size.
		MainList=DataList;
		mCount=DataList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return new AddChildrenDetailFragment(MainList.get(position),position);
	}

	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
	    // new count takes effect.
	    return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
	    // getItem indexes MainList directly, so a count above the list size leads to reads past
	    // its end, e.g. setCount(5) on a 3-item list reaches get(3).
	    if (count > 0 && count <= 10) {
	        mCount = count;
	        notifyDataSetChanged();
	    }
	}
	

	
}
