package com.miriro.whtk.parser;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.LocalNotificationBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationParser {

	/**
	 * Created anew only when SUCCESS is nonzero; otherwise the method returns whatever the field
	 * already held, null on a fresh parser or the list from an earlier successful call on a reused
	 * one.
	 */
	ArrayList<LocalNotificationBean> localNotifBeanList;
	LocalNotificationBean localNotificationBean;
	public ArrayList<LocalNotificationBean> getAppointmentDetail(String response)

	{

		// These two beans live across all entries: each is replaced only when an entry of its own
		// type is read, and both are attached to every entry below.
		AppointmentDetailBean appointmentDetailBean = new AppointmentDetailBean();
		TodoDetailBean todoDetailBean = new TodoDetailBean();

		try {

			JSONObject jsonObject = new JSONObject(response);

		

			// GET RESPONSE CODE
			appointmentDetailBean.success = jsonObject.getInt("SUCCESS");

			// On failure the message is stored on the local appointment bean only; nothing about
			// it reaches the returned list.
			if (appointmentDetailBean.success == 0) {

				appointmentDetailBean.message = jsonObject.getString("MESSAGE");

			} else {
				
				localNotifBeanList =new ArrayList<LocalNotificationBean>();
				JSONArray dataArray = jsonObject.getJSONArray("DATA");
				
				for (int i = 0; i < dataArray.length(); i++) {
				
					JSONObject dataJson = dataArray.getJSONObject(i);
				
				LocalNotificationBean localNotifbean = new LocalNotificationBean();
				localNotifbean.type=dataJson.getString("type");
				// dtStart and dtEnd are required on every entry, whatever its type.
				localNotifbean.dtStart=dataJson.getString("dtStart");
				localNotifbean.dtEnd=dataJson.getString("dtEnd");

				// Type matching ignores case; an entry of any other type reads no details and
				// simply takes the current pair of detail beans.
				if(localNotifbean.type.equalsIgnoreCase("appointment")){
					
					JSONObject detailJson = dataJson.getJSONObject("details");
					
					appointmentDetailBean = new AppointmentDetailBean();
				appointmentDetailBean.is_main = detailJson.getString("is_main");
				appointmentDetailBean.iAppointmentID = detailJson.getString("iAppointmentID");
				appointmentDetailBean.iUserID = detailJson.getString("iUserID");
				appointmentDetailBean.iUserID_2 = detailJson.getString("iUserID_2");
				appointmentDetailBean.creator = detailJson.getString("creator");
				appointmentDetailBean.vTitle = detailJson.getString("vTitle");
				appointmentDetailBean.vLocation = detailJson.getString("vLocation");
				appointmentDetailBean.tNotes = detailJson.getString("tNotes");
				appointmentDetailBean.vAlertBefore = detailJson.getString("vAlertBefore");
				appointmentDetailBean.vAlertRepeat = detailJson.getString("vAlertRepeat");
				appointmentDetailBean.dtStart = detailJson.getString("dtStart");
				appointmentDetailBean.dtEnd = detailJson.getString("dtEnd");
				appointmentDetailBean.repeat_end = detailJson.getString("repeat_end");
				appointmentDetailBean.isHandedOff = detailJson.getString("isHandedOff");
				appointmentDetailBean.iHandedOffID = detailJson.getString("iHandedOffID");
				appointmentDetailBean.handOffType = detailJson.getString("handOffType");
				appointmentDetailBean.vChildID = detailJson.getString("vChildID");
				appointmentDetailBean.vUserName = detailJson.getString("vUserName");
				appointmentDetailBean.vUserName_2 = detailJson.getString("vUserName_2");
				appointmentDetailBean.success = 1;
				
				
				ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
				JSONArray childArr = detailJson.getJSONArray("child_info");
				// child_info is kept both as its raw JSON text and as parsed ChildDetailBean
				// objects.
				appointmentDetailBean.child_info = childArr.toString();
				for (int k = 0; k < childArr.length(); k++) {

					ChildDetailBean childDetailBean = new ChildDetailBean();
					JSONObject childinnerobj = childArr.getJSONObject(k);

					childDetailBean.strChildID = childinnerobj.getString("iChildID");
					childDetailBean.strName = childinnerobj.getString("vChildName");
					childDetailBean.strColor = childinnerobj.getString("vColor");
					childDetailBean.StrImagePath = childinnerobj.getString("vImage");
					childDetailBeanList.add(childDetailBean);

				}
				appointmentDetailBean.childDetailBeanList = childDetailBeanList;
				
			
		}
		else if(localNotifbean.type.equalsIgnoreCase("todo")){
			
			JSONObject detailJson = dataJson.getJSONObject("details");

			todoDetailBean = new TodoDetailBean();
			todoDetailBean.is_main = detailJson.getString("is_main");
			todoDetailBean.iTodoID = detailJson.getString("iTodoID");
			todoDetailBean.iUserID = detailJson.getString("iUserID");
			todoDetailBean.creator = detailJson.getString("creator");
			todoDetailBean.vTitle = detailJson.getString("vTitle");
			todoDetailBean.vAlertBefore = detailJson.getString("vAlertBefore");
			todoDetailBean.vAlertRepeat= detailJson.getString("vAlertRepeat");
			todoDetailBean.dtTask= detailJson.getString("dtTask");
			todoDetailBean.repeat_end= detailJson.getString("repeat_end");
			todoDetailBean.tNotes= detailJson.getString("tNotes");
			todoDetailBean.isHandedOff= detailJson.getString("isHandedOff");
			todoDetailBean.iHandedOffID= detailJson.getString("iHandedOffID");
			todoDetailBean.handOffType= detailJson.getString("handOffType");
			todoDetailBean.vUserName= detailJson.getString("vUserName");
			todoDetailBean.eType= detailJson.getString("eType");
			todoDetailBean.vChildID = detailJson.getString("vChildID");
			// is_infinite is optional; when absent the new bean keeps its default value.
			if(detailJson.has("is_infinite")){
				
				todoDetailBean.is_infinite = detailJson.getString("is_infinite");		
			}
			todoDetailBean.success = 1;
		
			
			ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
			JSONArray childArr = detailJson.getJSONArray("child_info");
			todoDetailBean.child_info = childArr.toString();
			for (int k = 0; k < childArr.length(); k++) {

				ChildDetailBean childDetailBean = new ChildDetailBean();
				JSONObject childinnerobj = childArr.getJSONObject(k);

				childDetailBean.strChildID = childinnerobj.getString("iChildID");
				childDetailBean.strName = childinnerobj.getString("vChildName");
				childDetailBean.strColor = childinnerobj.getString("vColor");
				childDetailBean.StrImagePath = childinnerobj.getString("vImage");
				childDetailBeanList.add(childDetailBean);

			}
			todoDetailBean.childDetailBeanList = childDetailBeanList;
			
			
		}
				
				
				localNotifbean.todoDetailBean=todoDetailBean;
				localNotifbean.apptDetailBean=appointmentDetailBean;
				localNotifBeanList.add(localNotifbean);
				}

			}

		}
		catch (Exception e) {

			// Any failure is printed; entries added before it stay in the list that is returned.
			e.printStackTrace();

		}


		return localNotifBeanList;

	}
	
}
