/*
 * Parses the home screen response into a map from date key to the list items for that date,
 * keeping only dates for which WHTKUtility.checkGreaterThanCurrentDate returns true. It reads
 * SUCCESS, and on success the DATA object and an optional timestamp, then builds one item per
 * object in each kept date's array, with child entries when present. Errors are printed and
 * swallowed, so the returned map may be empty or hold only the items parsed before the failure.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageParser {

	/**
	 * Kept on the instance and assigned only when a successful response carries a timestamp, so a
	 * reused parser stamps items with the previous call's value when the key is missing.
	 */
	private String timestamp = "";
	/**
	 * Method to parse the Home Screen response
	 * 
	 * @param response
	 *            - Home Screen server response
	 * @return map of date to the list items for that date
	 */
	public HashMap<String, ArrayList> homeScreenListParser(String response) {

		// Returned unchanged when SUCCESS is 0 or parsing fails early; the error bean is added
		// only to a local list.
		HashMap<String, ArrayList> homeHashDetailList = new HashMap<String, ArrayList>();
		HomePageListBean homebean = new HomePageListBean();
		ArrayList<HomePageListBean> homebeanList = new ArrayList<HomePageListBean>();
		ArrayList<String> dateKeyList = new ArrayList<String>();
		ChildDetailBean childDetailBean = new ChildDetailBean();

		try {

			JSONObject jsonObject = new JSONObject(response);

			// GET RESPONSE CODE
			homebean.success = jsonObject.getInt("SUCCESS");

			if (homebean.success == 0) {

				// IF ERROR OCCURRED STORE ERROR MESSAGE IN BEAN
				homebean.message = jsonObject.getString("MESSAGE");
				homebeanList.add(homebean);

			} else {

				JSONObject dataJson = jsonObject.getJSONObject("DATA");
				// Read only after DATA is fetched, so a response whose DATA is not an object never
				// updates the timestamp.
				if (jsonObject.has("timestamp"))
					timestamp = jsonObject.getString("timestamp");

				// GET ALL DATA GOING TO PUT IN LIST
				@SuppressWarnings("rawtypes")
				Iterator keys = dataJson.keys();
				while (keys.hasNext()) {
					// loop to get the dynamic key
					String currentDynamicKey = (String) keys.next();
					// keep only dates that pass the current date check
					try {
						// A key is dropped when the check returns false or throws; the exception
						// is printed and the loop moves on to the next key.
						if (WHTKUtility.checkGreaterThanCurrentDate(currentDynamicKey))
							dateKeyList.add(currentDynamicKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// LOOP EACH DATE
				homeHashDetailList = new LinkedHashMap<String, ArrayList>();
				// Dates are visited in key iteration order and inserted into a LinkedHashMap,
				// which keeps that order for the caller.
				for (int i = 0; i < dateKeyList.size(); i++) {

					JSONArray jsonDateKeyList = dataJson.getJSONArray(dateKeyList.get(i));
					ArrayList<HomePageListBean> dateItemList = new ArrayList<HomePageListBean>();

					// LOOP EACH DATE DATA
					for (int count = 0; count < jsonDateKeyList.length(); count++) {

						ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
						HomePageListBean itemBean = new HomePageListBean();
						JSONObject datesingleObj = jsonDateKeyList.getJSONObject(count);

						// Each item also carries its date key in headerdate.
						itemBean.headerdate = dateKeyList.get(i);

						itemBean.type = datesingleObj.getString("type");
						itemBean.creator = datesingleObj.getString("creator");
						itemBean.iUserID = datesingleObj.getString("iUserID");
						itemBean.iUserID_2 = datesingleObj.getString("iUserID_2");
						itemBean.id = datesingleObj.getString("id");

						itemBean.vTitle = datesingleObj.getString("vTitle");
						itemBean.vLocation = datesingleObj.getString("vLocation");
						itemBean.is_main = datesingleObj.getString("is_main");
						itemBean.is_repeated = datesingleObj.getString("is_repeated");
						itemBean.vTitle = datesingleObj.getString("vTitle");
						
						itemBean.eRead = datesingleObj.getString("eRead");
						itemBean.vLocation = datesingleObj.getString("vLocation");
						itemBean.timing = datesingleObj.getString("timing");
						itemBean.is_repeated = datesingleObj.getString("is_repeated");
						itemBean.only_date = datesingleObj.getString("only_date");
						itemBean.vChildID = datesingleObj.getString("vChildID");
						
						itemBean.caregiver = datesingleObj.getString("caregiver");
						itemBean.ePersonCat = datesingleObj.getString("ePersonCat");
						

						// Set to 1 on each item because items are built only in the success
						// branch.
						itemBean.success = 1;
						itemBean.mTimeStamp = timestamp;

						// child_info is optional here; without it the item gets an empty child
						// list, not null.
						if (datesingleObj.has("child_info")) {
							JSONArray childArr = datesingleObj.getJSONArray("child_info");
							for (int k = 0; k < childArr.length(); k++) {

								ChildDetailBean childBean = new ChildDetailBean();
								JSONObject childinnerobj = childArr.getJSONObject(k);

								childBean.strChildID = childinnerobj.getString("iChildID");
								childBean.strName = childinnerobj.getString("vChildName");
								childBean.strColor = childinnerobj.getString("vColor");
								childBean.StrImagePath = childinnerobj.getString("vImage");
								childDetailBeanList.add(childBean);
							}
						}
						// Right after this the item joins its date's list and that list is put
						// into the map again, so a date whose array is empty has no entry.
						itemBean.childDetailBeanList = childDetailBeanList;

						// ADD ALL ARRAYLIST TO HOMEPAGE BEAN LIST ITEM
						dateItemList.add(itemBean);

						// STORE HOMEPAGE BEAN LIST ITEM WITH DATE TO HASHMAP
						homeHashDetailList.put(dateKeyList.get(i), dateItemList);

					}

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

		return homeHashDetailList;

	}
}
