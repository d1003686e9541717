/*
 * Supplies the navigation drawer rows, each showing an item's title and icon. The single selected
 * position gets the selected icon and colour, and a numeric badge comes from an optional map of
 * position to count. selectedPosition and setBadgeCount both store new state and call
 * notifyDataSetChanged so the visible rows redraw.
 */
package com.miriro.whtk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.NavDrawerItem;

import java.util.ArrayList;
import java.util.Map;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private Map<Integer, Integer> badgeCount;

    /**
     * Title colors of the drawer list and the currently selected position
     */
    private int mNav_list_selected_color, mNav_list_defaultColor, mSelectedPos = 0;


    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        mNav_list_selected_color = context.getResources().getColor(R.color.nav_list_selected_color);
        mNav_list_defaultColor = context.getResources().getColor(R.color.nav_list_default_color);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    public void selectedPosition(int selectedPos) {
        // Only positions 0 to 4 can become selected; any other value is ignored and the previous
        // selection stays.
        if (selectedPos == 0 || selectedPos == 1 || selectedPos == 2 || selectedPos == 3 || selectedPos == 4) {
            this.mSelectedPos = selectedPos;
            notifyDataSetChanged();
        }
    }

    /**
     * Held by reference, so later changes to the map appear at the next redraw.
     */
    public void setBadgeCount(Map<Integer, Integer> badgeCount) {
        this.badgeCount = badgeCount;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when there is no map, the map is empty or the position has no entry, otherwise
     * the stored count; with {2: 5}, position 2 gives 5 and position 3 gives -1.
     */
    private int getBadgeItem(int position) {
        int val = -1;
        if (badgeCount != null && badgeCount.size() != 0) {
            Integer counNumber = badgeCount.get(position);
            if (counNumber != null) {
                val = badgeCount.get(position);
            }
        }
        return val;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the inflated view is reused; the three child views are looked up on every call
        // because no holder is kept.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txt_value = (TextView) convertView.findViewById(R.id.txt_value);

        txtTitle.setText(navDrawerItems.get(position).title);

        if (position == mSelectedPos) {
            imgIcon.setImageResource(navDrawerItems.get(position).selected_icon);
            txtTitle.setTextColor(mNav_list_selected_color);
        } else {
            imgIcon.setImageResource(navDrawerItems.get(position).default_icon);
            txtTitle.setTextColor(mNav_list_defaultColor);
        }
        // The badge is blank for -1 and for 0; any other count, including other negative values,
        // is shown as its number.
        int countValue = getBadgeItem(position);
        if (countValue == -1) {
            txt_value.setText("");
        } else if (countValue != 0) {
            txt_value.setText("" + countValue);
        } else {
            txt_value.setText("");
        }
        return convertView;
    }

}
