/*
 * Collects registration details from a form, checks them, and posts them to a registration servlet
 * on a background thread. Replies come back to the UI thread through a Handler. On submit,
 * CheckInfoRight gates a worker thread. The worker posts SHOWDIALOG, sends the fields with an MD5
 * of the password, and maps the reply code to a FAILD, NORESPONSE or SUCCESS message. The worker
 * and the handler share the string fields and mSoundFunUser: the worker replaces mSoundFunUser
 * with the parsed reply before posting SUCCESS, and the handler then stores its fields and opens
 * MainActivity. initWidget must run before any click, because it creates the dialog, the user
 * object and the handler.
 */
package prisara.soundfun.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.ContractDialog;
import prisara.soundfun.MainActivity;
import prisara.soundfun.NetComunicateCons;
import prisara.soundfun.R;
import prisara.soundfun.openshare.NetUtil;
import prisara.soundfun.sound.SoundActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity {

	private Button mSubmitButton, mClearButton, mCancelButton, mQuickFillButton;

	private EditText mUserEditText, mShowNameEditText, mPasswordEditText,
			mConfirmEditText, mEmailEditText;

	private CheckBox mSignCheckBox;

	private ProgressDialog mProgressDialog;

	private ImageButton mShowContractButton;
	private TextView mHintsTextView;

	private Handler mRegisterHandler;

	/**
	 * Starts as an empty user and is replaced on the worker thread by the user parsed from a
	 * successful reply, which the SUCCESS branch then reads.
	 */
	private SoundFunUser mSoundFunUser;

	/**
	 * Filled by getAllPar on the UI thread and read later by the worker thread when it builds the
	 * request parameters.
	 */
	private String mUserString, mShowNameString, mPasswordString,
			mConfirmString, mEmailString;

	/**
	 * Codes for mRegisterHandler. A FAILD message may carry a "failmessage" string in its data
	 * bundle.
	 */
	protected static final int MSG_REGISTER_FAILD = 0;
	protected static final int MSG_REGISTER_NORESPONSE = 1;
	protected static final int MSG_REGISTER_SUCCESS = 2;
	protected static final int MSG_REGISTER_SHOWDIALOG = 3;
	protected static final int MSG_REGISTER_DISMISSDIALOG = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_registerpage);
		initWidget();
		// Adds this activity to the static list held by SoundActivity.
		SoundActivity.activityList.add(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics calls are paired: pause here and resume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initWidget() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在注册，请稍后！");
		// Not cancelable, so it stays up while a request is pending. Only handler messages dismiss
		// it.
		mProgressDialog.setCancelable(false);
		mSoundFunUser = new SoundFunUser();

		mSubmitButton = (Button) findViewById(R.id.user_register_submit);
		mSubmitButton.setOnClickListener(new MyBtnListener());

		mClearButton = (Button) findViewById(R.id.user_register_clear);
		mClearButton.setOnClickListener(new MyBtnListener());

		mCancelButton = (Button) findViewById(R.id.user_register_cancel);
		mCancelButton.setOnClickListener(new MyBtnListener());

		mQuickFillButton = (Button) findViewById(R.id.user_register_quickfill);
		mQuickFillButton.setOnClickListener(new MyBtnListener());

		mHintsTextView = (TextView) findViewById(R.id.user_register_state);

		mUserEditText = (EditText) findViewById(R.id.user_register_user);
		mShowNameEditText = (EditText) findViewById(R.id.user_register_showname);
		mPasswordEditText = (EditText) findViewById(R.id.user_register_password);
		mConfirmEditText = (EditText) findViewById(R.id.user_register_confirm);
		mEmailEditText = (EditText) findViewById(R.id.user_register_email);

		mSignCheckBox = (CheckBox) findViewById(R.id.user_register_sign);

		mShowContractButton = (ImageButton) findViewById(R.id.user_register_contrct);
		mShowContractButton.setOnClickListener(new MyBtnListener());

		// Built inside onCreate on the main thread, so handleMessage runs on the UI thread even
		// though the worker thread posts the messages.
		mRegisterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REGISTER_SUCCESS:
					Toast.makeText(RegisterActivity.this, "注册成功，正在为你登陆!",
							Toast.LENGTH_SHORT).show();
					/**
					 * 保存用户信息：账号，密码，名字，邮箱
					 */
					SharedPreferences mStatePreferences = getApplicationContext()
							.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);
					SharedPreferences.Editor mStatEditor = mStatePreferences.edit();

					// Each stored value is the field plus a "sec" suffix, turned into bytes with
					// the default charset, passed through SoundFunUser.encode and stored as a
					// String. For example, login name user123456 is stored as
					// encode("user123456sec").
					try {
						mStatEditor
								.putString("user",
										new String(SoundFunUser.encode((mSoundFunUser
												.getLoginNameString() + "sec")
												.getBytes())));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					TelephonyManager mTelephonyManager = (TelephonyManager) RegisterActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					// getDeviceId can return null, for example on devices without telephony. A
					// fixed fallback keeps the concatenation below from containing the text
					// "null".
					String imeiString = mTelephonyManager.getDeviceId();
					if (imeiString == null) {
						imeiString = "000000000000000";
					}
					try {
						// The "state" entry is the device id, then the password, then "sec",
						// encoded the same way as the other entries.
						mStatEditor
								.putString("state",
										new String(
												SoundFunUser
														.encode((imeiString
																+ mSoundFunUser
																		.getPasswordString() + "sec")
																.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						mStatEditor
								.putString(
										"showname",
										new String(
												SoundFunUser
														.encode((mSoundFunUser.getShowNameString() + "sec")
																.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						mStatEditor
								.putString("email",
										new String(SoundFunUser
												.encode((mSoundFunUser
														.getEmailString() + "sec")
														.getBytes())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// commit writes synchronously, so all four entries are saved before
					// MainActivity is started.
					mStatEditor.commit();

					/**
					 * 提交成功后跳转到主页面
					 */

					Intent jumpIntent = new Intent();
					Bundle mBundle = new Bundle();

					// The "jumptype" extra set to "share" tells MainActivity how it was reached.
					mBundle.putString("jumptype", "share");
					jumpIntent.putExtras(mBundle);
					jumpIntent.setClass(RegisterActivity.this,
							MainActivity.class);
					RegisterActivity.this.startActivity(jumpIntent);
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Finishing removes the registration page from the back stack after the jump.
					RegisterActivity.this.finish();

					break;

				case MSG_REGISTER_FAILD:
					mProgressDialog.dismiss();
					String failMessageString = "注册失败";
					// Messages sent with sendEmptyMessage have no data bundle, so they keep the
					// default failure text.
					if (msg.peekData() != null) {
						failMessageString = msg.getData().getString(
								"failmessage");
					}
					mHintsTextView.setText(failMessageString);
					break;
				case MSG_REGISTER_NORESPONSE:
					mProgressDialog.dismiss();
					mHintsTextView.setText("网络无反应，请保持网络畅通");
					break;
				case MSG_REGISTER_SHOWDIALOG:
					if (mProgressDialog != null) {
						mProgressDialog.show();
					}
					break;
				case MSG_REGISTER_DISMISSDIALOG:
					mProgressDialog.dismiss();
					break;
				default:
					break;
				}
			}

		};

	}

	// 获取输入的信息
	private void getAllPar() {
		// Every field is trimmed, so leading and trailing spaces are dropped before any length or
		// content check.
		mUserString = mUserEditText.getText().toString().trim();
		mShowNameString = mShowNameEditText.getText().toString().trim();
		mPasswordString = mPasswordEditText.getText().toString().trim();
		mConfirmString = mConfirmEditText.getText().toString().trim();
		mEmailString = mEmailEditText.getText().toString().trim();
	}

	// 验证输入的信息是否正确
	private boolean CheckInfoRight() {
		getAllPar();

		// 纠正名称内容
		if (mUserString.length() > 16 || mUserString.length() < 6) {
			mHintsTextView.setText("用户名不合规范，请修改为6-16个字符之间");
			return false;
		}
		if (mShowNameString.length() > 12 || mShowNameString.length() < 2) {
			mHintsTextView.setText("姓名不合规范，请修改为2-12个字符之间");
			return false;
		}

		// 纠正密码内容
		if (mPasswordString.length() > 16 || mPasswordString.length() < 6) {
			mHintsTextView.setText("密码不合规范，请修改为6-16个字符之间");
			return false;
		}
		// The confirmation is length-checked on its own, so a short confirmation is reported
		// before the mismatch check at the end.
		if (mConfirmString.length() > 16 || mConfirmString.length() < 6) {
			mHintsTextView.setText("密码不合规范，请修改为6-16个字符之间");
			return false;
		}

		// 检查邮箱长度是否过长
		if (mEmailString.length() > 35) {
			mHintsTextView.setText("邮箱过长!");
			return false;
		}
		// 检查名称中是否有特殊字符
		String reg = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";
		Pattern mPattern = Pattern.compile(reg);
		Boolean nameBoolean = mPattern.matcher(mUserString).matches();
		if (!nameBoolean) {
			mHintsTextView.setText("名称不能含有特殊字符");
			return false;
		}
		// 检查邮箱格式是否正确
		if (!mEmailString.equals("")) {
			String mailreg = "^\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)$";
			Pattern mMailPattern = Pattern.compile(mailreg);
			Boolean mailBoolean = mMailPattern.matcher(mEmailString).matches();
			if (!mailBoolean) {
				mHintsTextView.setText("邮箱格式不对哦！");
				return false;
			}
		}
		if (mUserString.equals("") || mShowNameString.equals("")
				|| mPasswordString.equals("") || mConfirmString.equals("")) {
			mHintsTextView.setText("重要信息不能为空！");
			return false;
		}
		// Because of the trim, this only catches spaces inside a value, such as "a b".
		if (mUserString.contains(" ") || mShowNameString.contains(" ")
				|| mEmailString.contains(" ")) {
			mHintsTextView.setText("名称和邮件信息中间不能有空格哦！！");
			return false;
		}

		// Compares the trimmed values, so passwords that differ only in outer spaces count as
		// equal.
		if (!mPasswordString.equals(mConfirmString)) {
			mHintsTextView.setText("两次输入密码不一样!");
			return false;
		}
		// Agreement to the contract is checked last, after all field rules pass.
		if (!mSignCheckBox.isChecked()) {
			mHintsTextView.setText("注册前请先同意共享协议!");
			return false;
		}

		return true;
	}

	/**
	 * Stateless, so each button gets its own instance and the view id picks the action.
	 */
	class MyBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_register_submit:
				if (CheckInfoRight()) {
					getAllPar();
					// 如果通过则提交服务器
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 显示提示旋转框
							mRegisterHandler
									.sendEmptyMessage(MSG_REGISTER_SHOWDIALOG);
							// 准备数据
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("registeruser",
									mUserString));
							// Only the MD5 digest from SoundFunUser.MD5Encode goes into the
							// parameters, not the typed password.
							params.add(new BasicNameValuePair(
									"registerpassword", SoundFunUser
											.MD5Encode(mPasswordString)));
							params.add(new BasicNameValuePair("registeremail",
									mEmailString));
							params.add(new BasicNameValuePair(
									"registershowname", mShowNameString));
							// A null reply or an IOException leaves result empty. The else branch
							// reports that as NORESPONSE when its code is not REG_FAIL.
							String result = "";
							// 提交到服务器并接受返回数据
							try {
								String resulttmp = NetUtil
										.RequestPost(
												RegisterActivity.this,
												"http://soundfun.example:8080/SoundFunWeb/servlet/SoundFunRegisterServlet",
												params);
								if (resulttmp != null) {
									result = resulttmp;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

							// REG_FAIL is tested first, and the reply entity becomes the hint text
							// shown by the FAILD case.
							if (NetComunicateCons
									.getResponseCode(result) == NetComunicateCons.REG_FAIL) {
								Bundle mBundle = new Bundle();
								mBundle.putString(
										"failmessage",
										NetComunicateCons
												.getResponseEntity(result));
								Message mMessage = new Message();
								mMessage.what = MSG_REGISTER_FAILD;
								mMessage.setData(mBundle);
								mRegisterHandler.sendMessage(mMessage);
							} else {
								if (result.equals("")) {
									mRegisterHandler
											.sendEmptyMessage(MSG_REGISTER_NORESPONSE);
								} else if (NetComunicateCons
										.getResponseCode(result) == NetComunicateCons.REG_SUCCESS) {
									// The TypeToken supplies the Type that Gson needs to parse the
									// reply entity as a SoundFunUser. The field is assigned before
									// SUCCESS is posted, so the handler sees the new user.
									Type typetemType = new TypeToken<SoundFunUser>() {
									}.getType();
									Gson gson = new Gson();
									mSoundFunUser = gson
											.fromJson(
													NetComunicateCons
															.getResponseEntity(result),
													typetemType);
									mRegisterHandler
											.sendEmptyMessage(MSG_REGISTER_SUCCESS);
								} else {
									// Any other reply code posts FAILD without a bundle, so the
									// default failure text is shown.
									mRegisterHandler
											.sendEmptyMessage(MSG_REGISTER_FAILD);
								}
							}
						}
					}).start();
				}
				break;
			case R.id.user_register_clear:
				// Clearing does not restore the visible-password input type that quick fill sets.
				mUserEditText.setText("");
				mShowNameEditText.setText("");
				mConfirmEditText.setText("");
				mEmailEditText.setText("");
				mPasswordEditText.setText("");
				mSignCheckBox.setChecked(false);
				break;
			case R.id.user_register_cancel:
				RegisterActivity.this.finish();
				break;
			case R.id.user_register_quickfill:
				// Fills in values that pass CheckInfoRight. The user name is "user" plus 6 digits,
				// giving 10 characters (for example user483920). The password is 16 base-36
				// characters, because each nextInt(36) gives one of 0–9 or a–z. The name is the
				// 3-character default plus 5 digits, giving 8 characters, within the 2–12 rule.
				String randomUserString = "user";
				String randomPasswordString = "";
				String randomNameString = "无名氏";
				SecureRandom secureRandom = new SecureRandom();
				while (randomUserString.length() < 10) {
					randomUserString += String.valueOf((int) (Math.random() * 10));
				}
				while (randomPasswordString.length() < 16) {
					randomPasswordString += Integer.toString(secureRandom
							.nextInt(36), 36);
				}
				while (randomNameString.length() < 8) {
					randomNameString += String.valueOf((int) (Math
							.random() * 10));
				}

				mUserEditText.setText(randomUserString);
				mShowNameEditText.setText(randomNameString);
				mPasswordEditText.setText(randomPasswordString);
				mConfirmEditText.setText(randomPasswordString);
				// Shows the generated password in plain text so the user can read it before
				// submitting.
				mPasswordEditText
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mConfirmEditText
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// The empty email skips the format check, and ticking the box satisfies the
				// agreement rule.
				mEmailEditText.setText("");
				mSignCheckBox.setChecked(true);
				break;
			case R.id.user_register_contrct:
				// Opens the contract dialog that the agreement checkbox refers to.
				ContractDialog mContractDialog = new ContractDialog(
						RegisterActivity.this);
				mContractDialog.show();
				break;
			default:
				break;
			}
		}
	}
}
