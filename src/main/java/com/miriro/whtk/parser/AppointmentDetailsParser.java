/*
 * Parses the reply for a single appointment into an AppointmentDetailBean. When SUCCESS is 0 only
 * MESSAGE is read. Otherwise every field comes from the DATA object and each child_info entry
 * becomes a ChildDetailBean. Any exception is printed and the bean is returned partly filled, so
 * callers must not assume the fields after a missing key were set.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.ChildDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentDetailsParser {

	public AppointmentDetailBean getAppointmentDetail(String responseStr) {

		ArrayList<ChildDetailBean> childDetailBeanList;
		AppointmentDetailBean appointmentDetailBean=new AppointmentDetailBean();
        
        try {
			
			JSONObject childobj = new JSONObject(responseStr);


			appointmentDetailBean.success = childobj.getInt("SUCCESS");
			
			// Any non-zero SUCCESS is treated as success.
			if (appointmentDetailBean.success==0) {
				appointmentDetailBean.message = childobj.getString("MESSAGE");
				
			} else {
				
				
					childDetailBeanList = new ArrayList<ChildDetailBean>();

					JSONObject dataJson= childobj.getJSONObject("DATA");
					// Unlike the list parser, this reads the hand-off fields isHandedOff,
					// iHandedOffID and handOffType, and does not read is_repeated, only_date or
					// the eType fields.
					appointmentDetailBean.is_main = dataJson.getString("is_main");
					appointmentDetailBean.iAppointmentID = dataJson.getString("iAppointmentID");
					appointmentDetailBean.iUserID = dataJson.getString("iUserID");
					appointmentDetailBean.iUserID_2 = dataJson.getString("iUserID_2");
					appointmentDetailBean.creator = dataJson.getString("creator");
					appointmentDetailBean.vTitle = dataJson.getString("vTitle");
					appointmentDetailBean.vLocation = dataJson.getString("vLocation");
					appointmentDetailBean.tNotes = dataJson.getString("tNotes");
					appointmentDetailBean.vAlertBefore = dataJson.getString("vAlertBefore");
					appointmentDetailBean.vAlertRepeat = dataJson.getString("vAlertRepeat");
					appointmentDetailBean.dtStart = dataJson.getString("dtStart");
					appointmentDetailBean.dtEnd = dataJson.getString("dtEnd");
					appointmentDetailBean.repeat_end = dataJson.getString("repeat_end");
					appointmentDetailBean.isHandedOff = dataJson.getString("isHandedOff");
					appointmentDetailBean.iHandedOffID = dataJson.getString("iHandedOffID");
					appointmentDetailBean.handOffType = dataJson.getString("handOffType");
					appointmentDetailBean.vChildID = dataJson.getString("vChildID");
					appointmentDetailBean.vUserName = dataJson.getString("vUserName");
					appointmentDetailBean.vUserName_2 = dataJson.getString("vUserName_2");
				    // Normalises success to 1, so a SUCCESS of 2 comes back as 1. This is only
				    // reached when every preceding getString found its key.
				    appointmentDetailBean.success=1;
					JSONArray childArr= dataJson.getJSONArray("child_info");
					for (int k = 0; k < childArr.length(); k++) {
						
						ChildDetailBean childDetailBean = new ChildDetailBean();
						JSONObject childinnerobj = childArr.getJSONObject(k);
						childDetailBean.strChildID = childinnerobj.getString("iChildID");
						childDetailBean.strName = childinnerobj.getString("vChildName");
						childDetailBean.strColor = childinnerobj.getString("vColor");
						childDetailBean.StrImagePath = childinnerobj.getString("vImage");
						childDetailBeanList.add(childDetailBean);
					
				}
					// The child list is attached only after every child entry has parsed; if one
					// lacks a key, the bean has no child list at all.
					appointmentDetailBean.childDetailBeanList=childDetailBeanList;
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		} 
        return appointmentDetailBean;

	}

}
