/*
 * Parses the caretaker reply into one flat list, with the "primary" entries first and the
 * "secondary" entries after them. Each entry is tagged with its vCareTakerType, has success set to
 * 1 and state set to false. The primary entry whose iUserID matches the stored user ID (ignoring
 * case) is put at index 0. On failure the list holds a single bean carrying MESSAGE. On a JSON
 * error the list is returned with the entries added so far.
 */
package com.miriro.whtk.parser;

import android.content.Context;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.CareGiverBean;
import com.miriro.whtk.util.Preference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareTakerParser {

	/**
	 * Parses the CareTaker HTTP response; the current user's primary entry
	 * is placed first.
	 */
	public ArrayList<CareGiverBean> parseCareTakerResponse(String responseStr,
			Context context) {

		ArrayList<CareGiverBean> mCareGiverBeanArrayList = new ArrayList<CareGiverBean>();
		CareGiverBean mCareGiverBean = new CareGiverBean();
		Preference mPreference = new Preference(context);

		try {
			JSONObject objectWhole = new JSONObject(responseStr);

			mCareGiverBean.success = objectWhole.getInt("SUCCESS");
			// Callers can tell failure from success by the success field of element 0, because on
			// failure the list holds only the message bean.
			if (0 == mCareGiverBean.success) {

				mCareGiverBean.message = objectWhole.getString("MESSAGE");
				mCareGiverBeanArrayList.add(0, mCareGiverBean);

			} else {
				JSONObject objData = objectWhole.getJSONObject("DATA");

				// Both "primary" and "secondary" arrays are required. If "secondary" is missing,
				// the exception comes after the primaries were added, so the list returned holds
				// only the primaries.
				JSONArray primaryArray = objData.getJSONArray("primary");
				for (int i = 0; i < primaryArray.length(); i++) {
					CareGiverBean primaryBean = new CareGiverBean();
					JSONObject primaryObjects = primaryArray.getJSONObject(i);
					primaryBean.iUserID = primaryObjects
							.getString("iUserID");
					primaryBean.vUserName = primaryObjects
							.getString("vUserName");
					primaryBean.vLastName = primaryObjects
							.getString("vLastName");
					primaryBean.vEmail = primaryObjects
							.getString("vEmail");
					primaryBean.vPhone = primaryObjects
							.getString("vPhone");
					primaryBean.dtCreated = primaryObjects
							.getString("dtCreated");
					primaryBean.vCareTakerType = "primary";
					primaryBean.success = 1;
					primaryBean.state=false;

					// A matching entry is inserted at the front. With primaries [B, A], where A is
					// the current user, the result is [A, B]. If several primaries match, the last
					// one found ends up first.
					if (primaryBean.iUserID.equalsIgnoreCase(mPreference
							.getStringValue(context.getResources().getString(
									R.string.pref_userId)))) {

						mCareGiverBeanArrayList.add(0, primaryBean);
					} else {

						mCareGiverBeanArrayList.add(primaryBean);
					}
				}

				JSONArray secondaryArray = objData.getJSONArray("secondary");
				for (int i = 0; i < secondaryArray.length(); i++) {
					CareGiverBean secondaryBean = new CareGiverBean();
					JSONObject secondaryObjects = secondaryArray
							.getJSONObject(i);
					secondaryBean.iUserID = secondaryObjects
							.getString("iUserID");
					secondaryBean.vUserName = secondaryObjects
							.getString("vUserName");
					secondaryBean.vLastName = secondaryObjects
							.getString("vLastName");
					secondaryBean.vEmail = secondaryObjects
							.getString("vEmail");
					secondaryBean.vPhone = secondaryObjects
							.getString("vPhone");
					secondaryBean.dtCreated = secondaryObjects
							.getString("dtCreated");
					secondaryBean.vCareTakerType = "secondary";
					secondaryBean.success = 1;
					secondaryBean.state=false;
					// Secondary entries are always appended, so they follow every primary entry
					// regardless of user ID.
					mCareGiverBeanArrayList.add(secondaryBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mCareGiverBeanArrayList;

	}

}
