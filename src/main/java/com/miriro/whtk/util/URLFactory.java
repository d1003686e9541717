/*
 * Builds absolute endpoint URLs for a JSON web service, plus one push-subscription URL for a
 * separate host. Each instance reads the service base from the system property whtk.service.url
 * when it is constructed, so later changes to that property only affect new instances. Most
 * methods copy the base into a StringBuilder and append a "controller/action" path, so the base
 * must end with "/". Admin actions are built from ACTION_ADMIN plus "/". The session and logout
 * URLs are precomputed in fields. Two methods append a caller-supplied value as a query string
 * without encoding it.
 */
package com.miriro.whtk.util;

public class URLFactory {

	/**
	 * Instance initializers run in textual order, and SESSION_URL and LOGOUT_URL refer to this
	 * field by simple name, so it must stay declared above them. Moving it below would be an
	 * illegal forward reference and would not compile.
	 */
	private final String URL = System.getProperty("whtk.service.url", "https://service.familyplanner.example/ws/");
	private final String SESSION_URL = URL + "key/index/format/json";
	private final String LOGOUT_URL = URL + "user/logout/format/json";
	private final String ACTION_ADMIN = "admin";

	private String getMainURL() {
		return URL;
	}

	public String getSignUpURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append(ACTION_ADMIN);
		mainURL.append("/" + "register");

		return mainURL.toString();
	}

	public String getSessionURL() {

		// Unlike the other methods, this returns the string built once at construction rather than
		// building a new one on each call.
		return SESSION_URL;
	}

	public String getFetchChildListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		// The path is appended without a leading slash, so this relies on the base ending in "/".
		// A property value of ".../ws" would yield ".../wschild/list".
		mainURL.append("child/" + "list");

		return mainURL.toString();
	}

	public String addNewChildURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("child/" + "add");

		return mainURL.toString();
	}

	public String editChildURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("child/" + "edit");

		return mainURL.toString();
	}

	public String deleteChildURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("child/" + "delete");

		return mainURL.toString();
	}

	public String getLoginURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append(ACTION_ADMIN);
		mainURL.append("/" + "login");

		return mainURL.toString();
	}

	public String getForgetPasswordURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append(ACTION_ADMIN);
		mainURL.append("/" + "forgot_pass");

		return mainURL.toString();
	}

	public String getAppointmentListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "list");

		return mainURL.toString();

	}

	public String getAppointmentListURL_v1() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "list_v1");

		return mainURL.toString();

	}

	public String getresetBadgeURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "resetBadge");

		return mainURL.toString();

	}

	public String getTodoListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "list");

		return mainURL.toString();

	}

	public String getTodoListURL_v1(String listType) {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "list_v1");
		mainURL.append("?listType=" + listType);

		return mainURL.toString();

	}

	public String getADDTodoURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "add");

		return mainURL.toString();

	}

	public String getEDITTodoURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "edit");

		return mainURL.toString();

	}

	public String getMarkTodoURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "mark_read");

		return mainURL.toString();

	}

	public String getAppointmentDetailsURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "detail");

		return mainURL.toString();

	}

	public String getHandoffDetailsURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "getDetails");

		return mainURL.toString();

	}

	public String getSendRemainderURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "send_reminder");

		return mainURL.toString();
	}

	public String getCancelHandoffURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "cancelHandoff");

		return mainURL.toString();
	}

	public String getAccpetHandoffURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "acceptHandoff");

		return mainURL.toString();
	}

	public String getDeclineHandoffURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "declineHandoff");

		return mainURL.toString();
	}

	public String getApptHandoffCaregiverURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "getCaretakersApp");

		return mainURL.toString();
	}

	public String getTODOHandoffCaregiverURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "getCaretakersTodo");

		return mainURL.toString();
	}

	public String getApptHandoffCreateURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "add_app_ho");

		return mainURL.toString();
	}

	public String gettodoHandoffCreateURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "add_todo_ho");

		return mainURL.toString();
	}

	public String getToDoDetailsURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "detail");

		return mainURL.toString();

	}

	public String getHomeScreenListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "homescreen");

		return mainURL.toString();

	}

	public String getHomeScreenListURL_v1() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "homescreen_v1");

		return mainURL.toString();

	}

	public String getlocal_noti_dataURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "local_noti_data");

		return mainURL.toString();

	}

	public String getHandoffListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "list");

		return mainURL.toString();

	}
	
	public String getHandoffListURL_v1() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "list_v1");

		return mainURL.toString();

	}
	
	public String getHandoffListURL_v2(String cat) {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("handoff/" + "list_v2");
		// cat is concatenated verbatim in the same way. For example, "appt" gives
		// ".../handoff/list_v2?cat=appt".
		mainURL.append("?cat=" + cat);
		return mainURL.toString();

	}

	public String getCareTakerListURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "list");

		return mainURL.toString();

	}

	public String getAddAppointmentURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "add");

		return mainURL.toString();

	}

	public String getEditAppointmentURL() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "edit");

		return mainURL.toString();

	}

	public String getDeleteAppointmentURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("appointment/" + "delete");

		return mainURL.toString();

	}
	public String getReadBadgeCountURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "getUnreadCount");

		return mainURL.toString();

	}
	public String getDeleteTODOURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("todo/" + "delete");

		return mainURL.toString();

	}
	public String geVerifyEmailTaskURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append(ACTION_ADMIN);
		mainURL.append("/" + "send_verify_link");
		return mainURL.toString();

	}

	public String getLogoutURL() {
		// Copies the precomputed LOGOUT_URL. The result is the base followed by
		// "user/logout/format/json".
		StringBuilder mainURL = new StringBuilder(LOGOUT_URL);
		return mainURL.toString();

	}
	
	public String getChangePasswordURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "change_pass");

		return mainURL.toString();

	}

	public String getCareTakerList() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		// Builds the same "caretaker/list" path as getCareTakerListURL.
		mainURL.append("caretaker/" + "list");

		return mainURL.toString();

	}

	public String getAddCareTaker() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "add");

		return mainURL.toString();
	}

	public String getEditCareTaker() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "edit_v1");

		return mainURL.toString();
	}

	public String getDeleteCareTaker() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "delete");

		return mainURL.toString();
	}

	public String getInviteCareTaker() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "send_invitation");

		return mainURL.toString();
	}

	public String getCaregiverChatList() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "list_caretakers_chat");

		return mainURL.toString();

	}
	
	public String getGroupChat() {

		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("caretaker/" + "group_chat");

		return mainURL.toString();

	}

	// PubNub push registration of a fixed device id for the given channel
	public String getSubscribeChannel(String subscriberPubNubKey,String accessToken,String _StrChannelName) {

		// Unlike the service base, this host is read from whtk.pubnub.url on every call. Its
		// default has no trailing slash, so the path that follows begins with "/".
		StringBuilder mainURL = new StringBuilder(
				System.getProperty("whtk.pubnub.url", "https://pubsub.pubnub.com") + "/v1/push/sub-key/");
		mainURL.append(subscriberPubNubKey + "/" + "devices" + "/" + "YOUR_GCM_SENDER_ID");
		// The channel name goes into the "add" parameter unencoded. For key "k" and channel "c",
		// the URL ends "/sub-key/k/devices/" followed by the fixed device segment and
		// "?add=c&type=gcm".
		mainURL.append("?" + "add" +"="+ _StrChannelName + "&" + "type" + "="+ "gcm");

		return mainURL.toString();

	}
	public String getMailVerificationStatusURL() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		mainURL.append("user/" + "getUserStatus");

		return mainURL.toString();

	}
	public String getCaregiverType() {
		StringBuilder mainURL = new StringBuilder(getMainURL());
		// Spells out "admin" instead of using ACTION_ADMIN, but produces the same form of path,
		// ".../ws/admin/userData".
		mainURL.append("admin" + "/" + "userData");

		return mainURL.toString();

	}
}
