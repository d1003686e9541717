/*
 * Serializable holder of push payload strings.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class PushNotificationBean implements Serializable {

    /**
     * Each field starts as an empty string, so reading one before it is set gives "" rather than
     * null.
     */
    public String message = "";

    public String notiffType = "";

    public String iUserId = "";

    public String iAppointmentID = "";

    public String is_main = "";

    public String from = "";
}
