/*
 * Fetches the current user's caregiver type from the server and stores it in preferences.
 * fetchCaregiverTypeTask reads the access token, user id and API key from Preference, then sends a
 * GET through HttpTaskExecutor with this object as the listener. The reply later arrives in
 * httpResponse, which reads eType inside DATA and saves it under the user-type key. The context
 * and the preference, request-parameter and URL helpers are static, so every instance shares them.
 */
package com.miriro.whtk.util;

import android.content.Context;

import com.miriro.whtk.R;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.task.HttpTaskExecutor;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CaregiverType implements HTTPResponseUpdator {

    private static final int HTTP_CAREGIVER_TYPE = 1;
    private static Preference mPreference;
    private WHTKUtility mWHTKUtility;

    private static PostRequestParam mPostRequestParam = null;
    private static URLFactory mUrlFactory;
    static Context context;
    static String userID = "";


    /**
     * Each construction replaces the static context and helpers, so all instances use those of the
     * most recently created one.
     */
    public CaregiverType(Context context) {

        CaregiverType.context = context;

        mPreference = new Preference(context);
        mWHTKUtility = new WHTKUtility();
        mPostRequestParam = new PostRequestParam();

        mPreference = new Preference(context);
        mUrlFactory = new URLFactory();

    }


    /**
     * The header table is built with getFetchChildListHeader from the stored key, token and user
     * id. The request is handed to HttpTaskExecutor.
     */
    public void fetchCaregiverTypeTask() {

        String accessToken = mPreference.getStringValue(context.getString(R.string.pref_accessToken));
        userID = mPreference.getStringValue(context.getString(R.string.pref_userId));


        Hashtable<String, String> tableHeader = mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(context.getString(R.string.pref_X_API_KEY)), accessToken, userID);

        // The request code routes the response back to the HTTP_CAREGIVER_TYPE case of
        // httpResponse.
        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_CAREGIVER_TYPE, HttpTaskExecutor.GET, false);
        httpTaskExecutor.execute(mUrlFactory.getCaregiverType());
    }


    @Override
    public void httpResponse(String response, int requestCode) {
        switch (requestCode) {
            case HTTP_CAREGIVER_TYPE:

                JSONObject jsonObject = null;
                String eType = "";
                try {
                    // DATA is read as text and then parsed into its own object. A missing key or
                    // malformed text goes to the catch block, where the error is printed and
                    // nothing is saved.
                    jsonObject = new JSONObject(response);

                    String data = jsonObject.getString("DATA");
                    JSONObject jsonObjectData = new JSONObject(data);

                    eType = jsonObjectData.getString("eType");

                    // Saved only once parsed, so a reply without eType keeps the stored type.
                    mPreference.savePreferences(context.getResources().getString(R.string.pref_userType), eType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

}
