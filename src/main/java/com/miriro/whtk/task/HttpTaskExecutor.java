/*
 * Runs one HTTP request on a background thread through HttpRequest and delivers the response
 * string to an HTTPResponseUpdator with the caller's request code. A progress dialog can be shown
 * in onPreExecute, and it is dismissed in onPostExecute before the listener is called. The request
 * method, image path and caching flag choose which HttpRequest method doInBackground calls, so
 * they must be set through a constructor before execute.
 */
package com.miriro.whtk.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.miriro.whtk.R;
import com.miriro.whtk.http.HttpRequest;
import com.miriro.whtk.listener.HTTPResponseUpdator;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskExecutor extends AsyncTask<String, Void, String> {

	private int mRequestCode;
	private boolean mIsShow;
	private int mReqMethod;
	/**
	 * Values for the request method; any value other than POST is sent as GET.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	private HTTPResponseUpdator mHTTPResponseUpdator;
	private String mRequestParam;
	private List<NameValuePair> mList;
	private Hashtable<String, String> mHeader;
	private String mImagePath;
	/**
	 * Only 1 turns caching on; any other value, including the default 0, uses the plain calls.
	 */
	private int mEnableHttpCaching = 0;
	private ProgressDialog mPd;

	/**
	 * Leaves the request parameter, list, header and image path null and the caching flag at 0.
	 */
	public HttpTaskExecutor(HTTPResponseUpdator httpResponseUpdator,
			int requestCode, int requestMethod, boolean isShow) {
		mHTTPResponseUpdator = httpResponseUpdator;
		mRequestCode = requestCode;
		mReqMethod = requestMethod;
		mIsShow = isShow;
	}

	public HttpTaskExecutor(HTTPResponseUpdator httpResponseUpdator,
			String requestParam, List<NameValuePair> list,
			Hashtable<String, String> header, int requestCode, int reqMethod) {
		mHTTPResponseUpdator = httpResponseUpdator;
		mRequestCode = requestCode;
		mRequestParam = requestParam;
		mReqMethod = reqMethod;
		mList = list;
		mHeader = header;
		mIsShow = true;
	}

	/**
	 * The only constructor that sets mImagePath; with POST this routes the request to postImage.
	 */
	public HttpTaskExecutor(HTTPResponseUpdator httpResponseUpdator,
			String requestParam, List<NameValuePair> list,
			Hashtable<String, String> header, int requestCode, int reqMethod,
			String imagePath) {
		mHTTPResponseUpdator = httpResponseUpdator;
		mRequestCode = requestCode;
		mRequestParam = requestParam;
		mReqMethod = reqMethod;
		mList = list;
		mHeader = header;
		mImagePath = imagePath;
		mIsShow = true;
	}

	public HttpTaskExecutor(HTTPResponseUpdator httpResponseUpdator,
			String requestParam, List<NameValuePair> list,
			Hashtable<String, String> header, int requestCode, int reqMethod,
			boolean isShow) {
		mHTTPResponseUpdator = httpResponseUpdator;
		mRequestCode = requestCode;
		mRequestParam = requestParam;
		mReqMethod = reqMethod;
		mList = list;
		mHeader = header;
		mIsShow = isShow;
	}

    public HttpTaskExecutor(HTTPResponseUpdator httpResponseUpdator,
                            String requestParam, List<NameValuePair> list,
                            Hashtable<String, String> header, int requestCode,
                            int reqMethod, boolean isShow, int enableHttpCaching) {
        mHTTPResponseUpdator = httpResponseUpdator;
        mRequestCode = requestCode;
        mRequestParam = requestParam;
        mReqMethod = reqMethod;
        mList = list;
        mHeader = header;
        mIsShow = isShow;
        mEnableHttpCaching = enableHttpCaching;
    }
	
	/**
	 * The argument is stored as is, so true enables the dialog and false disables it; it only
	 * matters if called before execute, since the later callbacks read the flag.
	 */
	public void hideProgressDialog(boolean isShow) {
		mIsShow = isShow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsShow) {


			 // The dialog needs a Context. A Fragment listener supplies its activity, and any
			 // other listener is cast to Context directly, so a listener that is neither throws
			 // ClassCastException here.
			 if(mHTTPResponseUpdator instanceof Fragment){
				 Fragment fragment = ((Fragment)mHTTPResponseUpdator);
				 mPd = new ProgressDialog(fragment.getActivity());
			 }else{
				 mPd = new ProgressDialog((Context)mHTTPResponseUpdator);
			 }

			mPd.setCanceledOnTouchOutside(false);
			mPd.setCancelable(false);
			mPd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mPd.setCanceledOnTouchOutside(false);
			mPd.setCancelable(false);
			mPd.setMessage("Please wait...");
			
			if (mIsShow) {
				mPd.show(); 
			}
			// setContentView after show() swaps in the progressdialog layout as the dialog's
			// content.
			mPd.setContentView(R.layout.progressdialog);
		}
	}

	@Override
	protected String doInBackground(String... urlStr) {
		String url = urlStr[0];
		HttpRequest httpRequest = new HttpRequest(mHTTPResponseUpdator);
		String httpResponse = "";
		// With POST, an image path takes precedence over the caching flag; caching 1 plus an image
		// path still calls postImage.
		if (mReqMethod == HttpTaskExecutor.POST) {
			if (mImagePath == null) {
                if(mEnableHttpCaching == 1){
                    httpResponse = httpRequest.postWithHttpCaching(url, mRequestParam, mList,mHeader);
                }else {
                    httpResponse = httpRequest.post(url, mRequestParam, mList,
                            mHeader);
                }
			}else{
				httpResponse = httpRequest.postImage(url,mRequestParam,mList,mHeader,mImagePath);
			}
		} else {
			try {
                if(mEnableHttpCaching == 1){
                    httpResponse = httpRequest.getWithHttpCaching(url, mRequestParam, mList, mHeader);
                } else {
                    httpResponse = httpRequest.get(url, mRequestParam, mList, mHeader);
                }
			} catch (Exception e1) {
				httpResponse = "";
			}
		}
		return httpResponse;
	}

	protected void onPostExecute(String httpResponse) {
		super.onPostExecute(httpResponse);
		// The dialog is cancelled and released before the listener is called, so the listener runs
		// with no progress dialog left on screen.
		if (mIsShow) {
			if (mPd != null && mPd.isShowing()) {
				mPd.cancel();
			}
			mPd = null;
		}
		mHTTPResponseUpdator.httpResponse(httpResponse, mRequestCode);
	}
}
