/*
 * Parses the change-password reply: SUCCESS is always read, MESSAGE is read when SUCCESS is 0, and
 * DATA is read as a string otherwise. On a JSON error the trace is printed and the bean is
 * returned with the fields set so far.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChangePasswordDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepasswordParser {

	public ChangePasswordDetailBean parseForchangepassword(String responseStr)
	{
		
		ChangePasswordDetailBean mChangePasswordDetailBean=new ChangePasswordDetailBean();
		try {
			JSONObject objectWhole = new JSONObject(responseStr);
			mChangePasswordDetailBean.success = objectWhole.getInt("SUCCESS");
			// Any non-zero SUCCESS takes the DATA branch, and a reply without DATA then ends in
			// the catch with data unset.
			if (0 == mChangePasswordDetailBean.success) {
				mChangePasswordDetailBean.message = objectWhole.getString("MESSAGE");
			} else {
				mChangePasswordDetailBean.data=objectWhole.getString("DATA");
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		 
		return mChangePasswordDetailBean;

		
		}
}
