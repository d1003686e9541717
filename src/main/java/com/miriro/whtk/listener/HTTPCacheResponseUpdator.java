/*
 * Callback contract receiving a cached response string tagged with its request type.
 */
package com.miriro.whtk.listener;

public interface HTTPCacheResponseUpdator 
{
	public void httpCachedResponse(String responseCache, int requestType);
}
