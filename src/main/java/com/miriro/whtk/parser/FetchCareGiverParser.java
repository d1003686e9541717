/*
 * Parses the caregiver-list response into a single list. When SUCCESS is 0, the list holds one
 * bean carrying that status and the server message. Otherwise it holds every primary caregiver
 * followed by every secondary one, each tagged with its type. A JSON error returns whatever was
 * added before it.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.CareTakerBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCareGiverParser {

	public ArrayList<CareTakerBean> parseCareTaker(String response) {
		
		CareTakerBean careTakerBean = new CareTakerBean();
		ArrayList <CareTakerBean> careTakerBeanList = new ArrayList<>();
		
		
		try {
			
			JSONObject jsonObject = new JSONObject(response);
			// The status is kept on this bean only, and the caregiver beans built below do not
			// have it set here.
			careTakerBean.success =  jsonObject.getInt("SUCCESS");
			if(careTakerBean.success == 0){
				
				careTakerBean.message = jsonObject.getString("MESSAGE");
				careTakerBeanList.add(careTakerBean);
				
				
			}else{
				
				JSONObject dataObj = jsonObject.getJSONObject("DATA");
				
				JSONArray priarr = dataObj.getJSONArray("primary");
				// Replaces the empty list, so the bean holding the status is not added when the
				// call succeeds.
				careTakerBeanList = new ArrayList<>();
				
				for (int i = 0; i < priarr.length(); i++) {
					JSONObject priobj = priarr.getJSONObject(i);
					CareTakerBean primaryBean = new CareTakerBean();
					
					primaryBean.strUserID = priobj.getString("iUserID");
					primaryBean.strName = priobj.getString("vUserName");
					primaryBean.strMail=priobj.getString("vEmail");
					primaryBean.strPhone=priobj.getString("vEmail");
					primaryBean.strDateTime=priobj.getString("dtCreated");					
					primaryBean.strPhone= priobj.getString("vPhone");
					primaryBean.strCareGiverType = "Primary";
					careTakerBeanList.add(primaryBean);
				}
				// Read only after all primaries are added, so a missing secondary array still
				// leaves the primaries in the returned list.
				JSONArray secarr = dataObj.getJSONArray("secondary");
				
				for (int j = 0; j < secarr.length(); j++) {
					JSONObject secobj = secarr.getJSONObject(j);
					CareTakerBean secondaryBean = new CareTakerBean();
					secondaryBean.strUserID = secobj.getString("iUserID");
					secondaryBean.strName = secobj.getString("vUserName");
					secondaryBean.strMail=secobj.getString("vEmail");
					secondaryBean.strPhone=secobj.getString("vEmail");
					secondaryBean.strDateTime=secobj.getString("dtCreated");
					secondaryBean.strPhone= secobj.getString("vPhone");
					secondaryBean.strCareGiverType = "Secondary";
					careTakerBeanList.add(secondaryBean);
				}
				
			}
		}catch (JSONException e){
			
			e.printStackTrace();
		}
		  
		return careTakerBeanList;
	}
}
