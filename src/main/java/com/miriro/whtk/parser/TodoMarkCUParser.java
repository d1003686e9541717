package com.miriro.whtk.parser;

import com.miriro.whtk.beans.TodoDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoMarkCUParser {

	public TodoMarkCUParser(){}
	
	/**
	 * DATA and tsModified are optional; if the text is not JSON or SUCCESS is missing, the bean
	 * comes back with its default values.
	 */
	public TodoDetailBean parseSignUpResponse(String response){
		TodoDetailBean bean = new TodoDetailBean();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			bean.success=jsonObject.getInt("SUCCESS");
			if(jsonObject.has("DATA"))
				bean.message = jsonObject.getString("DATA");
			if(jsonObject.has("tsModified"))
			bean.tsModified = jsonObject.getString("tsModified");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
}
