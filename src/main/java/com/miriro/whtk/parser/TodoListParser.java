package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.TodoDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoListParser {

	ArrayList<TodoDetailBean> todoDetailBeanList = new ArrayList<TodoDetailBean>();
	/**
	 * Used as is only for the SUCCESS 0 reply; the DATA loop replaces it with a fresh bean for
	 * each entry.
	 */
	TodoDetailBean todoDetailBean = new TodoDetailBean();
	ChildDetailBean childDetailBean=new ChildDetailBean();
	ArrayList<ChildDetailBean> childDetailBeanList=new ArrayList<ChildDetailBean>();
	private String timestamp="";
	
	public ArrayList<TodoDetailBean> getTodoResponse(String response) {
		JSONArray dataARR;
		try {
			JSONObject jsonObject = new JSONObject(response);
			todoDetailBean.success=jsonObject.getInt("SUCCESS");
			if(todoDetailBean.success==0){
				todoDetailBean.message = jsonObject.getString("MESSAGE");
				todoDetailBeanList.add(todoDetailBean);
			}else{
				dataARR = jsonObject.getJSONArray("DATA");
				// timestamp is optional; when it is absent, every bean gets whatever value the
				// field already holds from construction or an earlier call.
				if(jsonObject.has("timestamp")){
					timestamp=jsonObject.getString("timestamp");
				}
				for (int i = 0; i < dataARR.length(); i++) {
					todoDetailBean = new TodoDetailBean();
					JSONObject dataobj = dataARR.getJSONObject(i);
					todoDetailBean.main_todo_id=dataobj.getString("main_todo_id");
					todoDetailBean.is_main=dataobj.getString("is_main");
					todoDetailBean.iTodoID = dataobj.getString("iTodoID");
					todoDetailBean.iUserID = dataobj.getString("iUserID");
					todoDetailBean.creator = dataobj.getString("creator");					
					todoDetailBean.vTitle = dataobj.getString("vTitle");					
					todoDetailBean.vAlertBefore = dataobj.getString("vAlertBefore");
					todoDetailBean.vAlertRepeat = dataobj.getString("vAlertRepeat");
					todoDetailBean.dtTask = dataobj.getString("dtTask");
					todoDetailBean.tsModified = dataobj.getString("tsModified");
					todoDetailBean.tNotes = dataobj.getString("tNotes");
					todoDetailBean.vChildID = dataobj.getString("vChildID");
					todoDetailBean.vUserName = dataobj.getString("vUserName");
					todoDetailBean.repeat_end = dataobj.getString("repeat_end");
					todoDetailBean.eType = dataobj.getString("eType");
					todoDetailBean.eRead = dataobj.getString("eRead");
					todoDetailBean.child_info = dataobj.getString("child_info");
					todoDetailBean.success=1;
					todoDetailBean.mTimeStamp=timestamp;
					// The same child_info key read as text above is read here as an array, and
					// every child object must carry all four keys or parsing stops.
					JSONArray childArr = dataobj.getJSONArray("child_info");
					childDetailBeanList=new ArrayList<ChildDetailBean>();
					for (int k = 0; k < childArr.length(); k++) {
						childDetailBean=new ChildDetailBean();
						JSONObject childinnerobj = childArr.getJSONObject(k);
						childDetailBean.strChildID = childinnerobj.getString("iChildID");					
						childDetailBean.strName = childinnerobj.getString("vChildName");
						childDetailBean.strColor = childinnerobj.getString("vColor");
						childDetailBean.StrImagePath = childinnerobj.getString("vImage");
						childDetailBeanList.add(childDetailBean);
					}
					todoDetailBean.childDetailBeanList=childDetailBeanList;
					todoDetailBeanList.add(todoDetailBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return todoDetailBeanList;
	}
	
}
