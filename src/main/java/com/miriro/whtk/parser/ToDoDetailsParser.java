package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToDoDetailsParser {

	public TodoDetailBean getAppointmentDetail(String response)

	{

		TodoDetailBean todoDetailBean = new TodoDetailBean();

		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET RESPONSE CODE
			todoDetailBean.success = jsonObject.getInt("SUCCESS");

			if (todoDetailBean.success == 0) {

				todoDetailBean.message = jsonObject.getString("MESSAGE");

			} else {

				ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
				JSONObject dataJson = jsonObject.getJSONObject("DATA");

				todoDetailBean.is_main = dataJson.getString("is_main");
				todoDetailBean.iTodoID = dataJson.getString("iTodoID");
				todoDetailBean.iUserID = dataJson.getString("iUserID");
				todoDetailBean.creator = dataJson.getString("creator");
				todoDetailBean.vTitle = dataJson.getString("vTitle");
				todoDetailBean.vAlertBefore = dataJson.getString("vAlertBefore");
				todoDetailBean.vAlertRepeat= dataJson.getString("vAlertRepeat");
				todoDetailBean.dtTask= dataJson.getString("dtTask");
				todoDetailBean.tNotes= dataJson.getString("tNotes");
				todoDetailBean.vChildID= dataJson.getString("vChildID");
				todoDetailBean.vUserName= dataJson.getString("vUserName");
				todoDetailBean.repeat_end= dataJson.getString("repeat_end");
				todoDetailBean.eType= dataJson.getString("eType");
				todoDetailBean.child_info= dataJson.getString("child_info");

				// If a read above fails, success keeps the value read from SUCCESS instead of
				// being set here.
				todoDetailBean.success = 1;
				
				
				// child_info is read twice: as a string above and as an array here for the parsed
				// entries.
				JSONArray childArr = dataJson.getJSONArray("child_info");

				for (int k = 0; k < childArr.length(); k++) {

					ChildDetailBean childDetailBean = new ChildDetailBean();
					JSONObject childinnerobj = childArr.getJSONObject(k);

					childDetailBean.strChildID = childinnerobj.getString("iChildID");
					childDetailBean.strName = childinnerobj.getString("vChildName");
					childDetailBean.strColor = childinnerobj.getString("vColor");
					childDetailBean.StrImagePath = childinnerobj.getString("vImage");
					childDetailBeanList.add(childDetailBean);

				}
				// The list is assigned only after every child parses, so a failure inside the loop
				// leaves childDetailBeanList at the bean's default.
				todoDetailBean.childDetailBeanList = childDetailBeanList;
				
			}

		}

		catch (Exception e) {

			System.out.print(e);

		}

		return todoDetailBean;

	}

}
