/*
 * Serializable holder of one user's profile strings plus a success code, a message and a boolean
 * state.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class CareGiverBean implements Serializable {
    public int success;
    public String vUserName, vLastName, vEmail, vPhone, dtCreated, vCareTakerType, message, iUserID;
    public boolean state;
}
