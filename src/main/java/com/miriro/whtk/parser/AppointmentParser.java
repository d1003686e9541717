/*
 * Parses the appointment list, which the server groups by date keys inside DATA. On failure the
 * result holds a single bean carrying MESSAGE. On success the keys are collected first; then each
 * key's array is turned into beans that carry their header date, the reply's timestamp and their
 * children. Only beans that pass WHTKUtility.checkGreaterThanCurrentDateForApptList are kept. The
 * kept beans are stored per date in a LinkedHashMap, which keeps the order the keys were read, and
 * the full key list is stored alongside it.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.AppointmentMainBean;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentParser {

	public AppointmentMainBean AppointmentSDetailResponse(String responseStr) {

		ArrayList<AppointmentDetailBean> apptnDetailList = new ArrayList<AppointmentDetailBean>();
		ArrayList<ChildDetailBean> childDetailBeanList = new ArrayList<ChildDetailBean>();
		AppointmentMainBean apptMainList = new AppointmentMainBean();
		AppointmentDetailBean apptbean = new AppointmentDetailBean();
		// Stays "" when the reply has no "timestamp", and every bean then gets "".
		String timeStamp="";

		try {

			JSONObject childobj = new JSONObject(responseStr);
			apptbean.success = childobj.getInt("SUCCESS");

			// On failure only appointmentDetailBeanList is set. On success that field is left
			// alone and the date map and key list are filled instead.
			if (apptbean.success == 0) {
				apptbean.message = childobj.getString("MESSAGE");
				apptnDetailList.add(apptbean);
				apptMainList.appointmentDetailBeanList = apptnDetailList;

			} else {

				JSONObject dataJson = childobj.getJSONObject("DATA");
				if(childobj.has("timestamp")){
				 timeStamp = childobj.getString("timestamp");
				}
				Iterator<?> keys = dataJson.keys();
				ArrayList<String> dateKeyList = new ArrayList<String>();
				String key;

				while (keys.hasNext()) {

					key = (String) keys.next();
					try {
						dateKeyList.add(key);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				LinkedHashMap<String, ArrayList> apptHashDetailList = new LinkedHashMap<String, ArrayList>();
				// Every key goes into datekeyList, even one whose appointments are all filtered
				// out. Such a key has no entry in the map, so callers must expect a key without a
				// list.
				for (int i = 0; i < dateKeyList.size(); i++) {

					JSONArray jsonDateKeyList = dataJson
							.getJSONArray(dateKeyList.get(i));
					// Each date gets its own list, and that list becomes the map value for the
					// date.
					apptnDetailList = new ArrayList<AppointmentDetailBean>();
					
					for (int count = 0; count < jsonDateKeyList.length(); count++) {
						
						childDetailBeanList = new ArrayList<ChildDetailBean>();
						apptbean = new AppointmentDetailBean();
						JSONObject datesingleObj = jsonDateKeyList
								.getJSONObject(count);
						apptbean.headerdate = dateKeyList.get(i);
						apptbean.is_main = datesingleObj.getString("is_main");
						apptbean.iAppointmentID = datesingleObj
								.getString("iAppointmentID");
						apptbean.iUserID = datesingleObj.getString("iUserID");
						apptbean.iUserID_2 = datesingleObj
								.getString("iUserID_2");
						apptbean.creator = datesingleObj.getString("creator");
						apptbean.vTitle = datesingleObj.getString("vTitle");
						apptbean.vLocation = datesingleObj
								.getString("vLocation");
						apptbean.tNotes = datesingleObj.getString("tNotes");
						apptbean.vAlertBefore = datesingleObj
								.getString("vAlertBefore");
						apptbean.vAlertRepeat = datesingleObj
								.getString("vAlertRepeat");
						apptbean.dtStart = datesingleObj.getString("dtStart");
						apptbean.dtEnd = datesingleObj.getString("dtEnd");
						apptbean.repeat_end = datesingleObj
								.getString("repeat_end");
						apptbean.is_repeated = datesingleObj
								.getString("is_repeated");
						apptbean.is_handoff = datesingleObj.getString("is_handoff");
						apptbean.only_date = datesingleObj.getString("only_date");
						apptbean.vChildID = datesingleObj
								.getString("vChildID");
						apptbean.vUserName = datesingleObj
								.getString("vUserName");
						apptbean.vUserName_2 = datesingleObj
								.getString("vUserName_2");
						apptbean.eType = datesingleObj.getString("eType");
						apptbean.eType_2 = datesingleObj.getString("eType_2");
						apptbean.success = 1;
						apptbean.mTimeStamp=timeStamp;
						JSONArray childArr = datesingleObj
								.getJSONArray("child_info");
						for (int k = 0; k < childArr.length(); k++) {

							ChildDetailBean childDetailBean = new ChildDetailBean();
							JSONObject childinnerobj = childArr.getJSONObject(k);
							childDetailBean.strChildID = childinnerobj
									.getString("iChildID");
							childDetailBean.strName = childinnerobj
									.getString("vChildName");
							childDetailBean.strColor = childinnerobj
									.getString("vColor");
							childDetailBean.StrImagePath = childinnerobj
									.getString("vImage");
							childDetailBeanList.add(childDetailBean);

						}
						apptbean.childDetailBeanList = childDetailBeanList;
						
						// The same list is put again for each kept bean, which only overwrites the
						// entry with itself. For example, a date with three appointments where
						// only the second passes maps to a list of one; if none pass, the date
						// gets no entry.
						if (WHTKUtility.checkGreaterThanCurrentDateForApptList(apptbean.dtStart,apptbean.dtEnd)) {
							apptnDetailList.add(apptbean);
							apptHashDetailList.put(dateKeyList.get(i),
									apptnDetailList);
						}
					}
					// Assigned on every pass through the date keys. If a JSONException occurs
					// while reading a later date, the bean still holds the map with the entries
					// parsed up to that point.
					apptMainList.apptnDateAppListHashMap = apptHashDetailList;
					apptMainList.datekeyList = dateKeyList;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return apptMainList;

	}

}
