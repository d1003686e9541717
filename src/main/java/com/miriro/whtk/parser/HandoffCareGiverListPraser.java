/*
 * Parses the handoff caregiver list. SUCCESS 0 yields one bean with the server message; otherwise
 * there is one bean per DATA entry with user id, name and eType.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.CareTakerBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandoffCareGiverListPraser {

	public ArrayList<CareTakerBean> parseCareTaker(String response) {
		
		CareTakerBean careTakerBean = new CareTakerBean();
		ArrayList <CareTakerBean> careTakerBeanList = new ArrayList<>();
		
		
		try {
			
			JSONObject jsonObject = new JSONObject(response);
			careTakerBean.success =  jsonObject.getInt("SUCCESS");
			if(careTakerBean.success == 0){
				
				careTakerBean.message = jsonObject.getString("MESSAGE");
				careTakerBeanList.add(careTakerBean);
				
				
			}else{
				
				JSONArray dataObj = jsonObject.getJSONArray("DATA");
				// The status bean is dropped here, and the list holds only caregivers.
				careTakerBeanList = new ArrayList<>();
				
				for (int i = 0; i < dataObj.length(); i++) {
					JSONObject priobj = dataObj.getJSONObject(i);
					CareTakerBean careTaker = new CareTakerBean();
					
					careTaker.strUserID = priobj.getString("iUserID");
					careTaker.strName = priobj.getString("vUserName");
					careTaker.eType = priobj.getString("eType");
					// Each entry carries success 1, matching the status field the failure bean
					// sets, so one check on an element works for both outcomes.
					careTaker.success = 1;
					
					careTakerBeanList.add(careTaker);
				}
			
			}
		}catch (JSONException e){
			
			e.printStackTrace();
		}
		  
		return careTakerBeanList;
	}
}
