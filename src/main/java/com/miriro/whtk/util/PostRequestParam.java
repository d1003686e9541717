/*
 * Builds the pieces of the app's server requests: header tables keyed by X-API-KEY, accesstoken,
 * iUserID and timestamp, and ordered name/value pair lists for sign-up, login, children,
 * caregivers, appointments, to-dos and handoffs. No method keeps any state. Each one makes a new
 * Hashtable or ArrayList, fills it from its arguments and returns it, so callers may change the
 * result freely. A caller usually pairs one header method with one parameter method for a single
 * request. The key spellings are the names sent on the wire, so renaming a key changes the request
 * itself.
 */
package com.miriro.whtk.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostRequestParam {
	
	/**
	 * Sends only the API key. The empty-string concatenation turns the argument into text, so a
	 * null key becomes the four letters "null" instead of making Hashtable.put throw a
	 * NullPointerException.
	 */
	public Hashtable<String, String> getAPIKeyHeader(String defaultKey){
		Hashtable<String, String> headerTable = new Hashtable<String, String>();
		headerTable.put("X-API-KEY", ""+defaultKey);
		return headerTable;		
		
	}
	/**
	 * Eight pairs in a fixed order. The name argument goes out under vUserName, the contact under
	 * vPhone and the platform under ePlatform, and the list keeps that insertion order.
	 */
	public List<NameValuePair> getSignUpParam(String _StrName, String _StrLastName, String _StrPass, String _StrMail, String _StrContact, String PLATFORM, String _StrDeviceToken, String _StrTimeZone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vUserName", _StrName));
			params.add(new BasicNameValuePair("vLastName", _StrLastName));
			params.add(new BasicNameValuePair("vPassword", _StrPass));
			params.add(new BasicNameValuePair("vEmail", _StrMail));
			params.add(new BasicNameValuePair("vPhone", _StrContact));
			params.add(new BasicNameValuePair("ePlatform", PLATFORM));
			params.add(new BasicNameValuePair("vDeviceToken", _StrDeviceToken));
			params.add(new BasicNameValuePair("vZone",_StrTimeZone));

		return params;

	}
	/**
	 * Unlike getAPIKeyHeader, the key is put directly, so a null PublicKey makes Hashtable.put
	 * throw a NullPointerException rather than sending "null".
	 */
	public Hashtable<String, String> getSignUpHeader(String PublicKey) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("X-API-KEY", PublicKey);

		return table;

	}
	public Hashtable<String, String> getLoginHeader() {
		return null;

	}
	/**
	 * Uses the same vEmail, vPassword, ePlatform, vDeviceToken and vZone keys as getSignUpParam,
	 * without the name and phone fields.
	 */
	public List<NameValuePair> getLoginParam(String mail, String pass, String platform, String strDeviceToken, String timezone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vEmail",mail));
			params.add(new BasicNameValuePair("vPassword", pass));
			params.add(new BasicNameValuePair("ePlatform", platform));
			params.add(new BasicNameValuePair("vDeviceToken", strDeviceToken));
			params.add(new BasicNameValuePair("vZone",timezone));

		return params;

	}
	/**
	 * Standard three-entry authenticated header. Every value passes through string concatenation,
	 * so a null token or user ID is sent as the text "null" and an empty one as an empty value.
	 * ReadBadgeCountManager uses this header for its badge-count GET.
	 */
	public Hashtable<String, String> getFetchChildListHeader(String defaultKey, String accesstoken, String iUserID){
		Hashtable<String, String> headerTable = new Hashtable<String, String>();
		headerTable.put("X-API-KEY", ""+defaultKey);
		headerTable.put("accesstoken", ""+accesstoken);
		headerTable.put("iUserID", ""+iUserID);
		return headerTable;
		
	}
	
	/**
	 * Adds a timestamp entry to the three authenticated entries; getFetchAPPTListHeader builds
	 * exactly the same four keys.
	 */
	public Hashtable<String, String> getFetchHOMEListHeader(String defaultKey, String accesstoken, String iUserID, String timestamp){
		Hashtable<String, String> headerTable = new Hashtable<String, String>();
		headerTable.put("X-API-KEY", ""+defaultKey);
		headerTable.put("accesstoken", ""+accesstoken);
		headerTable.put("iUserID", ""+iUserID);
		headerTable.put("timestamp", ""+timestamp);
		return headerTable;
		
	}

	/**
	 * Same four keys as getFetchHOMEListHeader. For example, key "k", token "t", user "7" and
	 * timestamp "0" give X-API-KEY=k, accesstoken=t, iUserID=7, timestamp=0.
	 */
	public Hashtable<String, String> getFetchAPPTListHeader(String defaultKey, String accesstoken, String iUserID, String timestamp){
		Hashtable<String, String> headerTable = new Hashtable<String, String>();
		headerTable.put("X-API-KEY", ""+defaultKey);
		headerTable.put("accesstoken", ""+accesstoken);
		headerTable.put("iUserID", ""+iUserID);
		headerTable.put("timestamp", ""+timestamp);
		return headerTable;
		
	}
	
	
	/**
	 * profile_pic is passed through as a plain string value like the other fields; nothing here
	 * encodes or checks it.
	 */
	public List<NameValuePair> getAddChildParam(String vChildName, String profile_pic, String vColor,String iAvatarID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vChildName", vChildName));
			params.add(new BasicNameValuePair("profile_pic", profile_pic));
			params.add(new BasicNameValuePair("vColor", vColor));
			params.add(new BasicNameValuePair("iAvatarID", iAvatarID));

		return params;

	}
	/**
	 * Same pairs as getAddChildParam, with iChildID inserted after vColor to name the child being
	 * changed.
	 */
	public List<NameValuePair> getEditChildParam(String vChildName,String iChildID, String profile_pic, String vColor,String iAvatarID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vChildName", vChildName));
			params.add(new BasicNameValuePair("profile_pic", profile_pic));
			params.add(new BasicNameValuePair("vColor", vColor));
			params.add(new BasicNameValuePair("iChildID", iChildID));
			params.add(new BasicNameValuePair("iAvatarID", iAvatarID));

		return params;

	}
	
	/**
	 * One builder serves both add and edit. The four common fields always go in, then _StrWhat,
	 * compared ignoring case, picks the fifth. Example: "edit" adds iUserID from _StrCareTakerId
	 * and no vEmail; "Add" adds vEmail and no iUserID; any other text sends only the four common
	 * fields. A null _StrWhat throws a NullPointerException at equalsIgnoreCase.
	 */
	public List<NameValuePair> getAddEditCareTaker(String _StrName, String _StrLastName, String _StrContact, String _StrType, String _StrMail, String _StrWhat, String _StrCareTakerId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vUserName", _StrName));
			params.add(new BasicNameValuePair("vLastName", _StrLastName));
			params.add(new BasicNameValuePair("vPhone", _StrContact));
			params.add(new BasicNameValuePair("eType", _StrType));
			if (_StrWhat.equalsIgnoreCase("Add")) {
				params.add(new BasicNameValuePair("vEmail", _StrMail));
			}else if(_StrWhat.equalsIgnoreCase("Edit")){
				params.add(new BasicNameValuePair("iUserID", _StrCareTakerId));
			}

		return params;

	}
/**
 * The whole argument is sent as one all_user_ids value, so any separator or list format inside it
 * is up to the caller.
 */
public List<NameValuePair> getGroupChat(String _StrCareTakerId) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("all_user_ids", _StrCareTakerId));
		return params;

	}
	
	/**
	 * Sends the caregiver's ID under iUserID, the same key the Edit branch of getAddEditCareTaker
	 * uses.
	 */
	public List<NameValuePair> getDeleteCareTaker(String _StrCareTakerId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iUserID", _StrCareTakerId));

		return params;
	}
	
	
	/**
	 * A single pair keyed iChildID, the same key getEditChildParam uses.
	 */
	public List<NameValuePair> getDeleteChildParam(String iChildID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iChildID", iChildID));
		return params;

	}
	/**
	 * Same as getSignUpHeader: the key is put without conversion, so a null key throws instead of
	 * being sent as "null".
	 */
	public Hashtable<String, String> getForgetHeader(String PublicKey) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("X-API-KEY", PublicKey);

		return table;

	}
	/**
	 * A single vEmail pair, under the same key that login and sign-up use.
	 */
	public List<NameValuePair> getForgetPasswordParam(String mail) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vEmail",mail));

		return params;

	}

	/**
	 * Paging window. Both bounds pass through unchanged under start and end, so callers own their
	 * range and order.
	 */
	public List<NameValuePair> getAppointmentListParam(String start_counter,String end_counter) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start",start_counter));
			params.add(new BasicNameValuePair("end", end_counter));
		return params;

	}
	public List<NameValuePair> getHandoffListParam(String cat) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cat",cat));
		return params;

	}
	/**
	 * The argument goes out under type, the same key the handoff builders use.
	 */
	public List<NameValuePair> getResetBadgeParam(String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type",type));
		return params;

	}
	/**
	 * Sends the argument under the key listType.
	 */
	public List<NameValuePair> getTODO_ListParam(String listype) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("listType",listype));
		return params;

	}
	/**
	 * Same two pairs as getTODODetailsParam; in both, is_main travels with the to-do ID.
	 */
	public List<NameValuePair> getMarked_TODOParam(String iTodoID,String is_main) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iTodoID",iTodoID));
			params.add(new BasicNameValuePair("is_main",is_main));
		return params;

	}
	/**
	 * Pairs the appointment ID with is_main, a flag that the appointment edit, delete and handoff
	 * builders also send.
	 */
	public List<NameValuePair> getAppointmentDetailsParam(String iAppointmentID, String is_main) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iAppointmentID",iAppointmentID));
			params.add(new BasicNameValuePair("is_main",is_main));
		return params;

	}
	
	/**
	 * Four pairs. vZone is the same time-zone key used at login and sign-up.
	 */
	public List<NameValuePair> getHandoffDetailsParam(String handoff_id, String detail_view, String type, String vZone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("handoff_id",handoff_id));
			params.add(new BasicNameValuePair("detail_view",detail_view));
			params.add(new BasicNameValuePair("type",type));
			params.add(new BasicNameValuePair("vZone",vZone));
		return params;

	}
	
	/**
	 * getSendRemainderParam and getCancelHandoffParam build identical handoff_id and type pairs,
	 * so only the caller's request target tells them apart.
	 */
	public List<NameValuePair> getSendRemainderParam(String handoff_id, String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("handoff_id",handoff_id));
			params.add(new BasicNameValuePair("type",type));
		return params;

	}
	public List<NameValuePair> getCancelHandoffParam(String handoff_id, String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("handoff_id",handoff_id));
			params.add(new BasicNameValuePair("type",type));
		return params;

	}
	public List<NameValuePair> getTODODetailsParam(String iTodoID,String is_main) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iTodoID",iTodoID));
			params.add(new BasicNameValuePair("is_main",is_main));
		return params;

	}
	
	/**
	 * Eleven pairs. iUserID and iUserID_2 are separate arguments sent under separate keys. Dates
	 * and repeat_end go as whatever strings the caller has formatted.
	 */
	public List<NameValuePair> getAddAppointmentParam(String vTitle, String dtStart, String dtEnd, String vLocation, String iUserID, String vAlertBefore, String vAlertRepeat, String vChildID , String tNotes, String iUserID_2, String repeat_end) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vTitle",vTitle));
			params.add(new BasicNameValuePair("dtStart", dtStart));
			params.add(new BasicNameValuePair("dtEnd", dtEnd));
			params.add(new BasicNameValuePair("vLocation",vLocation));
			params.add(new BasicNameValuePair("iUserID", iUserID));
			params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
			params.add(new BasicNameValuePair("vAlertRepeat", vAlertRepeat));
			params.add(new BasicNameValuePair("vChildID",vChildID));
			params.add(new BasicNameValuePair("tNotes", tNotes));
			params.add(new BasicNameValuePair("iUserID_2",iUserID_2));
			params.add(new BasicNameValuePair("repeat_end",repeat_end));
		return params;

	}
	
	/**
	 * Like getAddAppointmentParam, but with a single dtTask time, no location, no end time and no
	 * second user.
	 */
	public List<NameValuePair> getAddTODOParam(String vTitle, String dtTask, String iUserID, String vAlertBefore, String vAlertRepeat, String vChildID , String tNotes, String repeat_end) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vTitle",vTitle));
			params.add(new BasicNameValuePair("dtTask", dtTask));
			params.add(new BasicNameValuePair("iUserID",iUserID));
			params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
			params.add(new BasicNameValuePair("vAlertRepeat", vAlertRepeat));
			params.add(new BasicNameValuePair("vChildID",vChildID));
			params.add(new BasicNameValuePair("tNotes", tNotes));
			params.add(new BasicNameValuePair("repeat_end",repeat_end));
		return params;

	}
	
	/**
	 * Adds iTodoID, only_current and is_main to the getAddTODOParam fields and moves tNotes to the
	 * end. The argument order differs from the key order, so match arguments by name when calling.
	 */
	public List<NameValuePair> getEditTODOParam(String vTitle, String dtTask, String iUserID, String vAlertBefore, String vAlertRepeat, String vChildID, String iTodoID, String only_current,String repeat_end, String is_main, String tNotes) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vTitle",vTitle));
			params.add(new BasicNameValuePair("dtTask", dtTask));
			params.add(new BasicNameValuePair("iUserID",iUserID));
			params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
			params.add(new BasicNameValuePair("vAlertRepeat", vAlertRepeat));
			params.add(new BasicNameValuePair("vChildID",vChildID));
			params.add(new BasicNameValuePair("iTodoID", iTodoID));
			params.add(new BasicNameValuePair("only_current",only_current));
			params.add(new BasicNameValuePair("repeat_end",repeat_end));
			params.add(new BasicNameValuePair("is_main",is_main));
			params.add(new BasicNameValuePair("tNotes",tNotes));
			
		return params;

	}

	/**
	 * Repeats the getAddAppointmentParam fields in the same order, then appends three more. The
	 * arguments arrive as is_main, only_current, iAppointmentID but are added with only_current
	 * first.
	 */
	public List<NameValuePair> editAppointmentParam(String vTitle, String dtStart, String dtEnd, String vLocation, String iUserID, String vAlertBefore, String vAlertRepeat, String vChildID , String tNotes, String iUserID_2, String repeat_end, String is_main, String only_current, String iAppointmentID ) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vTitle",vTitle));
			params.add(new BasicNameValuePair("dtStart", dtStart));
			params.add(new BasicNameValuePair("dtEnd", dtEnd));
			params.add(new BasicNameValuePair("vLocation",vLocation));
			params.add(new BasicNameValuePair("iUserID", iUserID));
			params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
			params.add(new BasicNameValuePair("vAlertRepeat", vAlertRepeat));
			params.add(new BasicNameValuePair("vChildID",vChildID));
			params.add(new BasicNameValuePair("tNotes", tNotes));
			params.add(new BasicNameValuePair("iUserID_2",iUserID_2));
			params.add(new BasicNameValuePair("repeat_end",repeat_end));
			params.add(new BasicNameValuePair("only_current",only_current));
			params.add(new BasicNameValuePair("is_main",is_main));
			params.add(new BasicNameValuePair("iAppointmentID",iAppointmentID));
		return params;

	}
	/**
	 * Delete takes the same only_current and is_main pair as editAppointmentParam;
	 * getDeleteTODOParam mirrors it for to-dos.
	 */
	public List<NameValuePair> getDeleteAppointmentParam(String iAppointmentID, String only_current, String is_main) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iAppointmentID",iAppointmentID));
			params.add(new BasicNameValuePair("only_current",only_current));
			params.add(new BasicNameValuePair("is_main",is_main));
		return params;

	}
	public List<NameValuePair> getDeleteTODOParam(String iTodoID, String only_current, String is_main) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iTodoID",iTodoID));
			params.add(new BasicNameValuePair("only_current",only_current));
			params.add(new BasicNameValuePair("is_main",is_main));
		return params;

	}
	
	/**
	 * Builds exactly the keys of getFetchChildListHeader, with the same conversion of null to
	 * "null".
	 */
	public Hashtable<String, String> getCommonHeader(String defaultKey, String accesstoken, String iUserID){
		Hashtable<String, String> headerTable = new Hashtable<String, String>();
		headerTable.put("X-API-KEY", ""+defaultKey);
		headerTable.put("accesstoken", ""+accesstoken);
		headerTable.put("iUserID", ""+iUserID);
		return headerTable;
		
	}
	
	
	/**
	 * Only the new password is sent, under new_pass.
	 */
	public List<NameValuePair> getChangePasswordRequestParam(String newPass) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("new_pass",newPass));
		return params;

	}
	
	/**
	 * The key is User_id with this capitalisation, unlike the iUserID key used elsewhere.
	 */
	public List<NameValuePair> getRequestForUserMailVerification(String userid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("User_id",userid));
		return params;

	}
	/**
	 * Always sends the four common caregiver fields followed by vEmail, the same result as the Add
	 * branch of getAddEditCareTaker.
	 */
	public List<NameValuePair> getInviteCareTaker(String _StrName, String _StrLastName, String _StrContact, String _StrType, String _StrMail, String _StrWhat, String _StrCareTakerId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("vUserName", _StrName));
			params.add(new BasicNameValuePair("vLastName", _StrLastName));
			params.add(new BasicNameValuePair("vPhone", _StrContact));
			params.add(new BasicNameValuePair("eType", _StrType));
			params.add(new BasicNameValuePair("vEmail", _StrMail));
		return params;

	}
	
/**
 * The appointment ID goes out under the generic key id, with is_main and ePersonCat alongside.
 */
public List<NameValuePair> getApptHandoffCaregiverListParam(String iAppointmentID,String is_main,String ePersonCat) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id",iAppointmentID));
			params.add(new BasicNameValuePair("is_main",is_main));
			params.add(new BasicNameValuePair("ePersonCat", ePersonCat));
		return params;

	}

/**
 * To-do variant: the to-do ID also goes under id, and there is no ePersonCat pair.
 */
public List<NameValuePair> gettodoHandoffCaregiverListParam(String todoID,String is_main) {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",todoID));
		params.add(new BasicNameValuePair("is_main",is_main));
	return params;

}


/**
 * Seven pairs. The notes argument is sent as tReason, the chosen caregiver as iCaregiverID and the
 * due time as dtDue.
 */
public List<NameValuePair> getApptHandoffCreateParam(String is_main,String notes_tReason, String iAppointmentID,String vAlertBefore,String iCaregiverID, String ePersonCat, String dtDue) {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("is_main",is_main));
		params.add(new BasicNameValuePair("tReason",notes_tReason));
		params.add(new BasicNameValuePair("iAppointmentID", iAppointmentID));
		params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
		params.add(new BasicNameValuePair("iCaregiverID", iCaregiverID));
		params.add(new BasicNameValuePair("ePersonCat",ePersonCat));
		params.add(new BasicNameValuePair("dtDue",dtDue));
		
	return params;

}


/**
 * Mirrors getApptHandoffCreateParam for a to-do: the ID goes under iTodoID and ePersonCat is left
 * out.
 */
public List<NameValuePair> getTODOHandoffCreateParam(String is_main,String notes_tReason, String TODOid,String vAlertBefore,String iCaregiverID, String dtDue) {
	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("is_main",is_main));
		params.add(new BasicNameValuePair("tReason",notes_tReason));
		params.add(new BasicNameValuePair("iTodoID", TODOid));
		params.add(new BasicNameValuePair("vAlertBefore", vAlertBefore));
		params.add(new BasicNameValuePair("iCaregiverID", iCaregiverID));
		params.add(new BasicNameValuePair("dtDue",dtDue));
		
	return params;

}

}
