/*
 * Runs the login screen: it reads an email and password, validates them and posts them to the
 * login endpoint, and it also offers a forgot-password dialog that posts an email address. Both
 * flows need an API key stored in preferences. When no key is stored, a session request fetches
 * one first, and httpResponse then resumes whichever flow isForgetReq names. Each request carries
 * one of three request codes, and httpResponse switches on that code to pick a parser. A
 * successful login saves the user's details to preferences and replaces the task with
 * HomeActivity, passing the parsed bean along.
 */
package com.miriro.whtk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.DefaultKeyBean;
import com.miriro.whtk.beans.ForgotPasswordDetailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ForgotpasswordParser;
import com.miriro.whtk.parser.KeyParser;
import com.miriro.whtk.parser.SignUpParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.Validation;
import com.miriro.whtk.util.WHTKUtility;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Acts as its own click listener and is passed to every HttpTaskExecutor, whose results come back
 * through httpResponse tagged with a request code.
 */
public class LoginActivity extends WHTKBaseActivity implements
		View.OnClickListener, HTTPResponseUpdator {

	private Preference mPreference;

	/**
	 * Read from the "locked" preference only on toolbar back navigation, which does anything only
	 * when the value is false.
	 */
	Boolean yourLocked;

	private EditText mEnterMail;
	private TextView mEdtPasswordLink;
	private EditText mEnterPassword;
	private Button mSubmit;

	/**
	 * These request codes are handed to HttpTaskExecutor and matched again in httpResponse to
	 * choose how the reply is parsed.
	 */
	private final int HTTP_REQ_DEFAULT_KEY = 1;
	private final int HTTP_REQ_LOGIN = 2;
	private final int HTTP_REQ_FORGET_PASS = 3;

	/**
	 * Set true by the password link and false by submit. After a key fetch it decides whether the
	 * forgot-password request or the login request follows.
	 */
	private boolean isForgetReq;
	/**
	 * Holds the email typed in the forgot-password dialog, so sendForgetPassWordReq can still read
	 * it after a key round trip.
	 */
	private String mForgetEmail;

	/* User Name and password */
	private String mUserName;
	/**
	 * Both values are captured, trimmed, in onSubmitClick and read later by sendLoginRequest.
	 * mPassword is also stored in preferences after a successful login.
	 */
	private String mPassword;

	private WHTKUtility mWHTKUtility;

	private URLFactory mUrlFactory;

	private PostRequestParam mPostRequestParam = null;
	private Context context;

	private Toolbar toolbar;

	String regid;
	GoogleCloudMessaging gcm;
	private View positiveAction;
	/**
	 * Keeps the launching intent so back navigation can compare its Email extra with the current
	 * text of the email field.
	 */
	Intent intent_existuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Colours the status bar only on API 21 and up, where setStatusBarColor exists. The
		// system-bar flag must be set and the translucent flag cleared for the colour to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.status_bar_color_DarkBlue));

		}

		setContentView(R.layout.activity_loginactivity);

		// The activity opens with the soft keyboard hidden, even though one field is given focus
		// below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Must run before the prefill and focus code below, which uses the fields this binds.
		setupUI();
		getRegistrationKey();

		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(this);
		mUrlFactory = new URLFactory();
		intent_existuser = getIntent();

		// The Email extra prefills the field. With the extra present, focus goes straight to the
		// password; when it is null, focus goes to the email field.
		String loginid = intent_existuser.getStringExtra("Email");

		mEnterMail.setText(loginid);
		if(loginid == null){
			mEnterMail.requestFocus();
		}
		else
		{
			mEnterPassword.requestFocus();
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar_signUp);
		TextView txt_Title = (TextView) findViewById(R.id.txt_Title);
		TextView txt_Next = (TextView) findViewById(R.id.txt_Next);

		txt_Next.setVisibility(View.INVISIBLE);
		txt_Title.setText(getResources().getString(R.string.loginheader));
		ImageView img_back = (ImageView) findViewById(R.id.back_navigation);

		// Tints the back arrow white; SRC_ATOP keeps the arrow's shape and replaces only its
		// colour.
		Drawable upArrow = getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		img_back.setBackground(upArrow);

		img_back.setOnClickListener(this);

	}

	/**
	 * Runs only when checkPlayServices passes, and calls registerInBackground when
	 * getRegistrationId returns an empty id. Login later sends whatever id preferences hold under
	 * PROPERTY_REG_ID.
	 */
	private void getRegistrationKey() {

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (regid.isEmpty()) {
				registerInBackground();
			}
		}

	}

	private void setupUI() {
		mEnterPassword = (EditText) findViewById(R.id.enterpassword);
		mEnterMail = (EditText) findViewById(R.id.enteremail);
		mEdtPasswordLink = (TextView) findViewById(R.id.passwordlink);
		mSubmit = (Button) findViewById(R.id.submit);

		mSubmit.setOnClickListener(this);
		mEdtPasswordLink.setOnClickListener(this);
		// Pressing Done in the password field submits just like the button. Other actions return
		// false, so their default handling still runs.
		mEnterPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onSubmitClick();
							handled = true;
						}
						return handled;
					}
				});

	}

	/**
	 * Device back always returns to the splash screen, without the lock check that the toolbar
	 * arrow makes.
	 */
	@Override
	public void onBackPressed() {
		GoBackToSplash();

	}

	/**
	 * Validation returns an empty string when both fields pass, and any other text is shown as the
	 * error. With valid input and a connection, a missing API key first triggers a session-key
	 * request, and its response then continues to sendLoginRequest.
	 */
	public void onSubmitClick() {
		WHTKUtility util = new WHTKUtility();
		util.hideKeyBoard(LoginActivity.this);
		// Cleared here so that a key response, if one follows, resumes login rather than
		// forgot-password.
		isForgetReq = false;
		Validation validation = new Validation();
		mUserName = mEnterMail.getText().toString().trim();
		mPassword = mEnterPassword.getText().toString().trim();
		String errorMessage = validation.loginValidation(mUserName, mPassword);
		if (errorMessage.trim().length() > 0) {

			new MaterialDialog.Builder(LoginActivity.this)
					.title("Who Has The Kids?").content(errorMessage)
					.positiveText("OK").show();

		} else {
			if (!mWHTKUtility.haveNetworkConnection(LoginActivity.this)) {

				mWHTKUtility.internetConnectionPopup(LoginActivity.this);

			} else {
				String apiKey = mPreference.getStringValue(getString(R.string.pref_X_API_KEY));

				if (apiKey.length() == 0) {
					Hashtable<String, String> tableHeader = mPostRequestParam
							.getAPIKeyHeader(getString(R.string.X_API_KEY));
					HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
							LoginActivity.this, null, null, tableHeader,
							HTTP_REQ_DEFAULT_KEY, HttpTaskExecutor.POST);
					httpTaskExecutor.execute(mUrlFactory.getSessionURL());

				} else {
					sendLoginRequest();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.passwordlink:

			isForgetReq = true;
			showForgetPasswordDialog();
			break;
		case R.id.submit:
			onSubmitClick();
			break;
		case R.id.back_navigation:

			// Does nothing when the locked preference is true. If the email field still equals the
			// Email extra, it returns to SignupActivity and sets locked to true only when that
			// extra is empty. Any other text, or a missing extra (equals against null is false),
			// returns to SplashActivity instead.
			yourLocked = mPreference.getBoolean("locked");
			if (yourLocked == false) {

				String email = mEnterMail.getText().toString().trim();

				String emailgetbyintent = intent_existuser
						.getStringExtra("Email");

				if (email.equals(emailgetbyintent)) {

					Intent splash_intent = new Intent(this,
							SignupActivity.class);
					splash_intent.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(splash_intent);
					
					// Hides the keyboard from the email field's window before the activity
					// finishes.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterMail.getWindowToken(), 0);
					
					if (emailgetbyintent.length() > 0) {
						mPreference.savePreferences("locked", false);
					} else {
						mPreference.savePreferences("locked", true);
					}
					finish();
				} else {

					Intent splash_intent = new Intent(this,
							SplashActivity.class);
					splash_intent.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(splash_intent);
					finish();

				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Clears the task, restarts at SplashActivity and finishes this screen.
	 */
	private void GoBackToSplash() {
		Intent splash_intent = new Intent(this, SplashActivity.class);
		splash_intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splash_intent);
		finish();
	}

	/**
	 * Sends the username, password, platform string, stored registration id and device time zone,
	 * with the stored API key in the header. It needs mUserName and mPassword set by onSubmitClick
	 * and a stored key.
	 */
	private void sendLoginRequest() {

		WHTKUtility util = new WHTKUtility();

		Hashtable<String, String> tableHeader = mPostRequestParam
				.getSignUpHeader(mPreference
						.getStringValue(getString(R.string.pref_X_API_KEY)));
		String regid = mPreference.getStringValue("PROPERTY_REG_ID");
		List<NameValuePair> loginParam = mPostRequestParam.getLoginParam(
				mUserName, mPassword, getString(R.string.plateform), regid,
				util.getTimeZone());
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
				LoginActivity.this, null, loginParam, tableHeader,
				HTTP_REQ_LOGIN, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getLoginURL());

	}

	/**
	 * Dispatches on the request code that was given to HttpTaskExecutor when the request was made.
	 */
	@Override
	public void httpResponse(String response, int requestType) {
		switch (requestType) {
		case HTTP_REQ_DEFAULT_KEY:
			KeyParser keyParser = new KeyParser();
			DefaultKeyBean defaultKeyBean = keyParser
					.parseDefaultKeyResponse(response);

			// A failed key fetch always shows the same retry message, whatever error the bean
			// carries.
			if (defaultKeyBean.status == false) {
				String message;
				if (defaultKeyBean.error != null) {
					message = "Please try after some time";
				}
				message = "Please try after some time";
				new MaterialDialog.Builder(this).title("Who Has The Kids?")
						.content(message).positiveText("OK").show();

			} else {
				// Connectivity is checked again because the follow-up request is sent straight
				// after the key is stored.
				if (mWHTKUtility.haveNetworkConnection(LoginActivity.this)) {

					mPreference.savePreferences(
							getString(R.string.pref_X_API_KEY),
							defaultKeyBean.key);
					if (isForgetReq == true) {
						sendForgetPassWordReq();
					} else {
						sendLoginRequest();
					}
				} else {
					mWHTKUtility.internetConnectionPopup(LoginActivity.this);

				}
			}

			break;
		case HTTP_REQ_LOGIN:

			SignUpParser signUpParser = new SignUpParser();
			SignUpBean bean = signUpParser.parseSignUpResponse(response);
			// Only success values 0 and 1 lead to any action; any other value shows nothing and
			// stays on this screen.
			if (bean.success == 0) {
				new MaterialDialog.Builder(this).title("Who Has The Kids?")
						.content(bean.message).positiveText("OK").show();
			} else if (bean.success == 1) {

				// When the returned user id differs from the stored one, the security and welcome
				// dialog flags are reset to false. The same user keeps the flags they already had.
				if(!bean.iUserID.equalsIgnoreCase(mPreference.getStringValue(getString(R.string.pref_userId))))
				{
					mPreference.savePreferences(getString(R.string.pref_show_sec_dialog), false);
					mPreference.savePreferences(getString(R.string.pref_show_welcome_dialog), false);
				}

				mPreference.savePreferences(getString(R.string.pref_userId),bean.iUserID);
				mPreference.savePreferences(getString(R.string.pref_accessToken), bean.accesstoken);
				mPreference.savePreferences(getString(R.string.pref_email),bean.vEmail);
				mPreference.savePreferences(getString(R.string.pref_pass), mPassword);
				mPreference.savePreferences(getString(R.string.pref_userType),bean.eType);

				// Sets all six list timestamps to the same fixed value for the user who just
				// signed in.
				mPreference.savePreferences(getString(R.string.pref_apptList_Timestamp), "0000-00-00 00:00:00");
				mPreference.savePreferences(getString(R.string.pref_HomeScreenList_Timestamp), "0000-00-00 00:00:00");
				mPreference.savePreferences(getString(R.string.pref_HandoffListHomeScreen_Timestamp), "0000-00-00 00:00:00");
				mPreference.savePreferences(getString(R.string.pref_todoComList_Timestamp), "0000-00-00 00:00:00");
				mPreference.savePreferences(getString(R.string.pref_todoUnList_Timestamp), "0000-00-00 00:00:00");
				mPreference.savePreferences(getString(R.string.pref_HandoffList_Timestamp), "0000-00-00 00:00:00");

				// NEW_TASK together with CLEAR_TASK replaces the whole back stack, so back from
				// HomeActivity does not return here. The bean travels as the SignupBean extra.
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("SignupBean", bean);
				startActivity(intent);
				finish();

			}

			break;

		
		case HTTP_REQ_FORGET_PASS:
			ForgotpasswordParser forgotParser = new ForgotpasswordParser();
			ForgotPasswordDetailBean beanforget = forgotParser
					.parseForgotResponse(response);
			// A success value of 0 is always shown as an unknown email, whatever the parsed bean
			// holds.
			if (beanforget.success == 0) {
				String messages = "Email does not exist";
				new MaterialDialog.Builder(this).title("Who Has The Kids?")
						.content(messages).positiveText("OK").show();
			} else if (beanforget.success == 1) {

				new MaterialDialog.Builder(this).title("Who Has The Kids?")
						.content(getResources().getString(R.string.forgotPassSuccess))
						.positiveText("OK").show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Posts mForgetEmail with the stored API key in the header. It is called directly from the
	 * dialog or from the key response.
	 */
	private void sendForgetPassWordReq() {
		Hashtable<String, String> header = mPostRequestParam
				.getForgetHeader(mPreference
						.getStringValue(getString(R.string.pref_X_API_KEY)));
		List<NameValuePair> param = mPostRequestParam
				.getForgetPasswordParam(mForgetEmail);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(LoginActivity.this,
				null, param, header, HTTP_REQ_FORGET_PASS, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(mUrlFactory.getForgetPasswordURL());

	}

	/**
	 * OK reads the emailId field of the custom layout, and empty or malformed input opens
	 * showDialoggMessages. A valid email follows the same key-first path as login, with
	 * isForgetReq already set to true by onClick.
	 */
	private void showForgetPasswordDialog() {
		MaterialDialog dialog = new MaterialDialog.Builder(LoginActivity.this)
				.title("Who Has The Kids?")
				.customView(R.layout.forgot_password, true)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {

						EditText emailInput = (EditText) dialog
								.getCustomView().findViewById(R.id.emailId);
						String strEmail = emailInput.getText().toString()
								.trim();
						mForgetEmail = strEmail;
						if (strEmail.length() == 0) {
							showDialoggMessages();

						} else {
							boolean isemail = WHTKUtility.isEmail(strEmail);
							if (isemail) {

								if (!mWHTKUtility
										.haveNetworkConnection(LoginActivity.this)) {
									mWHTKUtility
											.internetConnectionPopup(LoginActivity.this);
								} else {

									String apiKey = mPreference
											.getStringValue(getString(R.string.pref_X_API_KEY));

									if (apiKey.length() == 0) {
										Hashtable<String, String> tableHeader = mPostRequestParam
												.getAPIKeyHeader(getString(R.string.X_API_KEY));
										HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(
												LoginActivity.this, null, null,
												tableHeader,
												HTTP_REQ_DEFAULT_KEY, HttpTaskExecutor.POST);
										httpTaskExecutor.execute(mUrlFactory
												.getSessionURL());
									} else {
										sendForgetPassWordReq();
									}

								}
							} else {
								showDialoggMessages();
							}

						}

					}

					@Override
					public void onNegative(MaterialDialog dialog) {
					}
				}).build();

		dialog.show();
	}

	/**
	 * Reports an invalid forgot-password email; its OK button reopens the entry dialog so the user
	 * can try again.
	 */
	private void showDialoggMessages() {
		new MaterialDialog.Builder(context)
		.title("Who Has The Kids?")
		.content("Please insert valid email address")
		.positiveText("OK")
		.neutralText("CANCEL")
		.callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onPositive(MaterialDialog dialog) {
				showForgetPasswordDialog();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {

			}
		}).show();
	}

	/**
	 * The Up item behaves like device back and returns to the splash screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			GoBackToSplash();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * After the base teardown, passes the root of the inflated layout (the first child of the
	 * content frame) to WHTKUtility.removeView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		ViewGroup viewGroup = ((ViewGroup) ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0));

		WHTKUtility.removeView(viewGroup);

	}
}
