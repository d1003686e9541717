package com.miriro.whtk.parser;

import com.miriro.whtk.beans.DefaultKeyBean;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyParser {

	/**
	 * Method to parse Default Key Response
	 * 
	 * @param response
	 *            - DefaultKey Response from the server
	 * @return - Bean Class object
	 */

	public DefaultKeyBean parseDefaultKeyResponse(String response) {

		DefaultKeyBean bean = new DefaultKeyBean();

		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET ERROR, THEN RESPONSE CODE
			bean.error = getError(jsonObject);
			if (bean.error != null && bean.error.length() > 0) {
				bean.status = jsonObject.getBoolean("status");
			} else {
				int successInt = jsonObject.getInt("status");

				if (successInt == 1) {

					bean.status = true;
				}
				bean.key = jsonObject.getString("key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;

	}
	
	private String getError(JSONObject jsonObject) {
		String retVal = null;
		try {
			retVal = jsonObject.getString("error");
		} catch (Exception e) {
		}
		return retVal;
	}
}
