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
				for (int i = 0; i < dateKeyList.size(); i++) {
					
					JSONArray jsonDateKeyList = dataJson.getJSONArray(dateKeyList.get(i));
					ArrayList<HandOffDeatailBean> handOffBeanList1 = new ArrayList<HandOffDeatailBean>();
					
					// LOOP EACH DATE DATA
					for (int count = 0; count < jsonDateKeyList.length(); count++) {
						
						ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
						HandOffDeatailBean handOffDeatailBean1 = new HandOffDeatailBean();
						JSONObject datesingleObj = jsonDateKeyList.getJSONObject(count);

						handOffDeatailBean1.headerdate= dateKeyList.get(i);
						
						handOffDeatailBean1.handoff_id= datesingleObj.getString("handoff_id");
						handOffDeatailBean1.id= datesingleObj.getString("id");
						handOffDeatailBean1.type= datesingleObj.getString("type");
						handOffDeatailBean1.dtRespond= datesingleObj.getString("dtRespond");
						handOffDeatailBean1.vTitle= datesingleObj.getString("vTitle");
						handOffDeatailBean1.dtDue= datesingleObj.getString("dtDue");
						handOffDeatailBean1.ePersonCat= datesingleObj.getString("ePersonCat");
						handOffDeatailBean1.timing = datesingleObj.getString("timing");
						handOffDeatailBean1.vChildID= datesingleObj.getString("vChildID");
						handOffDeatailBean1.status= datesingleObj.getString("status");
						handOffDeatailBean1.only_date= datesingleObj.getString("only_date");
						if(datesingleObj.has("dtCreated_only")){
							
							handOffDeatailBean1.dtCreated_only= datesingleObj.getString("dtCreated_only");
						}
						handOffDeatailBean1.detail_view= datesingleObj.getString("detail_view");
						handOffDeatailBean1.success = 1;
						handOffDeatailBean1.mTimeStamp= timestamp;
						
						JSONArray childArr = datesingleObj.getJSONArray("child_info");
						for (int k = 0; k < childArr.length(); k++) {

							ChildDetailBean childDetailBean1 = new ChildDetailBean();
							JSONObject childinnerobj = childArr.getJSONObject(k);
							
							childDetailBean1.strChildID = childinnerobj.getString("iChildID");
							childDetailBean1.strName = childinnerobj.getString("vChildName");
							childDetailBean1.strColor= childinnerobj.getString("vColor");
							childDetailBean1.StrImagePath = childinnerobj.getString("vImage");
							childDetailBeanList.add(childDetailBean1);
						}
						
						handOffDeatailBean1.childDetailList = childDetailBeanList;

						// ADD ALL ARRAYLIST TO HANDOFF BEAN LIST ITEM
						handOffBeanList1.add(handOffDeatailBean1);
						
					    // STORE HANDOFF BEAN LIST ITEM WITH DATE TO HASHMAP
						handOffHashList.put(dateKeyList.get(i), handOffBeanList1);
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
