/*
 * Serializable holder of contact, type and channel strings for one user, with a success code and a
 * message.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class CareTakerBean implements Serializable {
    public int success;
    public String strMail, strName, strLastName, strPhone, strCareGiverType, strChannel, strCareGiver, message, strUserID, strUserID_2, strDateTime, eType;
    /**
     * Package-private, unlike the other fields, so only classes in this package can read it.
     */
    boolean state;

}
