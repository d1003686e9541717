/*
 * Turns the chat-list response into one flat list of ChatGroupBean entries. Direct contacts from
 * the DATA array come first, then one entry per group from the GROUP array. Group entries hold
 * their members both as ChatDataBean objects and as comma-joined name and id strings, in the same
 * vUserName and iUserID fields a contact uses. On a JSON error the entries built so far are
 * returned.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChatDataBean;
import com.miriro.whtk.beans.ChatGroupBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListParser {

	public ArrayList<ChatGroupBean> chatListParseResponse(String response) {

		ArrayList<ChatGroupBean> groupChatList = new ArrayList<>();
		ArrayList<ChatDataBean> chatUserList = new ArrayList<>();
		
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray user_data = obj.getJSONArray("DATA");
			for (int i = 0; i < user_data.length(); i++) {
				JSONObject jsonObject = user_data.getJSONObject(i);
				ChatGroupBean careBean = new ChatGroupBean();
				careBean.iUserID  = jsonObject.getString("iUserID");
				careBean.vUserName = jsonObject.getString("vUserName");
				careBean.eType = jsonObject.getString("eType");
				// vChannel is the key that ChatHistoryParser matches to find the sender of a
				// stored message.
				careBean.vChannel = jsonObject.getString("vChannel");
			
				groupChatList.add(careBean);
			}
			
			JSONArray groups = obj.getJSONArray("GROUP");
			for (int i = 0; i < groups.length(); i++) {
				ChatGroupBean groupModel = new ChatGroupBean();
				JSONObject jsonObject = groups.getJSONObject(i);
				groupModel.iGroupID  = jsonObject.getString("iGroupID");
				groupModel.vChannel = jsonObject.getString("vChannel");
				// Each group gets a member list of its own.
				chatUserList = new ArrayList<>();
				
				StringBuilder groupUserNameSb = new StringBuilder();
				StringBuilder groupUserIdSb = new StringBuilder();
				// The separator starts empty and becomes a comma after the first member, so there
				// is no leading or trailing comma. Members A (id 1) and B (id 2) give "A,B" and
				// "1,2", and a group with no members gives empty strings.
				String prefix = "";
				String idPrefix = "";
			
				JSONArray user_Data = jsonObject.getJSONArray("user_data");
				for (int j = 0; j < user_Data.length(); j++) {
					ChatDataBean chatModel = new ChatDataBean();
					JSONObject object = user_Data.getJSONObject(j);
					chatModel.iUserID = object.getString("iUserID");
					chatModel.vUserName = object.getString("vUserName");
					chatModel.vDeviceToken = object.getString("vDeviceToken");
					chatUserList.add(chatModel);
					groupUserNameSb.append(prefix);
					prefix = ",";
					groupUserNameSb.append(object.getString("vUserName"));
					
					groupUserIdSb.append(idPrefix);
					idPrefix = ",";
					groupUserIdSb.append(object.getString("iUserID"));
				}
				
				groupModel.vUserName = groupUserNameSb.toString();
				groupModel.iUserID = groupUserIdSb.toString();
				groupModel.chatDataBeanList = chatUserList;
				
				groupChatList.add(groupModel);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupChatList;
	}
}
