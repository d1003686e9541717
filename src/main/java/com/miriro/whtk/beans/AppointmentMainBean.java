/*
 * Groups appointment beans with a list of string keys and a map from a string key to a list.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public   class AppointmentMainBean implements
        Serializable {

    public ArrayList<AppointmentDetailBean> appointmentDetailBeanList;

    public ArrayList<String> datekeyList;

    /**
     * LinkedHashMap keeps its keys in insertion order, and the raw ArrayList value type leaves
     * elements untyped, so readers must cast them.
     */
    public LinkedHashMap<String, ArrayList> apptnDateAppListHashMap;
}
