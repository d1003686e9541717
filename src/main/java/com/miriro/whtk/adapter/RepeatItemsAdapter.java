/*
 * Lists the repeat options for an appointment dialog, each row showing a label and a check icon
 * that appears only when the bean's isChecked is set. Rows are recycled through a holder kept on
 * each view's tag.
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

public class RepeatItemsAdapter extends BaseAdapter {

    Activity context;
    ArrayList<RepeatItemBean> repeatItemList;


    public RepeatItemsAdapter(Activity context,ArrayList<RepeatItemBean> repeatItemList) {
        this.context = context;
        this.repeatItemList=repeatItemList;
    }

    @Override
    public int getCount() {
        return repeatItemList.size();
    }

    @Override
    public RepeatItemBean getItem(int position) {
        return repeatItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = context.getLayoutInflater();
        ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflator.inflate(R.layout.dialog_appointment_repeat_list_childview, null);
            view.imgViewFlag = (ImageView) convertView.findViewById(R.id.icon);
            view.repeatItemtxt = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        RepeatItemBean rptbean=getItem(position);
        // Both branches set visibility, so a recycled row never keeps the previous item's check
        // state; INVISIBLE keeps the icon's space in the layout.
        if(rptbean.isChecked){
            view.imgViewFlag.setVisibility(View.VISIBLE);
            view.imgViewFlag.setTag(false);
        }else{
            view.imgViewFlag.setVisibility(View.INVISIBLE);
        }
        view.repeatItemtxt.setText(rptbean.label);
        return convertView;
    }

    public static class ViewHolder{
        public ImageView imgViewFlag;
        public TextView repeatItemtxt;
    }
}
