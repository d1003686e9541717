/*
 * Serializable label with a checked flag, for one selectable item.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;

public class RepeatItemBean implements Serializable {
    public String label;
    public boolean isChecked;

}
