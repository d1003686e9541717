/*
 * Looks up a GET URL in the installed HttpResponseCache off the main thread and hands the cached
 * body, as a string, to the listener with the caller's request code. doInBackground opens a
 * connection with the given headers and asks the cache for a stored response. onPostExecute reads
 * that body or, when nothing was found, passes an empty string.
 */
package com.miriro.whtk.task;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;

import com.miriro.whtk.listener.HTTPCacheResponseUpdator;
import com.miriro.whtk.util.WHTKUtility;

import java.io.InputStream;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HTTPCachedResponseTask extends AsyncTask<String, Void, CacheResponse>{

	private int mRequestCode;
	URL url;
	String requestURL = "";
	HttpURLConnection con;
	Hashtable<String, String> header = null;
	private HTTPCacheResponseUpdator mHTTPResponseUpdator;

	/**
	 * header may be null, in which case no request properties are set on the connection.
	 */
	public HTTPCachedResponseTask(HTTPCacheResponseUpdator httpResponseUpdator, int requestCode,
			Hashtable<String, String> header) {
		mHTTPResponseUpdator = httpResponseUpdator;
		this.header = header;
		this.mRequestCode = requestCode;
	}

	private Exception exception;
	
	@Override
	protected CacheResponse doInBackground(String... urls) {
		CacheResponse response = null;
		try {
			
			String url = urls[0];
			URL obj = new URL(url);
			con = (HttpURLConnection) obj.openConnection();
			con.setUseCaches(true);
			con.setRequestMethod("GET");
			if (header != null) {
				Enumeration<String> enums = header.keys();

				while (enums.hasMoreElements()) {
					String key = enums.nextElement();
					String value = header.get(key);
					con.setRequestProperty(key, value);
				}

			}
			// getInstalled() returns null when no cache is installed; the exception that follows
			// is caught below, so the listener then receives an empty string, the same as a cache
			// miss.
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			response = cache.get(
			        new URI(url.toString()), "GET", con.getHeaderFields());
			
		} catch (Exception e) {
			exception = e;
		}
		return response;

	}

	protected void onPostExecute(CacheResponse cacheResponse) {
		try {
		
			if(cacheResponse!=null){
				InputStream rep;
				rep = cacheResponse.getBody();
				String response = WHTKUtility.getStringFromInputStream(rep);
				mHTTPResponseUpdator.httpCachedResponse(response, mRequestCode);
			}else{
				mHTTPResponseUpdator.httpCachedResponse("", mRequestCode);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
