/*
 * Holds an error string, a key string and a boolean status.
 */
package com.miriro.whtk.beans;

public class DefaultKeyBean {
    public String error,key;
    public boolean status;

}
