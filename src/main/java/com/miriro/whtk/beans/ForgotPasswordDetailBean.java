/*
 * Holds a response's data and message strings with an integer success code.
 */
package com.miriro.whtk.beans;

public class ForgotPasswordDetailBean {

    public String data,message;

    public int success;

}
