/*
 * Reads the status and the server text of a handoff accept or decline response into a SignUpBean.
 */
package com.miriro.whtk.parser;

import com.miriro.whtk.beans.SignUpBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response of a handoff accept or decline.
 */
public class HandoffAcceptDeclineParser {

    /**
     * This Method is used to Parse Your Response Data
     */
    public SignUpBean parseChildResponse(String response) {
        SignUpBean signUpBean = new SignUpBean();           // Create an instance of SignUpBean
        try {
            JSONObject jsonObject = new JSONObject(response);
            signUpBean.success = jsonObject.getInt("SUCCESS");
            // Both branches do the same thing: MESSAGE is taken first, and DATA, when present,
            // overwrites it. So {"SUCCESS":1,"MESSAGE":"x","DATA":"y"} leaves message "y", and
            // with neither key this method leaves message unset.
            if (signUpBean.success == 0) {

                if (jsonObject.has("MESSAGE")) {
                    signUpBean.message = jsonObject.getString("MESSAGE");
                }
                if (jsonObject.has("DATA")) {

                    signUpBean.message = jsonObject.getString("DATA");
                }

            } else {
                if (jsonObject.has("MESSAGE")){
                    signUpBean.message = jsonObject.getString("MESSAGE");
                }
                if (jsonObject.has("DATA")) {
                    signUpBean.message = jsonObject.getString("DATA");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparseable JSON returns the bean without success or message set here.
        return signUpBean;
    }


}
