/*
 * Callback contract receiving a response string tagged with the request type it answers.
 */
package com.miriro.whtk.listener;

public interface HTTPResponseUpdator 
{
	public void httpResponse(String responseString, int requestType);
}
