/*
 * Runs the login screen: it checks the typed name and password, posts them to a login servlet on a
 * background thread, and reports the outcome to the main thread through a Handler. A worker thread
 * sends the name and the MD5 of the password, reads a response code, and on success fills
 * mSoundFunUser from the JSON response body. The handler then stores encoded user fields in the
 * "SoundFunUser" preferences and closes the screen, setting a result code chosen by the request
 * type passed in by the caller. On failure or an empty response, the handler shows a red message
 * and re-enables the inputs.
 */
package prisara.soundfun.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.NetComunicateCons;
import prisara.soundfun.R;
import prisara.soundfun.openshare.NetUtil;
import prisara.soundfun.openshare.ShareActivity;
import prisara.soundfun.sound.SoundActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {

	/**
	 * Written by the worker thread from the response JSON just before MSG_LOGINSUCCESS is sent,
	 * and read only by the handler's success branch.
	 */
	private SoundFunUser mSoundFunUser;

	private EditText mLoginNameEditText;
	private EditText mPasswordEditText;

	private Button mFastRegButton;
	private Button mSubmitButton;
	private Button mFindpasswordButton;

	private Button mBackButton;
	private TextView mLoginState;
	private ProgressDialog mProgressDialog;

	/**
	 * Built in initWidget on the main thread, so handleMessage runs there even though the worker
	 * thread sends the messages.
	 */
	private Handler mLoginHandler;

	public final int MSG_LOGINSUCCESS = 1;
	public final int MSG_LOGINFAIL = 2;
	public final int MSG_LOGINNORESPONSE = 3;

	/**
	 * Stays "" when the intent has no extras, and becomes "normal" when extras exist without
	 * "RequestType". Only "listRequest" and "sharefileRequest" lead to a specific result code; any
	 * other value just finishes.
	 */
	private String mrequestype = "";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a default canceled result up front, so backing out or any other finish without a
		// successful login reports cancellation with the original intent.
		setResult(RESULT_CANCELED, getIntent());
		setContentView(R.layout.layout_user_loginpage);
		try {

			initWidget();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initData();
		// Adds this screen to SoundActivity's shared static activity list.
		SoundActivity.activityList.add(this);
	}

	private void initData() {
		Intent typeIntent = getIntent();
		Bundle extras = typeIntent.getExtras();
		if (extras != null) {
			if (extras.getString("RequestType") != null)
				mrequestype = extras.getString("RequestType");
			else {
				mrequestype = "normal";
			}
		}

	}

	private void initWidget() throws UnsupportedEncodingException {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在为您登录!");

		mProgressDialog.setCancelable(false);
		mFastRegButton = (Button) findViewById(R.id.user_login_fastreg);
		mFastRegButton.setOnClickListener(new BtnListener());
		mSubmitButton = (Button) findViewById(R.id.user_login_submit);
		mSubmitButton.setOnClickListener(new BtnListener());
		mFindpasswordButton = (Button) findViewById(R.id.user_login_back2);
		mFindpasswordButton.setOnClickListener(new BtnListener());
		mLoginNameEditText = (EditText) findViewById(R.id.user_login_loginname);
		mPasswordEditText = (EditText) findViewById(R.id.user_login_password);
		mLoginState = (TextView) findViewById(R.id.user_login_state);
		mBackButton = (Button) findViewById(R.id.user_login_back);
		mBackButton.setOnClickListener(new BtnListener());

		// Each case dismisses the progress dialog and re-enables the inputs that were disabled
		// before the request started.
		mLoginHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_LOGINSUCCESS:
					setWidgetEnable();

					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// Store the logged-in user's details encoded in preferences
					SharedPreferences mStatePreferences = getApplicationContext()
							.getSharedPreferences("SoundFunUser",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor mStatEditor = mStatePreferences
							.edit();
					try {
						// Each stored value is the field with "sec" appended, turned into bytes,
						// passed through SoundFunUser.encode, and rebuilt as a String with the
						// default charset. For example, the login name "alice5" is encoded as the
						// bytes of "alice5sec".
						mStatEditor.putString("user", new String(SoundFunUser
								.encode((mSoundFunUser.getLoginNameString() + "sec")
										.getBytes())));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// If no device ID is available, a fixed fifteen-character string is used
					// instead, so the concatenation below does not begin with "null".
					String imeiString = mTelephonyManager.getDeviceId();

					if (imeiString == null)
						imeiString = "000000000000000";

					try {
						mStatEditor.putString("state", new String(SoundFunUser
								.encode((imeiString + mSoundFunUser
										.getPasswordString() + "sec")
										.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						mStatEditor.putString("showname", new String(
								SoundFunUser.encode((mSoundFunUser
										.getShowNameString() + "sec")
										.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						mStatEditor.putString("email", new String(SoundFunUser
								.encode((mSoundFunUser.getEmailString() + "sec")
										.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// commit writes the values synchronously, so they are saved before finish is
					// called.
					mStatEditor.commit();
					// The caller learns which action to resume from the result code. These
					// branches replace the canceled result set in onCreate.
					if (mrequestype.equals("listRequest")) {
						setResult(ShareActivity.RESULT_CODE_MYLIST, null);
						finish();
					} else if (mrequestype.equals("sharefileRequest")) {
						setResult(ShareActivity.RESULT_CODE_SHAREFILE, null);
						finish();
					} else {
						finish();
					}

					break;
				case MSG_LOGINFAIL:
					mLoginState.setTextColor(Color.RED);
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					String messageString = "登录失败";
					// A failure sent with sendEmptyMessage carries no Bundle, so peekData returns
					// null and the default failure text is kept.
					if (msg.peekData() != null)
						messageString = msg.getData().getString("failmessage");
					mLoginState.setText(messageString);
					setWidgetEnable();
					break;
				case MSG_LOGINNORESPONSE:
					setWidgetEnable();
					mLoginState.setTextColor(Color.RED);
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mLoginState.setText("网络超时，请检查网络！");
					break;

				default:
					break;
				}
			};
		};

	}

	/**
	 * Undoes setWidgetDisable. It is called on every handler outcome so the user can try again.
	 */
	private void setWidgetEnable() {
		mLoginNameEditText.setEnabled(true);
		mPasswordEditText.setEnabled(true);
		mSubmitButton.setEnabled(true);
		mFindpasswordButton.setEnabled(true);
		mBackButton.setEnabled(true);
		mFastRegButton.setEnabled(true);
	}

	private void setWidgetDisable() {
		mLoginNameEditText.setEnabled(false);
		mPasswordEditText.setEnabled(false);
		mSubmitButton.setEnabled(false);
		mFindpasswordButton.setEnabled(false);
		mBackButton.setEnabled(false);
		mFastRegButton.setEnabled(false);

	}

	class BtnListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			// The button held in mFindpasswordButton has the same effect as back: it only closes
			// the screen.
			case R.id.user_login_back:
			case R.id.user_login_back2:

				finish();
				break;
			case R.id.user_login_submit:
				// This emptiness check uses the untrimmed text, while the length check below trims
				// it. For example, "   " passes this check but has a trimmed length of 0 and is
				// rejected below.
				if (mLoginNameEditText.getText().toString().equals("")
						|| mPasswordEditText.getText().toString().equals("")) {
					mLoginState.setText("用户名和密码不能为空");
					break;
				}
				// Both trimmed lengths must fall between 5 and 16 inclusive. For example, "abcd"
				// (4) is rejected and "abcde" (5) is accepted.
				if (!(mLoginNameEditText.getText().toString().trim().length() >= 5
						&& mLoginNameEditText.getText().toString().trim()
								.length() <= 16
						&& mPasswordEditText.getText().toString().trim()
								.length() >= 5 && mPasswordEditText.getText()
						.toString().trim().length() <= 16)) {
					mLoginState.setText("信息长度错误（6位-16位）");
					break;
				}

				setWidgetDisable();

				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				mLoginNameEditText.setEnabled(false);
				mPasswordEditText.setEnabled(false);

				// The request runs off the main thread. Results go back only through mLoginHandler
				// messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The name is sent untrimmed, and the password is sent as the MD5Encode of
						// its untrimmed text, so surrounding spaces count toward both values.
						params.add(new BasicNameValuePair("user",
								String.valueOf(mLoginNameEditText.getText())));
						params.add(new BasicNameValuePair("password",
								SoundFunUser
										.MD5Encode(String.valueOf(mPasswordEditText
												.getText()))));
						// If RequestPost throws IOException, result stays "", which the branches
						// below treat as no response unless the fail-code check matches first.
						String result = "";
						try {
							result = NetUtil
									.RequestPost(
											LoginActivity.this,
											"http://www.soundapp.example:8080/SoundFunWeb/servlet/SoundFunLoginServlet",
											params);

						} catch (IOException e) {
							e.printStackTrace();
						}

						// The order of checks matters: the fail code is tested first, then the
						// empty response, then success. Any other response sends MSG_LOGINFAIL
						// with no data, so the generic failure text is shown.
						if (NetComunicateCons.getResponseCode(result) == NetComunicateCons.LOGIN_FAIL) {
							Message mMessage = new Message();
							Bundle mBundle = new Bundle();
							mBundle.putString("failmessage",
									NetComunicateCons.getResponseEntity(result));
							mMessage.setData(mBundle);
							mMessage.what = MSG_LOGINFAIL;
							mLoginHandler.sendMessage(mMessage);
						} else if (result.equals("")) {
							mLoginHandler.sendEmptyMessage(MSG_LOGINNORESPONSE);
						} else if (NetComunicateCons.getResponseCode(result) == NetComunicateCons.LOGIN_SUCCESS) {
							// TypeToken supplies the target type for Gson to build a SoundFunUser
							// from the response entity.
							Type typetemType = new TypeToken<SoundFunUser>() {
							}.getType();
							Gson gson = new Gson();
							mSoundFunUser = gson
									.fromJson(
											NetComunicateCons
													.getResponseEntity(result),
											typetemType);
							mLoginHandler.sendEmptyMessage(MSG_LOGINSUCCESS);
						} else {
							mLoginHandler.sendEmptyMessage(MSG_LOGINFAIL);
						}
					}
				}).start();

				break;
			case R.id.user_login_fastreg:
				// Quick registration opens RegisterActivity and closes this screen, so the caller
				// gets the canceled result set in onCreate.
				Intent mRegisterIntent = new Intent();
				mRegisterIntent
						.setClass(LoginActivity.this, RegisterActivity.class);

				startActivity(mRegisterIntent);
				finish();

				break;

			}
		}

	}
}
