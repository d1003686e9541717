package com.miriro.whtk.parser;

import com.miriro.whtk.beans.ForgotPasswordDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the forgot-password response.
 */

public class ForgotpasswordParser {

    /**
     * This Method is used to Parse Your Response Data 
     */

    public ForgotPasswordDetailBean parseForgotResponse(String response) {

        ForgotPasswordDetailBean forgotPasswordDetailBean = new ForgotPasswordDetailBean();        // Create an instance of ForgotPasswordDetailBean
        try {

            JSONObject jsonObject = new JSONObject(response);                                    // Create a JSONObject                                                                                                 
            forgotPasswordDetailBean.success = jsonObject.getInt("SUCCESS");                      // Get Success Tag Data from Response 

            // Only 0 counts as failure; any other SUCCESS value reads DATA as a string.
            if (forgotPasswordDetailBean.success == 0) {

                forgotPasswordDetailBean.message = jsonObject.getString("MESSAGE");                     // Get Message Tag Data from Response 

            } else {

                forgotPasswordDetailBean.data = jsonObject.getString("DATA");                               // Get Data Tag Data from Response 
            }

        } catch (JSONException e) {

            // A missing SUCCESS leaves the bean at its defaults. A missing MESSAGE or DATA keeps
            // the success value already read.
            e.printStackTrace();                                                                         // Print Stack Trace 

        }
        return forgotPasswordDetailBean;
    }
}
