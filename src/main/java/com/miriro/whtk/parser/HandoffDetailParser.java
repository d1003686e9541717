/*
 * Parses one handoff's detail into a HandOffDeatailBean. When SUCCESS is 0, only the status and
 * message are set. Otherwise the DATA object's fields are copied onto a fresh bean when present,
 * success is set to 1, and the child_info array becomes the bean's child list.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandoffDetailParser {


	public  HandOffDeatailBean getHandoffList(String response) {
		
		
		HandOffDeatailBean handOffDeatailBean = new HandOffDeatailBean();	
		
		ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<>();
		
		ChildDetailBean childDetailBean = new ChildDetailBean();
		try {
			JSONObject jsonObject = new JSONObject(response);
			handOffDeatailBean.success =  jsonObject.getInt("SUCCESS");
			if(handOffDeatailBean.success == 0){
				
				handOffDeatailBean.message = jsonObject.getString("MESSAGE");
			}else{
				
				// The fresh bean drops the success value read above until it is set again below,
				// so a failure while reading DATA returns a bean without it.
				handOffDeatailBean = new HandOffDeatailBean();
				
				JSONObject datesingleObj = jsonObject.getJSONObject("DATA");
			
				childDetailBeanList = new ArrayList<>();
				if(datesingleObj.has("handoff_id")){
					handOffDeatailBean.handoff_id = datesingleObj.getString("handoff_id");
					
				}else{
					// handoff_id, ePersonCat and dtDue fall back to an empty string when absent,
					// while the other optional fields keep the bean's default.
					handOffDeatailBean.handoff_id = "";
				}
				if(datesingleObj.has("type")){
					handOffDeatailBean.type = datesingleObj.getString("type");
				}
				if(datesingleObj.has("vAlertBefore")){
					handOffDeatailBean.vAlertBefore = datesingleObj.getString("vAlertBefore");
				}
				if(datesingleObj.has("tReason")){
					handOffDeatailBean.tReason=datesingleObj.getString("tReason");
				}
				if(datesingleObj.has("ePersonCat")){
					handOffDeatailBean.ePersonCat = datesingleObj.getString("ePersonCat");
				}else{
					handOffDeatailBean.ePersonCat = "";
				}
				if(datesingleObj.has("dtDue")){
					handOffDeatailBean.dtDue=datesingleObj.getString("dtDue");
					
				}else{
					handOffDeatailBean.dtDue="";
				}
				if(datesingleObj.has("dtCreated")){
					handOffDeatailBean.dtCreated=datesingleObj.getString("dtCreated");
				}
				if(datesingleObj.has("detail_view")){
					handOffDeatailBean.detail_view = datesingleObj.getString("detail_view");
				}
				
				if(datesingleObj.has("dtRespond")){
					handOffDeatailBean.dtRespond = datesingleObj.getString("dtRespond");
				}
				// Covers both an absent key and any earlier null, so dtRespond is never null after
				// this point.
				if(handOffDeatailBean.dtRespond ==null){
					handOffDeatailBean.dtRespond ="";
				}
				if(datesingleObj.has("iUserID")){
					handOffDeatailBean.iUserID = datesingleObj.getString("iUserID");
				}
				
				
				if(datesingleObj.has("vUserName")){
					handOffDeatailBean.vUserName =datesingleObj.getString("vUserName");
					
				}
				if(datesingleObj.has("status")){
					handOffDeatailBean.status =datesingleObj.getString("status");
				}
				if(datesingleObj.has("timing")){
					handOffDeatailBean.timing =datesingleObj.getString("timing");
				}
				if(datesingleObj.has("vChildID")){
					handOffDeatailBean.vChildID =datesingleObj.getString("vChildID");
				}
				if(datesingleObj.has("vTitle")){
					handOffDeatailBean.vTitle = datesingleObj.getString("vTitle");
				}
				
				if(datesingleObj.has("vLocation")){
					handOffDeatailBean.vLocation = datesingleObj.getString("vLocation");
				}
				if(datesingleObj.has("dtEnd")){
					handOffDeatailBean.dtEnd = datesingleObj.getString("dtEnd");
				}
				
				// Set to 1 whatever non-zero status came in, so SUCCESS 2 still reads 1 here.
				handOffDeatailBean.success = 1;
				
				
				// child_info is required. If it is missing, getJSONArray throws and the catch
				// returns the bean with its fields and success 1 but with no child list assigned,
				// since that assignment comes after the loop.
				JSONArray childArr = datesingleObj.getJSONArray("child_info");
				for (int k = 0; k < childArr.length(); k++) {
					
					// A new bean is made for each child; reusing one would make every list entry
					// the same object.
					childDetailBean = new ChildDetailBean();
					JSONObject childinnerobj = childArr.getJSONObject(k);
					childDetailBean.strChildID = childinnerobj.getString("iChildID");
					childDetailBean.strName = childinnerobj.getString("vChildName");
					childDetailBean.strColor = childinnerobj.getString("vColor");
					childDetailBean.StrImagePath = childinnerobj.getString("vImage");
					childDetailBeanList.add(childDetailBean);
				}
				
				handOffDeatailBean.childDetailList = childDetailBeanList;
				
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
		return handOffDeatailBean;
	}

}
