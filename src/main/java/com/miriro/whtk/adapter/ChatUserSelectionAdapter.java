/*
 * Backs a chat recipient picker in which each row shows a caretaker's name and a check button that
 * a tap on the row toggles. Selection lives in boxState, one int per list position, where 1 means
 * selected and 0 means not. The constructor reads the array from preferences. saveArray writes it
 * back each time getView creates a row's click listener, so a tapped selection reaches storage on
 * the rebind that notifyDataSetChanged triggers.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.CareTakerBean;
import com.miriro.whtk.util.Preference;

import java.util.ArrayList;

public class ChatUserSelectionAdapter extends BaseAdapter {
	private ArrayList<CareTakerBean> listData;
	private Activity activity;
	private Preference mPreference;
	
	int[] boxState;
	String selected="";
	Context context;

	 public ChatUserSelectionAdapter(Activity activity, ArrayList<CareTakerBean> listdata, Context mContext) {
		this.listData = listdata;
		this.activity = activity;
		context=mContext;
		mPreference = new Preference(mContext);
		// loadArray takes its size from boxState.length, so boxState must be sized to the list
		// before the call; with three caretakers it reads keys ChatUserSelectedIndex_0 through
		// ChatUserSelectedIndex_2.
		boxState = new int[listData.size()];
		boxState=loadArray("ChatUserSelectedIndex",activity);
	}
	 
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public CareTakerBean getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflator = activity.getLayoutInflater();
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.chat_caregiver_selection_child, null);

			holder.txtViewTitle = (TextView) convertView.findViewById(R.id.textview_name);
			holder.btnState =(ImageButton) convertView .findViewById(R.id.button_state);
			holder.layoutRow = (RelativeLayout) convertView.findViewById(R.id.layout_repeat_row);

			convertView.setTag(holder);

		} else

			holder = (ViewHolder) convertView.getTag();

		holder.txtViewTitle.setText(listData.get(position).strName);
		// Final copy so the anonymous listener can reach this row's views after getView returns.
		final ViewHolder holder1 = holder;

		holder.layoutRow.setOnClickListener(new View.OnClickListener() {
			
			// Persists the current selection state when the listener is created
			boolean flag = saveArray(boxState,"ChatUserSelectedIndex",activity);
			
			@Override
			public void onClick(View v) {
				if (boxState[position] == 1) {
					boxState[position] = 0;
					holder1.btnState.setVisibility(View.GONE);
					holder1.txtViewTitle.setTextColor(activity.getResources().getColor(R.color.text_black));
				} else {
					boxState[position] = 1;
					holder1.btnState.setVisibility(View.VISIBLE);
					holder1.txtViewTitle.setTextColor(activity.getResources().getColor(R.color.text_black));
				}
				notifyDataSetChanged();
			}
		});
		
		// A recycled row still shows the button state of the position it held before, so
		// visibility is set from boxState on every bind.
		if(boxState[position]==0)
		{
			holder.btnState.setVisibility(View.GONE);
			holder.txtViewTitle.setTextColor(activity.getResources().getColor(R.color.text_black));
		}
		else
		{
			holder.btnState.setVisibility(View.VISIBLE);
			holder.txtViewTitle.setTextColor(activity.getResources().getColor(R.color.text_black));
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView txtViewTitle;
		public ImageButton btnState;
		RelativeLayout layoutRow;
	
	}
	
	/**
	 * Stores the length under arrayName and each element under arrayName_index, e.g. {1,0} gives
	 * ChatUserSelectedIndex=2, ChatUserSelectedIndex_0=1 and ChatUserSelectedIndex_1=0. Always
	 * returns true.
	 */
	public boolean saveArray(int[] array, String arrayName, Context mContext) {
		mPreference.savePreferences(arrayName,array.length);
	    for(int i=0;i<array.length;i++)
	    {
	    	mPreference.savePreferences(arrayName+"_"+i,array[i]);
	    }
	    return true;  
	}
	/**
	 * Ignores the stored length and the mContext argument; the element count comes from boxState,
	 * and each value comes from the arrayName_index key.
	 */
	public int[] loadArray(String arrayName, Context mContext) {
		int size=boxState.length;
	     int array[] = new int[size];
	     for(int i=0;i<size;i++)
		    {
	    	 array[i]=mPreference.getIntValue(arrayName+"_"+i);
		    }
	     return array;
	}
}
