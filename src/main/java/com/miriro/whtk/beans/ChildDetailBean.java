/*
 * Serializable holder of one child's name, colour, IDs and image path, plus a selection flag.
 */
package com.miriro.whtk.beans;

import android.view.View;

import java.io.Serializable;

public class ChildDetailBean implements Serializable {
    public String strName, strColor, strChildID, strCareGiver, iAvatarID, StrImagePath, message, iNotifyHandOffID, strCareGiverType;
    public int success;
    public boolean isSelected;
    /**
     * View references that tie the bean to the on-screen item it was bound to.
     */
    public View childView, ChildShade;
}
