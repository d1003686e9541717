/*
 * Turns a hand-off list response into a map from each date key under DATA to the hand-off items
 * listed for that date. The method reads SUCCESS and an optional top-level timestamp, collects
 * every DATA key, then walks each key's array, building one item per object with its child entries
 * and the shared timestamp. Parsing errors are printed and swallowed, so callers get a map back
 * that may be empty or filled only up to the entry that failed.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandoffListParser {
	
	public HashMap<String, ArrayList> getHandoffList(String response) {
		
		// Returned as is when SUCCESS is 0 or parsing fails before the map is replaced; the error
		// bean with MESSAGE goes only into a local list that is not returned.
		HashMap<String, ArrayList> handOffHashList = new HashMap<String, ArrayList>();

		HandOffDeatailBean handOffDeatailBean = new HandOffDeatailBean();
		ArrayList<HandOffDeatailBean> handOffBeanList = new ArrayList<HandOffDeatailBean>();
		ArrayList<String> dateKeyList = new ArrayList<String>();
		ChildDetailBean childDetailBean = new ChildDetailBean();
		String timestamp="";

		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET RESPONSE CODE
			handOffDeatailBean.success = jsonObject.getInt("SUCCESS");
			// Read before the SUCCESS branch so the value can be copied onto every item; it stays
			// empty when the key is absent.
			if(jsonObject.has("timestamp")){
				
				timestamp = jsonObject.getString("timestamp");
			}

			if (handOffDeatailBean.success == 0) {

				// IF ERROR OCCURRED STORE ERROR MESSAGE IN BEAN
				handOffDeatailBean.message = jsonObject.getString("MESSAGE");
				handOffBeanList.add(handOffDeatailBean);

			} else {

				JSONObject dataJson = jsonObject.getJSONObject("DATA");

				@SuppressWarnings("rawtypes")
				Iterator keys = dataJson.keys();
				// Keys are collected first so the second pass can index them by position; each key
				// must map to an array, or getJSONArray throws and ends the parse.
				while (keys.hasNext()) {
					// loop to get the dynamic key
					String currentDynamicKey = (String) keys.next();
					try {
						dateKeyList.add(currentDynamicKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// LOOP EACH DATE
				handOffHashList = new LinkedHashMap<String, ArrayList>();
				// The map was just replaced with a LinkedHashMap, so dates come out in the order
				// the keys were iterated.
				for (int i = 0; i < dateKeyList.size(); i++) {
					
					JSONArray jsonDateKeyList = dataJson.getJSONArray(dateKeyList.get(i));
					ArrayList<HandOffDeatailBean> dateHandOffList = new ArrayList<HandOffDeatailBean>();
					
					// LOOP EACH DATE DATA
					for (int count = 0; count < jsonDateKeyList.length(); count++) {
						
						ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
						HandOffDeatailBean handOffItem = new HandOffDeatailBean();
						JSONObject datesingleObj = jsonDateKeyList.getJSONObject(count);

						handOffItem.headerdate= dateKeyList.get(i);
						
						handOffItem.handoff_id= datesingleObj.getString("handoff_id");
						handOffItem.id= datesingleObj.getString("id");
						handOffItem.type= datesingleObj.getString("type");
						handOffItem.dtRespond= datesingleObj.getString("dtRespond");
						handOffItem.vTitle= datesingleObj.getString("vTitle");
						handOffItem.dtDue= datesingleObj.getString("dtDue");
						handOffItem.ePersonCat= datesingleObj.getString("ePersonCat");
						handOffItem.timing = datesingleObj.getString("timing");
						handOffItem.vChildID= datesingleObj.getString("vChildID");
						handOffItem.status= datesingleObj.getString("status");
						handOffItem.only_date= datesingleObj.getString("only_date");
						// dtCreated_only is the only optional item field; a missing required field
						// throws and stops the whole parse, keeping only items already stored.
						if(datesingleObj.has("dtCreated_only")){
							
							handOffItem.dtCreated_only= datesingleObj.getString("dtCreated_only");
						}
						handOffItem.detail_view= datesingleObj.getString("detail_view");
						// Forced to 1 because items are built only in the success branch.
						handOffItem.success = 1;
						handOffItem.mTimeStamp= timestamp;
						
						// child_info is required here; an empty array gives an empty child list
						// rather than null.
						JSONArray childArr = datesingleObj.getJSONArray("child_info");
						for (int k = 0; k < childArr.length(); k++) {

							ChildDetailBean childBean = new ChildDetailBean();
							JSONObject childinnerobj = childArr.getJSONObject(k);
							
							childBean.strChildID = childinnerobj.getString("iChildID");
							childBean.strName = childinnerobj.getString("vChildName");
							childBean.strColor= childinnerobj.getString("vColor");
							childBean.StrImagePath = childinnerobj.getString("vImage");
							childDetailBeanList.add(childBean);
						}
						
						// Right after this the item joins its date's list and that same list is
						// put into the map again for each item, so a date whose array is empty
						// never gets a map entry.
						handOffItem.childDetailList = childDetailBeanList;

						// ADD ALL ARRAYLIST TO HANDOFF BEAN LIST ITEM
						dateHandOffList.add(handOffItem);
						
					    // STORE HANDOFF BEAN LIST ITEM WITH DATE TO HASHMAP
						handOffHashList.put(dateKeyList.get(i), dateHandOffList);
					}
					
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

		return handOffHashList;
	}
}
