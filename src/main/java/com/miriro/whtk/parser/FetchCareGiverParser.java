package com.miriro.whtk.parser;

import com.miriro.whtk.beans.CareTakerBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCareGiverParser {

	/**
	 * SUCCESS 0 returns a list holding one bean with MESSAGE. Any other value returns primary
	 * entries, then secondary ones, each tagged with its type. A JSON error returns whatever was
	 * added before it.
	 */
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
				
				JSONObject dataObj = jsonObject.getJSONObject("DATA");
				
				JSONArray priarr = dataObj.getJSONArray("primary");
				careTakerBeanList = new ArrayList<>();
				
				for (int i = 0; i < priarr.length(); i++) {
					JSONObject priobj = priarr.getJSONObject(i);
					CareTakerBean careTakerBean1 = new CareTakerBean();
					
					careTakerBean1.strUserID = priobj.getString("iUserID");
					careTakerBean1.strName = priobj.getString("vUserName");
					careTakerBean1.strMail=priobj.getString("vEmail");
					careTakerBean1.strPhone=priobj.getString("vEmail");
					careTakerBean1.strDateTime=priobj.getString("dtCreated");					
					careTakerBean1.strPhone= priobj.getString("vPhone");
					careTakerBean1.strCareGiverType = "Primary";
					careTakerBeanList.add(careTakerBean1);
				}
				JSONArray secarr = dataObj.getJSONArray("secondary");
				
				for (int j = 0; j < secarr.length(); j++) {
					JSONObject secobj = secarr.getJSONObject(j);
					CareTakerBean careTakerBean1 = new CareTakerBean();
					careTakerBean1.strUserID = secobj.getString("iUserID");
					careTakerBean1.strName = secobj.getString("vUserName");
					careTakerBean1.strMail=secobj.getString("vEmail");
					careTakerBean1.strPhone=secobj.getString("vEmail");
					careTakerBean1.strDateTime=secobj.getString("dtCreated");
					careTakerBean1.strPhone= secobj.getString("vPhone");
					careTakerBean1.strCareGiverType = "Secondary";
					careTakerBeanList.add(careTakerBean1);
				}
				
			}
		}catch (JSONException e){
			
			e.printStackTrace();
		}
		  
		return careTakerBeanList;
	}
}
