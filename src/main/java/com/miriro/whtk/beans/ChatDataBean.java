/*
 * Serializable holder of a user ID, a device token and a user name.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class ChatDataBean implements Serializable {
    public String iUserID, vDeviceToken, vUserName;

}
