/*
 * Turns the add-child JSON reply into a SignUpBean. SUCCESS is always read, and MESSAGE is read
 * only when SUCCESS is 0. If the JSON is malformed or a key is missing, the stack trace is printed
 * and the bean is returned with whatever fields were set before the error.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.SignUpBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChildParser {
	/**
	 * Parses the addChild HTTP response.
	 */
	public SignUpBean parseChildResponse(String responseStr) {

		SignUpBean mSignUpBean = new SignUpBean();
		try {
			JSONObject objectWhole = new JSONObject(responseStr);
			mSignUpBean.success = objectWhole.getInt("SUCCESS");
			if (0 == mSignUpBean.success) {
				mSignUpBean.message = objectWhole.getString("MESSAGE");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSignUpBean;

	}
}
