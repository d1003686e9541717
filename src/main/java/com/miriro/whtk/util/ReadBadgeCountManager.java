/*
 * Fetches the unread badge count and stores it in the DataSource singleton. getUnreadCountTask
 * reads the access token, user ID and API key from Preference, builds the authenticated header,
 * and hands a GET to HttpTaskExecutor with this object as listener. The executor reports back
 * through httpResponse with the request code, which selects parsing with ReadBadgeCountParser.
 */
package com.miriro.whtk.util;

import android.content.Context;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.ReadBadgeCountBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ReadBadgeCountParser;
import com.miriro.whtk.task.HttpTaskExecutor;

import java.util.Hashtable;

public class ReadBadgeCountManager implements HTTPResponseUpdator {

	Context context;
	private PostRequestParam mPostRequestParam=null;
	private Preference mPreference;
	private URLFactory mUrlFactory;
	private final int HTTP_REQ_READ_BADGECOUNT = 1;

	public ReadBadgeCountManager(Context ctx) {
		context = ctx;
		mPreference=new Preference(context);
		mPostRequestParam=new PostRequestParam();
		mPreference=new Preference(context);
		mUrlFactory=new URLFactory();
	}

	/**
	 * Preference keys come from string resources. Unset values read as "", so the request still
	 * goes out with empty header values. The null arguments mean no body parameters are sent.
	 */
	public void getUnreadCountTask() {
		
		String accessToken=mPreference.getStringValue(context.getString(R.string.pref_accessToken));
		String userID=mPreference.getStringValue(context.getString(R.string.pref_userId));
		
		Hashtable<String, String> tableHeader=mPostRequestParam.getFetchChildListHeader(mPreference.getStringValue(context.getString(R.string.pref_X_API_KEY)), accessToken, userID);
		
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, null, tableHeader, HTTP_REQ_READ_BADGECOUNT,HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(new String[] { mUrlFactory.getReadBadgeCountURL() });

	}

	@Override
	public void httpResponse(String result, int reqCode) {
		switch (reqCode) {

		// This is the only request code handled; any other code is ignored. The parsed bean's
		// badgeCount overwrites the shared count in DataSource.
		case HTTP_REQ_READ_BADGECOUNT:
			ReadBadgeCountParser readBadgeCountParser=new ReadBadgeCountParser();
			ReadBadgeCountBean readBadgeCountBean = new ReadBadgeCountBean();
			readBadgeCountBean=readBadgeCountParser.ReadBadgeCountParser(result);
			DataSource.getInstance().setBadgeCount(readBadgeCountBean.badgeCount);
			break;
		}

	}

}
