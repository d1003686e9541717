/*
 * Serializable record of one chat group, with its members held as a list of ChatDataBean.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatGroupBean implements Serializable {
    public String iGroupID, vChannel, eType, iUserID, vUserName, vDeviceToken, is_deleted, ePlatform;
    public ArrayList<ChatDataBean> chatDataBeanList;

    /**
     * Acts as a setter despite its name: it stores the passed list reference itself, so later
     * changes to that list show here.
     */
    public void chatDataBeanList(ArrayList<ChatDataBean> chatDataBeanList) {
        this.chatDataBeanList = chatDataBeanList;

    }

}
