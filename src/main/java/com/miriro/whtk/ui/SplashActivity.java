/*
 * Chooses at launch between an automatic login and the first-launch screen. When an email is saved
 * in Preference, a second-launch layout is shown and, if the network is up, the saved email and
 * password are posted to the login URL. httpResponse then either stores the returned session data
 * and opens the home screen, or falls back to the first-launch layout. With no saved email or no
 * network, setFirstLaunch shows an image pager with signup and login buttons, each of which opens
 * its activity and closes this one.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.viewpagerindicator.CirclePageIndicator;
import com.miriro.whtk.R;
import com.miriro.whtk.adapter.ImageAdapter;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customfonts.BrandonGrotesqueMedium;
import com.miriro.whtk.design.effect.ViewRevealEffect;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.SignUpParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class SplashActivity extends WHTKBaseActivity implements View.OnClickListener,HTTPResponseUpdator{
	
	/**
	 * This is assigned in onCreate before getRegistrationKey runs, which passes it to
	 * getRegistrationId.
	 */
	Context context;
	CirclePageIndicator circle;

    private Handler mHandler;
    private View mViewLogin_Control;
    
    private BrandonGrotesqueMedium mTextLogin,mTextSignUp;
    
    private ViewRevealEffect mViewRevealEffect;
    
    private Preference mPreference;
    
    private String mUserName;
    private String mPassword;
    private WHTKUtility mWHTKUtility;
    
    private PostRequestParam mPostRequestParam = null;
    private URLFactory mUrlFactory;

    /**
     * This is the only request code used. httpResponse does not check the code.
     */
    private final int HTTP_REQ_LOGIN = 1;

    
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPreference = new Preference(this);
			
		context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
        }
        
        // get the saved preference for username
        mUserName = mPreference.getStringValue(getString(R.string.pref_email)).trim();
        // get the registration key
        getRegistrationKey();
        
        // A saved email means SignupActivity or an earlier login succeeded, so an automatic login
        // is tried.
        if (mUserName.length() != 0){
        	
        	// set launch screen layout
        	setContentView(R.layout.activity_splash_second_launch);
        	// These helpers are created only on this branch. They are used only by
        	// sendLoginRequest and httpResponse, which run only from here.
        	mWHTKUtility = new WHTKUtility();
        	mPostRequestParam = new PostRequestParam();
        	mUrlFactory = new URLFactory();
        	
        	// get saved preference for password
        	mPassword = mPreference.getStringValue(getString(R.string.pref_pass)).trim();

    		if (!mWHTKUtility.haveNetworkConnection(this)) {
    			mWHTKUtility.internetConnectionPopup(this);
    			// internet not available, display first launch screen
    			setFirstLaunch();
    			
    		} else {
    			// Send login request
    			sendLoginRequest();
    		}
        }
        else{
              setFirstLaunch();
        }
        
        //set the home screen display flag
        mPreference.savePreferences(getString(R.string.pref_home_screen_display_view), true);
	 }
	
	/**
	 * Sets the first launch screen
	 */
	private void setFirstLaunch () {
		
		// This replaces any layout set earlier, including the second-launch one when called from
		// httpResponse.
		setContentView(R.layout.activity_splash);
		
		//to on off the views 
		mViewLogin_Control = findViewById(R.id.login_control);
		
		 mHandler = new
	             Handler(); 
		
		 
		setUpSwipeImage();
		
		 mTextSignUp = (BrandonGrotesqueMedium)findViewById(R.id.img_Signup);;
		 mTextLogin = (BrandonGrotesqueMedium)findViewById(R.id.img_Login);;
		 
		 mTextSignUp.setOnClickListener(this);
		 mTextLogin.setOnClickListener(this);
		 
		 mViewRevealEffect = new ViewRevealEffect();
	}
	
	
	
	/**
	 * to get the circle page indicator
	 */
	public void setUpSwipeImage(){
		
		 ViewPager viewPager = (ViewPager)findViewById(R.id.viewPagerImage);
	     // The indicator is bound to the pager, so its dots follow page swipes.
	     circle = (CirclePageIndicator)findViewById(R.id.indicator);
	     //assign adapter to Viewpager
	     ImageAdapter adapter = new ImageAdapter(this);
	     viewPager.setAdapter(adapter);
	     circle.setViewPager(viewPager);
    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_Signup:
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			}
				// Both buttons finish this activity, so back from the next screen does not return
				// here.
				Intent intent = new Intent(SplashActivity.this ,SignupActivity.class);
				
				startActivity(intent);
				finish();
				break;

		case R.id.img_Login:
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			}
				Intent intent_login = new Intent(SplashActivity.this ,LoginActivity.class);
				
	        	startActivity(intent_login);
				finish();
	        	break;
	        }
		
		
	}
	
	/**
	 * This method is used to send login request
	 */
	private void sendLoginRequest(){

		// This reads the same preference key that SignupActivity uses for the registration id.
		String regid = mPreference.getStringValue("PROPERTY_REG_ID");
		
		//get the headers.
    	Hashtable<String, String> tableHeader = mPostRequestParam.getSignUpHeader(mPreference.getStringValue(getString(R.string.pref_X_API_KEY)));
    	// The header uses the key stored under pref_X_API_KEY, which SignupActivity writes after
    	// its key request.
    	List<NameValuePair> loginParam = mPostRequestParam.getLoginParam(mUserName, mPassword, getString(R.string.plateform),regid, mWHTKUtility.getTimeZone());
    	HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(SplashActivity.this,null, loginParam, tableHeader, HTTP_REQ_LOGIN, HttpTaskExecutor.POST);
    	httpTaskExecutor.hideProgressDialog(false);
    	// The reply arrives in httpResponse with HTTP_REQ_LOGIN.
    	httpTaskExecutor.execute(mUrlFactory.getLoginURL());
	}
	@Override
	public void httpResponse(String response, int requestCode) {
	// The login reply is parsed with the signup parser into a SignUpBean.
	SignUpParser parser = new SignUpParser();
		SignUpBean signUpBean = parser.parseSignUpResponse(response);
		// A success value of 0 shows a dialog and falls back to the first-launch view. Any value
		// other than 0 or 1 leaves the second-launch layout showing.
		if (signUpBean.success == 0) {
			
			String message = "Please try after some time";
			new MaterialDialog.Builder(SplashActivity.this)
					.title("Who Has The Kids?")
					.content(message)
					.positiveText("OK").show();
			
			// set first launch view in case of error
			setFirstLaunch();
			
		} else if (signUpBean.success == 1) {
			// These writes replace the stored session data with the values from the login reply.
			mPreference.savePreferences(getString(R.string.pref_userId), signUpBean.iUserID);
			mPreference.savePreferences(getString(R.string.pref_accessToken), signUpBean.accesstoken);
			mPreference.savePreferences(getString(R.string.pref_email), signUpBean.vEmail);
			mPreference.savePreferences(getString(R.string.pref_pass), mPassword);
          	mPreference.savePreferences(getString(R.string.pref_userType), signUpBean.eType);
			Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
			// Clearing the task means back from the home screen cannot return to the splash
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("SignupBean", signUpBean);
			startActivity(intent);
			finish();
		}
		
	}
	
	private void getRegistrationKey() {
		// get the registration key
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			// registerInBackground is called only when the stored registration id is empty.
			regid = getRegistrationId(context);

			if (regid.isEmpty()) {
				registerInBackground();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This takes the root of whichever layout was set last, first-launch or second-launch, and
		// passes it to WHTKUtility.removeView.
		ViewGroup view=(ViewGroup) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		WHTKUtility.removeView(view);
	}

	@Override
	public void onBackPressed() {
		// Back simply closes the splash screen without starting another activity.
		finish();
	}
}
