/*
 * Writes a batch of chat-history messages into the local database, one row per channel. Each
 * message's channel id and text come from the first element of the response array. The sender name
 * and id are looked up by channel in the given group list, and the row for that channel is then
 * inserted or updated.
 */
package com.miriro.whtk.parser;

import android.content.Context;

import com.miriro.whtk.beans.ChatGroupBean;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser {

	public static void chatHistoryParseResponse(String response,Context con, ArrayList<ChatGroupBean> groupChatList) {

		String cid,message;
		String SenderReceiverName="";
		String SenderReceiverId="";
		boolean chatexist;
		try {
			JSONArray array = new JSONArray(response);
			JSONArray jsonArray = array.getJSONArray(0);


			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i); 

					JSONObject pn_Gcm_jsonObject = jsonObject.getJSONObject("pn_gcm");

					JSONObject data_jsonObject = pn_Gcm_jsonObject.getJSONObject("data");


					cid = data_jsonObject.getString("cid");
					message = data_jsonObject.getString("message");

					DatabaseHandler db = new DatabaseHandler(con);
					// Decides insert versus update for this channel, so a cid repeated later in
					// the batch updates the row inserted earlier.
					chatexist = db.alreadyExist(cid);
					db.close();
					for (int j = 0; j < groupChatList.size(); j++) {
						// Channels are compared ignoring case, and the first matching entry wins.
						if(cid.equalsIgnoreCase(groupChatList.get(j).vChannel)) {

							SenderReceiverName = groupChatList.get(j).vUserName;
							SenderReceiverId = groupChatList.get(j).iUserID;

							break;
						}
					}


					// Taken from the outer array rather than from the message, so all messages in
					// the batch share one time.
					String timetoken=array.getString(1);

					// timetoken is in units of 1/10,000,000 s; convert to seconds
					double d=Double.parseDouble(timetoken); 
					long t=(long)d;
					// Example: "15000000000000000" parses to 1.5e16, which becomes 1500000000
					// seconds.
					t =t/ 10000000;       


					String newdate=String.valueOf(t);
					String datetime = WHTKUtility.TimeStampConversion(newdate);

					if (chatexist == false) {


						db = new DatabaseHandler(con);

						db.insertChatDetail(SenderReceiverId, SenderReceiverName, cid, message, datetime);
						db.close();

					} else {


						db = new DatabaseHandler(con);
						db.updateChatDetail(SenderReceiverId, SenderReceiverName, cid, message, datetime);
						db.close();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
