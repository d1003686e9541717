/*
 * Adapts a list of chat messages to rows that are placed by message type. Status rows sit on the
 * left with no bubble. Rows with isSenderMessage sit on the right in a sender bubble without a
 * name, and the others sit on the left in a receiver bubble with the sender's name. Each call
 * resets visibility, background and gravity, because a recycled row may carry another type's
 * settings.
 */
package com.miriro.whtk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChatMessageBean;
import com.miriro.whtk.ui.ChatIndividualWindow;

import java.util.ArrayList;

public class ChatIndividualAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ChatMessageBean> mMessages;

	private ChatIndividualWindow chatIndividualWindow;
	private int mLastFirstVisibleItem;
	private int mTotalItemCount;

	public ListView listView_chatList;
	private int lastvisible;

	public ChatIndividualAdapter(Context context, ArrayList<ChatMessageBean> messages) {
		mContext = context;
		mMessages = messages;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessageBean chatMessageBean = (ChatMessageBean) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false sizes the row from the list's layout
			// params without adding it to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_individual_child_row, parent, false);
			holder.message = (TextView) convertView.findViewById(R.id.message_text);
			holder.messageSender = (TextView) convertView.findViewById(R.id.message_sender);
			holder.layoutChat = (LinearLayout) convertView.findViewById(R.id.layout_chat);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		final String sender = chatMessageBean.sender;

		// Set text
		holder.message.setText(chatMessageBean.message);
		holder.messageSender.setText(chatMessageBean.sender);

		// If message is by current user, change background
		LayoutParams lp = (LayoutParams) holder.message.getLayoutParams();
		LayoutParams senderlp = (LayoutParams) holder.layoutChat.getLayoutParams();
		// Status rows sit on the left without a sender name, whatever the recycled row showed.
		if (chatMessageBean.isStatusMessage) {
			holder.message.setBackgroundDrawable(null);
			lp.gravity = Gravity.LEFT;
			holder.messageSender.setVisibility(View.GONE);
			senderlp.gravity = Gravity.LEFT;
			holder.layoutChat.setLayoutParams(senderlp);
		} else {
			// Both gravities are set in each branch so a recycled row never keeps the other side's
			// alignment.
			if (chatMessageBean.isSenderMessage) {
				holder.messageSender.setVisibility(View.GONE);
				holder.message.setBackgroundResource(R.drawable.chat_senders_bubble);
				lp.gravity = Gravity.RIGHT;
				senderlp.gravity = Gravity.RIGHT;
			} else {
				holder.messageSender.setVisibility(View.VISIBLE);
				holder.message.setBackgroundResource(R.drawable.chat_receivers_bubble);
				lp.gravity = Gravity.LEFT;
				senderlp.gravity = Gravity.LEFT;
			}
			holder.layoutChat.setLayoutParams(senderlp);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		LinearLayout layoutChat;
		TextView message;
		TextView messageSender;
	}
}
