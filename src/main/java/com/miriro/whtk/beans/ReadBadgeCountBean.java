/*
 * Holds a message, a success code and a map from an integer key to an integer count; both keys and
 * values are boxed Integers.
 */
package com.miriro.whtk.beans;

import java.io.Serializable;
import java.util.Map;

public class ReadBadgeCountBean implements Serializable {
    public String message;
    public int success;
    public Map<Integer, Integer> badgeCount;

}
