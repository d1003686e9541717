/*
 * Wraps a list of ChildDetailBean behind a getter and a setter.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildrenBean implements Serializable{
    /**
     * Starts as an empty list, so getChildList returns null only after setChildList(null) has been
     * called.
     */
    ArrayList<ChildDetailBean> childList=new ArrayList<>();

    /**
     * Returns the held list itself, so changes the caller makes to it change this bean too.
     */
    public ArrayList<ChildDetailBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ChildDetailBean> childList) {
        this.childList = childList;
    }

}
