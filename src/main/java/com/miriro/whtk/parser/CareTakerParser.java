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
			// On failure the list holds one bean with success 0 and MESSAGE, so callers check the
			// first entry.
			if (0 == mCareGiverBean.success) {

				mCareGiverBean.message = objectWhole.getString("MESSAGE");
				mCareGiverBeanArrayList.add(0, mCareGiverBean);

			} else {
				JSONObject objData = objectWhole.getJSONObject("DATA");

				// Both "primary" and "secondary" arrays are required. If "secondary" is missing,
				// the exception is thrown after the primaries are added, so the returned list
				// holds only primaries.
				JSONArray primaryArray = objData.getJSONArray("primary");
				for (int i = 0; i < primaryArray.length(); i++) {
					CareGiverBean mCareGiverBean1 = new CareGiverBean();
					JSONObject primaryObjects = primaryArray.getJSONObject(i);
					mCareGiverBean1.iUserID = primaryObjects
							.getString("iUserID");
					mCareGiverBean1.vUserName = primaryObjects
							.getString("vUserName");
					mCareGiverBean1.vLastName = primaryObjects
							.getString("vLastName");
					mCareGiverBean1.vEmail = primaryObjects
							.getString("vEmail");
					mCareGiverBean1.vPhone = primaryObjects
							.getString("vPhone");
					mCareGiverBean1.dtCreated = primaryObjects
							.getString("dtCreated");
					mCareGiverBean1.vCareTakerType = "primary";
					mCareGiverBean1.success = 1;
					mCareGiverBean1.state=false;

					// The signed-in user's primary entry goes to index 0, and the other primaries
					// keep server order after it. If two entries match, the later one ends up
					// first.
					if (mCareGiverBean1.iUserID.equalsIgnoreCase(mPreference
							.getStringValue(context.getResources().getString(
									R.string.pref_userId)))) {

						mCareGiverBeanArrayList.add(0, mCareGiverBean1);
					} else {

						mCareGiverBeanArrayList.add(mCareGiverBean1);
					}
				}

				JSONArray secondaryArray = objData.getJSONArray("secondary");
				for (int i = 0; i < secondaryArray.length(); i++) {
					CareGiverBean mCareGiverBean2 = new CareGiverBean();
					JSONObject secondaryObjects = secondaryArray
							.getJSONObject(i);
					mCareGiverBean2.iUserID = secondaryObjects
							.getString("iUserID");
					mCareGiverBean2.vUserName = secondaryObjects
							.getString("vUserName");
					mCareGiverBean2.vLastName = secondaryObjects
							.getString("vLastName");
					mCareGiverBean2.vEmail = secondaryObjects
							.getString("vEmail");
					mCareGiverBean2.vPhone = secondaryObjects
							.getString("vPhone");
					mCareGiverBean2.dtCreated = secondaryObjects
							.getString("dtCreated");
					mCareGiverBean2.vCareTakerType = "secondary";
					mCareGiverBean2.success = 1;
					mCareGiverBean2.state=false;
					// Secondaries always follow all primaries.
					mCareGiverBeanArrayList.add(mCareGiverBean2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mCareGiverBeanArrayList;

	}

}
