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

	private String timestamp = "";
	/**
	 * Method to parse the Home Screen response
	 * 
	 * @param response
	 *            - Home Screen server response
	 * @return map of date to the list items for that date
	 */
	public HashMap<String, ArrayList> homeScreenListParser(String response) {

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
						if (WHTKUtility.checkGreaterThanCurrentDate(currentDynamicKey))
							dateKeyList.add(currentDynamicKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// LOOP EACH DATE
				homeHashDetailList = new LinkedHashMap<String, ArrayList>();
				for (int i = 0; i < dateKeyList.size(); i++) {

					JSONArray jsonDateKeyList = dataJson.getJSONArray(dateKeyList.get(i));
					ArrayList<HomePageListBean> homebeanList1 = new ArrayList<HomePageListBean>();

					// LOOP EACH DATE DATA
					for (int count = 0; count < jsonDateKeyList.length(); count++) {

						ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
						HomePageListBean homebean1 = new HomePageListBean();
						JSONObject datesingleObj = jsonDateKeyList.getJSONObject(count);

						homebean1.headerdate = dateKeyList.get(i);

						homebean1.type = datesingleObj.getString("type");
						homebean1.creator = datesingleObj.getString("creator");
						homebean1.iUserID = datesingleObj.getString("iUserID");
						homebean1.iUserID_2 = datesingleObj.getString("iUserID_2");
						homebean1.id = datesingleObj.getString("id");

						homebean1.vTitle = datesingleObj.getString("vTitle");
						homebean1.vLocation = datesingleObj.getString("vLocation");
						homebean1.is_main = datesingleObj.getString("is_main");
						homebean1.is_repeated = datesingleObj.getString("is_repeated");
						homebean1.vTitle = datesingleObj.getString("vTitle");
						
						homebean1.eRead = datesingleObj.getString("eRead");
						homebean1.vLocation = datesingleObj.getString("vLocation");
						homebean1.timing = datesingleObj.getString("timing");
						homebean1.is_repeated = datesingleObj.getString("is_repeated");
						homebean1.only_date = datesingleObj.getString("only_date");
						homebean1.vChildID = datesingleObj.getString("vChildID");
						
						homebean1.caregiver = datesingleObj.getString("caregiver");
						homebean1.ePersonCat = datesingleObj.getString("ePersonCat");
						

						homebean1.success = 1;
						homebean1.mTimeStamp = timestamp;

						if (datesingleObj.has("child_info")) {
							JSONArray childArr = datesingleObj.getJSONArray("child_info");
							for (int k = 0; k < childArr.length(); k++) {

								ChildDetailBean childDetailBean1 = new ChildDetailBean();
								JSONObject childinnerobj = childArr.getJSONObject(k);

								childDetailBean1.strChildID = childinnerobj.getString("iChildID");
								childDetailBean1.strName = childinnerobj.getString("vChildName");
								childDetailBean1.strColor = childinnerobj.getString("vColor");
								childDetailBean1.StrImagePath = childinnerobj.getString("vImage");
								childDetailBeanList.add(childDetailBean1);
							}
						}
						homebean1.childDetailBeanList = childDetailBeanList;

						// ADD ALL ARRAYLIST TO HOMEPAGE BEAN LIST ITEM
						homebeanList1.add(homebean1);

						// STORE HOMEPAGE BEAN LIST ITEM WITH DATE TO HASHMAP
						homeHashDetailList.put(dateKeyList.get(i), homebeanList1);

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
