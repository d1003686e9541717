/*
 * Shows repeat options as a list of labels, each with a check icon that is visible only when its
 * RepeatItemBean is checked. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.miriro.whtk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.RepeatItemBean;

import java.util.ArrayList;

public class WeekListAdapter extends BaseAdapter {

    Activity context;
    ArrayList<RepeatItemBean> repeatItemList;

    public WeekListAdapter(Activity context, ArrayList<RepeatItemBean> repeatItemList) {

        this.context = context;
        this.repeatItemList = repeatItemList;
    }

    public int getCount() {
        return repeatItemList.size();
    }

    public RepeatItemBean getItem(int position) {
        return repeatItemList.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflator = context.getLayoutInflater();
        final ViewHolder view;

        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflator.inflate(R.layout.dialog_appointment_repeat_week_list_childview, null);

            view.imgViewFlag = (ImageView) convertView.findViewById(R.id.icon);
            view.repeatItemtxt = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(view);
            // set the tag to holder
        } else {
            view = (ViewHolder) convertView.getTag();
            // retrieve the holder from the tag
        }

        RepeatItemBean rptbean = getItem(position);
        // INVISIBLE rather than GONE keeps the icon's space, so labels line up in checked and
        // unchecked rows.
        if (rptbean.isChecked) {
            view.imgViewFlag.setVisibility(View.VISIBLE);
            view.imgViewFlag.setTag(true);
        } else {
            view.imgViewFlag.setVisibility(View.INVISIBLE);
        }

        view.repeatItemtxt.setText(rptbean.label);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class ViewHolder {
        public TextView repeatItemtxt;
        public ImageView imgViewFlag;
    }
}
