/*
 * Renders chat history rows with the sender's name, the message, and a time label that depends on
 * how the message's date compares with today. The constructor fixes today and yesterday once by
 * formatting and reparsing with "M/d/yy". getView parses each row's date with the same pattern, so
 * the two compare by day alone. A flag from the caller shows or hides the time and message text.
 */
package com.miriro.whtk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChatMessageHistoryBean;
import com.miriro.whtk.util.WHTKUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatHistoryAdapter extends BaseAdapter {
	boolean _State;
	Date OneDayBeforeDate, CurrentDate, ChatDate;
	String currentDateandTime;
	private ArrayList<ChatMessageHistoryBean> listData;
	private Activity activity;

	public ChatHistoryAdapter(Activity activity, ArrayList<ChatMessageHistoryBean> listData, boolean State) {
		this.listData = listData;
		this.activity = activity;
		this._State = State;
		// Formatting then parsing drops the time of day, so CurrentDate is the start of today and
		// OneDayBeforeDate the start of the day before; both stay fixed for the adapter's life.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
			currentDateandTime = sdf.format(new Date());
			CurrentDate = sdf.parse(currentDateandTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(CurrentDate);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			OneDayBeforeDate = cal.getTime();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public ChatMessageHistoryBean getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator = activity.getLayoutInflater();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflator.inflate(R.layout.chat_message_list_child, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.textview_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textview_time);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.textview_details);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the row's size the same whether or not these views
		// show.
		if (_State) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvDetail.setVisibility(View.VISIBLE);
		} else {
			holder.tvTime.setVisibility(View.INVISIBLE);
			holder.tvDetail.setVisibility(View.INVISIBLE);
		}
		String Date = "", Time = "", AmPm = "";
		try {
			if (listData != null) {
				
				String Result = WHTKUtility.ChatDateTimeConversion(listData.get(position).dateTime);
				Result.toString();
				Result = Result.trim();
				// Expects three space-separated parts; with fewer, the index error is caught and
				// the parts already read are kept while the rest stay empty.
				String[] separated = Result.split(" ");
				Date = separated[0]; // this will contain "M/d/yy"
				Time = separated[1]; // this will contain "Hours:Min"
				AmPm = separated[2]; // this will contain "AM/PM"
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ChatDate is a field rewritten for every row, so only this row's parse decides its label.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
			ChatDate = sdf.parse(Date);
		} catch (Exception e) {
			e.printStackTrace();
			// No date of this row's own: no earlier row's date is kept for it.
			ChatDate = null;
		}

		// A date after today matches no branch and leaves the time text unchanged. A row without
		// a date shows no time.
		if (ChatDate == null) {
			holder.tvTime.setText("");
		} else if (ChatDate.compareTo(CurrentDate) == 0) {
			holder.tvTime.setText(Time + " " + AmPm);
		} else if (ChatDate.compareTo(OneDayBeforeDate) == 0) {
			holder.tvTime.setText("Yesterday");
		} else if (ChatDate.compareTo(CurrentDate) < 0) {
			holder.tvTime.setText(Date);
		}

		holder.tvName.setText(listData.get(position).senderReceiverName);
		holder.tvDetail.setText(listData.get(position).message);

		return convertView;
	}

	public static class ViewHolder {
		public TextView tvName, tvDetail, tvTime;
	}
}
