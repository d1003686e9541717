/*
 * Builds a five-field signup form from a string array of hints and enables the Next button once
 * every field has text. Submitting validates the fields and then runs two chained POST requests,
 * both answered through httpResponse and told apart by request code. The first request gets a key
 * from the session URL. The second request sends the signup fields with that key in its header.
 * The fields mName to mPhone are shared state: sendSignupreq and afterTextChanged refresh them,
 * and the second request reads them later. On success the returned user data goes into Preference
 * and the caregiver screen replaces the whole task.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.DefaultKeyBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.customviews.PhoneNumberTextWatcher;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.KeyParser;
import com.miriro.whtk.parser.SignUpParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.TextUtil;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.Validation;
import com.miriro.whtk.util.WHTKUtility;

import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

public class SignupActivity extends WHTKBaseActivity implements View.OnClickListener,HTTPResponseUpdator,TextWatcher {

	private TextView mtxtTerm_Condition;
	private TextView mTextNextbutton;
	/**
	 * Html.fromHtml in onCreate turns the font tag into a colour span, so the markup itself is
	 * never shown.
	 */
	private final String mTermText = "<font color='#0c90b6'>By signing up, you agree with the</font>";
	/**
	 * Its length sets how many rows are inflated. Indices 0 to 4 are mapped to the named fields,
	 * so the array needs at least five entries, or later calls on the unassigned fields fail.
	 */
	private String[] mSignup_Edt_Hint_Text;
	private LayoutInflater mLayoutInflater;
	private WHTKUtility mWHTKUtility; 
	
	private EditText mEdtName,mEdtLastName,mEdtEmail,mEdtPassword, mEdtPhone;
	private NunitoRegularTextView mTermsOfUse,mPrivacyPolicy;
	
	private URLFactory mUrlFactory;
	private Preference mPreference;
	
	/**
	 * These are written on every edit and on submit. They are read again only when the key
	 * response arrives and the signup request is built.
	 */
	private String mName,mLastName,mEmail,mPassword,mPhone; 
	
	/**
	 * HttpTaskExecutor hands the request code back to httpResponse, which uses it to tell the key
	 * reply from the signup reply.
	 */
	private final int HTTP_REQ_DEFAULT_KEY = 1;
	private final int HTTP_REQ_SIGNUP = 2;
	
	private PostRequestParam mPostRequestParam = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
        }
		
		
		// The layout has to be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.activity_signup);
		//keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mUrlFactory = new URLFactory();
		
		
		mtxtTerm_Condition = (TextView)findViewById(R.id.txtTerm_condition);
		mTextNextbutton = (TextView)findViewById(R.id.txt_Next);
		mtxtTerm_Condition.setText(Html.fromHtml(mTermText), TextView.BufferType.SPANNABLE);
		
		mTermsOfUse = (NunitoRegularTextView)findViewById(R.id.termsofuse);
		mTermsOfUse.setOnClickListener(this);
		mPrivacyPolicy = (NunitoRegularTextView)findViewById(R.id.privacypolicytext);
		mPrivacyPolicy.setOnClickListener(this);
		
		// setupSignupWidgets assigns mEdtName through mEdtPhone, so it must run before the
		// requestFocus and listener calls below, which would otherwise hit null fields.
		setupSignupWidgets();
		setupToolbar();
		// focus on first edittext "Name"
		mEdtName.requestFocus();
		// The activity is the watcher for all five fields, so an edit in any one of them
		// re-evaluates the Next button in afterTextChanged.
		mEdtName.addTextChangedListener(this);
		//add text change listener on all EditText
		mEdtLastName.addTextChangedListener(this);
		mEdtEmail.addTextChangedListener(this);
		mEdtPassword.addTextChangedListener(this);
		mEdtPhone.addTextChangedListener(this);
		//get the registration key
		getRegistrationKey();
		//set click on txt_NEXT 
		mTextNextbutton.setOnClickListener(this);
		
		// These helpers are used only by the click, editor-action and response paths, which all
		// run after onCreate returns.
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(this);
		
		// Any editor action on the phone field submits the form, even while Next is disabled, so
		// validation in sendSignupreq is still the gate. Returning false leaves the action
		// unconsumed.
		mEdtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 sendSignupreq();
				 return false;
			}
		});
	}
	
	/**
	 * Returns the offset part of the default time zone's short name, "+5:30" if there is none.
	 */
	private String getTimeZone(){
		 TimeZone tz = TimeZone.getDefault();  
	     String temp = tz.getDisplayName(false, TimeZone.SHORT).toString();  
	     String returnstr = temp.substring(3, temp.length());
	     if(returnstr.equalsIgnoreCase("")){
	    	 returnstr="+5:30";
	     }
	     return returnstr;
	}
	
	
	/**
	 * call this method to set input filter and text watcher on EDT_PHONE
	 */
	public void  setUpPhoneFonts()
	{
		// The length cap counts hyphens too, so "555-123-4567" exactly fills the 12 characters.
		// setFilters replaces any filters the field had before.
		InputFilter[] filters = 
				new InputFilter[] { new InputFilter.LengthFilter(12)};
		mEdtPhone.setFilters(filters); 
		mEdtPhone.addTextChangedListener(new PhoneNumberTextWatcher(mEdtPhone));
	}
	
	/***
	 * map the values to edittext
	 */
	private void setupSignupWidgets(){
		
		// A local instance is used because mWHTKUtility is only assigned in onCreate after this
		// method returns.
		WHTKUtility whtkUtility = new WHTKUtility();
		
		//to get the string array of edittext Hint values
		mSignup_Edt_Hint_Text = getResources().getStringArray(R.array.signup_edt_hint);

		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
        LinearLayout signup_layout = (LinearLayout)findViewById(R.id.signup_layout);
	   	// Each hint gets one inflated row. The index i chooses the hint, the type passed to
	   	// setEditTextType and the string tag.
	   	for(int i=0;i<mSignup_Edt_Hint_Text.length;i++){
				
			// Because the root is null, the row's own layout attributes are not applied when it is
			// added to signup_layout.
			View view = mLayoutInflater.inflate(R.layout.sign_edit_text, null);
			
			EditText edtText = (EditText)view.findViewById(R.id.edttext);
			edtText.setHint(mSignup_Edt_Hint_Text[i]);
			edtText.setTextSize(18f);
			edtText.setHintTextColor(Color.rgb(17,116,148));
			edtText.setPadding(15, 15, 0, 0);
			edtText.setSingleLine(true);
			edtText.setTextColor(Color.WHITE);
			whtkUtility.setEditTextType(edtText, i);
			// The tag holds the index as text, for example "3" for the password row.
			edtText.setTag(i+"");
			
			View line = view.findViewById(R.id.line);
			// Only the last row loses its divider line.
			if(i==mSignup_Edt_Hint_Text.length-1)
				line.setVisibility(View.GONE);
			
			// Fields are matched by position, so the array order must be name, last name, email,
			// password, phone.
			if(i==0)
				mEdtName = edtText;
			else if(i==1)
				mEdtLastName = edtText;
			else if(i==2)
				mEdtEmail = edtText;
			else if(i==3){
				// This input type is set after setEditTextType, so it overrides whatever that call
				// gave index 3.
				mEdtPassword = edtText;
				//set password type on for the ET
				mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if(i==4){
				mEdtPhone = edtText;
				// The key listener limits typed characters to digits and hyphens, which matches
				// the format the phone text watcher works with.
				mEdtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
				mEdtPhone.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
				setUpPhoneFonts();
			}
			signup_layout.addView(view);
			
		}
	}
	
	/**
	 * Sets up the back navigation icon
	 */
	private void setupToolbar(){
		
		ImageView img_back = (ImageView)findViewById(R.id.back_navigation);
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// With SRC_ATOP every opaque pixel of the arrow is drawn in the white colour resource.
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		img_back.setBackground(upArrow);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent back_to_signup = new Intent(SignupActivity.this,SplashActivity.class);
				// The two clear flags remove the activities above and in the task, so the splash
				// screen starts fresh.
				back_to_signup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(back_to_signup);
				SignupActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the splash screen instead of simply popping this activity.
		GoBackToSplash();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.txt_Next:
			     sendSignupreq();
			     break;
			     
			case R.id.termsofuse:
				 context= this;
                 // With no network only the connection popup is shown and no screen is opened.
                 if(!mWHTKUtility.haveNetworkConnection(context)) {
						mWHTKUtility.internetConnectionPopup(context);
				}
				else{
			     Intent intent_termsofuse = new Intent(this,TermsofUseActivity.class);
			     // The page address travels to the target activity as the intent's data.
			     intent_termsofuse.setData(Uri.parse("http://www.appsite.example/content/terms"));
			     startActivity(intent_termsofuse);
				}
			     break;
			     
			case R.id.privacypolicytext:
				 context= this;
                 if(!mWHTKUtility.haveNetworkConnection(context)) 
                 {
						mWHTKUtility.internetConnectionPopup(context);
				 }
				 else
				 {
			     Intent intent_privacypolicy = new Intent(this,PrivacyPolicyActivity.class);
			     intent_privacypolicy.setData(Uri.parse("http://www.appsite.example/content/privacypolicy"));
			     startActivity(intent_privacypolicy);
				 }
			     break;
		
		}
		
	}

	/**
	 * This method is called to send the signup request
	 */
	private void sendSignupreq() {

		// The fields are read again here so the values match the screen even when no edit event
		// has run since.
		mName = mEdtName.getText().toString();
		mLastName = mEdtLastName.getText().toString();
		mEmail = mEdtEmail.getText().toString();
		mPassword = mEdtPassword.getText().toString();
		mPhone = mEdtPhone.getText().toString();

		Validation validation = new Validation();
		String errorMessage = validation.signUpValidation(mName, mLastName, mEmail, mPassword, mPhone);

		// Any text that is non-blank after trimming counts as an error. For example, "   " passes
		// as no error.
		if (errorMessage.trim().length() > 0) {
			new MaterialDialog.Builder(this).title("Who Has The Kids?").content(errorMessage).positiveText("OK").show();
		} else {

			if (!mWHTKUtility.haveNetworkConnection(SignupActivity.this)) {
				mWHTKUtility.internetConnectionPopup(SignupActivity.this);
			} else {
				//hide keyboard 
				WHTKUtility whtkUtility = new WHTKUtility();
				whtkUtility.hideKeyBoard(this);
				
				// This is the first of the two requests. It has no body, only the API key resource
				// as a header. Its request code sends the reply to the first case of httpResponse,
				// which then posts the actual signup.
				Hashtable<String, String> tableHeader = mPostRequestParam.getAPIKeyHeader(getString(R.string.X_API_KEY));

				HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(SignupActivity.this, null, null, tableHeader, HTTP_REQ_DEFAULT_KEY, HttpTaskExecutor.POST);
				httpTaskExecutor.execute(mUrlFactory.getSessionURL());
			}
		}		
	}
	
	/**
	 * Only the Next text colour changes; focus is not moved.
	 */
	private void setFocusOnNextButton(){
		
		mTextNextbutton.setTextColor(getResources().getColor(R.color.blue));
	}

	@Override
	public void httpResponse(String response, int requestCode) {
		
		switch(requestCode){
		
		   case HTTP_REQ_DEFAULT_KEY:
			   
				    KeyParser keyParser = new KeyParser();
					// The reply is parsed into a DefaultKeyBean. A false status ends the flow with
					// a dialog and sends no signup request, so the user can submit again.
					DefaultKeyBean defaultKeyBean = keyParser.parseDefaultKeyResponse(response);
					
					
					if (!defaultKeyBean.status) {
						String message = "Please try after some time...";
						if (defaultKeyBean.error != null) {
						    message = "Please try after some time";
						} else {
							message = "Please try after some time...";
						}

						new MaterialDialog.Builder(SignupActivity.this).title("Who Has The Kids?").content(message).positiveText("OK").show();
					} else {
						
						// The network is checked again before the second request. Without a
						// connection only the popup appears.
						if (!mWHTKUtility.haveNetworkConnection(SignupActivity.this)){
							mWHTKUtility.internetConnectionPopup(SignupActivity.this);
						}
						else{
						
							//save key in preference
							mPreference.savePreferences(getString(R.string.pref_X_API_KEY),defaultKeyBean.key);
						
							// This is a local helper used only for the time zone argument below.
							WHTKUtility whtkUtility = new WHTKUtility();
							
							//get the registration id
							String reg_id = mPreference.getStringValue("PROPERTY_REG_ID");
							
							// The values captured in sendSignupreq are used here. Password comes
							// before email, matching the parameter order of getSignUpParam.
							List<NameValuePair> params = mPostRequestParam.getSignUpParam(mName, mLastName, mPassword, mEmail, mPhone, getString(R.string.plateform),reg_id, whtkUtility.getTimeZone());
							// The header now carries the key just returned, not the key from the
							// resource used in the first request.
							Hashtable<String, String> header = mPostRequestParam.getSignUpHeader(defaultKeyBean.key);
							
							HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(SignupActivity.this,
									null, params, header, HTTP_REQ_SIGNUP, HttpTaskExecutor.POST);
							// HTTP_REQ_SIGNUP routes this reply to the second case below.
							httpTaskExecutor.execute(mUrlFactory.getSignUpURL());
						}						
					}
					
					break;
				
			
		case HTTP_REQ_SIGNUP:
		
					SignUpParser parser = new SignUpParser();
					// A success value of 0 shows the existing-account message. Any value other
					// than 0 or 1 shows nothing.
					SignUpBean signUpBean = parser.parseSignUpResponse(response);
					if (signUpBean.success == 0) {
					
					
					    new MaterialDialog.Builder(SignupActivity.this).title("Who Has The Kids?").content(R.string.sameIdLoginMessage).positiveText("LOGIN").negativeText("GOT IT").callback(new MaterialDialog.ButtonCallback() {
	                    @Override
	                      public void onPositive(MaterialDialog dialog) {
	                
	                   		 // The LOGIN button opens the login screen with the typed email passed
	                   		 // as the "Email" extra. This activity stays in the back stack.
	                   		 Intent intent_login = new Intent(SignupActivity.this,LoginActivity.class);
	                  		 String existingemailid = mEdtEmail.getText().toString();
	                   		 intent_login.putExtra("Email", existingemailid);
	                   		 startActivity(intent_login);

	                	}

	                       @Override
	                       public void onNegative(MaterialDialog dialog) {
	                       dialog.dismiss();
	                       }
			}).show();  
		
					}
					
					else if (signUpBean.success == 1) {
					
						//after signup, set the flag of home screen for display of popups
						mPreference.savePreferences(getString(R.string.pref_show_sec_dialog), false);
						mPreference.savePreferences(getString(R.string.pref_show_welcome_dialog), false);
						
	                  	// Stores the email and password that SplashActivity reads on a later
	                  	// launch to log in automatically.
	                  	mPreference.savePreferences(getString(R.string.pref_userId), signUpBean.iUserID);
	                  	mPreference.savePreferences(getString(R.string.pref_accessToken), signUpBean.accesstoken);
	                  	mPreference.savePreferences(getString(R.string.pref_email), signUpBean.vEmail);
	                  	mPreference.savePreferences(getString(R.string.pref_pass), mPassword);
	                  	mPreference.savePreferences(getString(R.string.pref_userType), signUpBean.eType);

	                  	
	                  	//for both user go to caregiver screen
	                  	
	                  	Intent intent = new Intent(SignupActivity.this ,CaregiverActivity.class);

	                  	// Clearing the task means back from the caregiver screen cannot return to
	                  	// signup.
	                  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                  	
	                  	intent.putExtra("name", mName);
	        			intent.putExtra("email", mEmail);
	        			intent.putExtra("phone", mPhone);
	        			intent.putExtra("SignupBean", signUpBean);
	        			
	        			startActivity(intent);

	        			finish();
				} 
					break;
		
			}
			
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toolbar home item takes the same route as the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			
			GoBackToSplash();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows no menu entries.
		return true;
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		mName = mEdtName.getText().toString();
	    mLastName = mEdtLastName.getText().toString();
		mEmail = mEdtEmail.getText().toString();
		mPassword = mEdtPassword.getText().toString();
		mPhone = mEdtPhone.getText().toString();
		
		//enable and highlight NEXT once all the required details are entered
		
		if (!TextUtil.isEmpty(mName) && !TextUtil.isEmpty(mLastName) && !TextUtil.isEmpty(mEmail) && !TextUtil.isEmpty(mPassword) && !TextUtil.isEmpty(mPhone)) {
			mTextNextbutton.setEnabled(true);
			setFocusOnNextButton();
		} else {
			mTextNextbutton.setEnabled(false);
			mTextNextbutton.setTextColor(Color.rgb(46, 139, 226));					
		}
		
	}
	
	/**
	 * Registration runs only when Play Services are available and getRegistrationId returns an
	 * empty string.
	 */
	private void getRegistrationKey(){
		
		//get the registration key 
		if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();
            }
        }
	}
	
	/**
	 * The back key and the home menu item both use this method.
	 */
	private void GoBackToSplash(){
		
		Intent splash_intent = new Intent(this,SplashActivity.class);
		//FLAG_ACTIVITY_CLEAR_TOP:To launch an Activity class on the root of the Task if it's an already opened Activity class. 
		splash_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splash_intent);
		finish();
	}
}
