/*
 * Parses an unread badge response into a ReadBadgeCountBean whose map holds unread counts keyed by
 * item type.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ReadBadgeCountBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadBadgeCountParser {
	
	/**
	 * Both fields persist on the instance, so every call on one parser updates and returns the
	 * same bean.
	 */
	HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
	ReadBadgeCountBean bean = new ReadBadgeCountBean();
	
	public ReadBadgeCountBean ReadBadgeCountParser(String response){
		
		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET RESPONSE CODE
			bean.success = jsonObject.getInt("SUCCESS");

			if (bean.success == 0) {

				if (jsonObject.has("MESSAGE"))
				bean.message = jsonObject.getString("MESSAGE");

				// When both keys are present, DATA overwrites MESSAGE.
				if (jsonObject.has("DATA"))
				bean.message = jsonObject.getString("DATA");

			} else {

				if (jsonObject.has("DATA")){

					JSONObject jsonobj = jsonObject.getJSONObject("DATA");				

					// unread counts keyed by type: 1 appointment, 2 todo, 4 handoff
					hashMap = new HashMap<Integer, Integer>();

					// Counts arrive as strings; a non-numeric one throws NumberFormatException,
					// which the JSONException handler does not catch.
					if (jsonobj.has("unread_appointment"))
						hashMap.put(1, Integer.parseInt(jsonobj.getString("unread_appointment")));

					if (jsonobj.has("unread_todo"))
						hashMap.put(2, Integer.parseInt(jsonobj.getString("unread_todo")));

					if (jsonobj.has("unread_handoff"))
						hashMap.put(4, Integer.parseInt(jsonobj.getString("unread_handoff")));					

					bean.success = 1;
					bean.badgeCount = hashMap;

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
		
	}

}
