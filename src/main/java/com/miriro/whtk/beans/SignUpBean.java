/*
 * Serializable holder of a user's profile strings, status, access token and success code.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class SignUpBean implements Serializable {
    public int success;
    public String iUserID, vUserName, vLastName, vEmail, vPhone, eType, eStatus,
            message, accesstoken;
}
