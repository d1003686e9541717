package com.miriro.whtk.parser;

import com.miriro.whtk.beans.SignUpBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpParser {

	/**
	 * Method to parse Sign Up Response
	 * 
	 * @param response
	 *            - Sign Up server response
	 * @return bean class
	 */
	public SignUpBean parseSignUpResponse(String response) {

		SignUpBean bean = new SignUpBean();

		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET RESPONSE CODE
			bean.success = jsonObject.getInt("SUCCESS");

			if (bean.success == 0) {

				// IF ERROR OCCURRED STORE ERROR MESSAGE IN BEAN
				bean.message = jsonObject.getString("MESSAGE");

			} else {

				JSONObject dataJson = jsonObject.getJSONObject("DATA");

				bean.iUserID = dataJson.getString("iUserID");
				bean.vEmail = dataJson.getString("vEmail");
				bean.vUserName = dataJson.getString("vUserName");
				if(dataJson.has("vLastName"))
					bean.vLastName = dataJson.getString("vLastName");
				bean.vPhone = dataJson.getString("vPhone");
				bean.accesstoken = dataJson.getString("accesstoken");
				bean.eType = dataJson.getString("eType");
				bean.eStatus = dataJson.getString("eStatus");

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return bean;

	}
}
