/*
 * Shows a change-password form: the username is filled in from Constans.getLocalUserName and
 * locked, and the user enters the old, new and confirmed passwords. Submitting copies the fields
 * into strings, checks them locally, then posts them on a worker thread while a non-cancelable
 * progress dialog blocks the screen. The worker reports the result only by sending MSG_SUCCESS,
 * MSG_FAIL or MSG_OVERTIME to mHandler, which dismisses the dialog, shows a hint or, on success,
 * stores a new encoded "state" value in the "SoundFunUser" preferences and closes the screen.
 */
package prisara.soundfun.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.Constans;
import prisara.soundfun.NetComunicateCons;
import prisara.soundfun.R;
import prisara.soundfun.sound.SoundActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ChangePasswordActivity extends Activity {
	
	/* UI */
	private EditText mUserEditText;
	private EditText mOriPswEditText;
	private EditText mNewPswEditText;
	private EditText mConfirmEditText;
	private Button mChangeButton;
	private Button mCancelButton;
	private TextView mHintsTextView;
	private ProgressDialog mProgressDialog;
	
	/**
	 * These copies are taken on the UI thread by initChangePar and then read by the worker thread;
	 * they are not changed while a request runs.
	 */
	private String mUsernameString = "";
	private String mOriPswString = "";
	private String mNewPswString = "";
	private String mConfirmString = "";
	
	/* handler */
	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FAIL = 1;
	protected static final int MSG_OVERTIME = 2;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_changepassword);
		SoundActivity.activityList.add(this);
		initWidget();
	}
	
	private void initWidget(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在为您处理！");
		mProgressDialog.setCancelable(false);
		mChangeButton = (Button)findViewById(R.id.user_changepassword_submit);
		mCancelButton = (Button)findViewById(R.id.user_changepassword_cancel);
		mChangeButton.setOnClickListener(new ButtonListener());
		mCancelButton.setOnClickListener(new ButtonListener());
		mUserEditText = (EditText)findViewById(R.id.user_changepassword_user);
		mUserEditText.setEnabled(false);
		mUserEditText.setText(Constans.getLocalUserName(this));
		mOriPswEditText = (EditText)findViewById(R.id.user_changepassword_oripsw);
		mOriPswEditText.requestFocus();
		mNewPswEditText = (EditText)findViewById(R.id.user_changepassword_password);
		mConfirmEditText = (EditText)findViewById(R.id.user_changepassword_confirm);
		
		mHintsTextView = (TextView)findViewById(R.id.user_changepassword_state);
		
		// The Handler is created on the main thread, so handleMessage runs there and may touch the
		// dialog and views that the worker thread must not touch.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_FAIL:
					String messageString;
					// A failure carries a server-supplied "failmessage" only when the worker
					// attached a Bundle; an empty MSG_FAIL, sent for an unrecognised response
					// code, falls back to the default text.
					if(msg.peekData() != null){
						messageString = msg.getData().getString("failmessage");
					}else{
						messageString = "更改失败";
					}
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					mHintsTextView.setText(messageString);
					break;
				case MSG_SUCCESS:
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					SharedPreferences mSharedPreferences = getSharedPreferences("SoundFunUser", 
							MODE_PRIVATE);
					SharedPreferences.Editor mStatEditor = mSharedPreferences.edit();
					TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			        // The stored value is built from the device id, the new password and a "sec"
			        // suffix, then passed through SoundFunUser.encode; a fixed string replaces the
			        // id when getDeviceId returns null.
			        String imeiString = mTelephonyManager.getDeviceId();
			        if(imeiString == null){
			        	imeiString = "000000000000000";
			        }
					mStatEditor.putString("state", 
							new String(SoundFunUser.encode((imeiString + mNewPswString + "sec").getBytes())));
					// commit writes synchronously, so the value is saved before finish closes the
					// screen.
					mStatEditor.commit();
					finish();
					break;
				case MSG_OVERTIME:
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					mHintsTextView.setText("网络错误，暂时无法修改");
					break;
				}
			}
		};
	}
	
	class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.user_changepassword_submit:
				// The fields must be copied before CheckMessageRight, which only reads the string
				// copies.
				initChangePar();
				if(CheckMessageRight()){
					mProgressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpPost mHttpPost = new HttpPost("http://www.soundfun.example:8080/SoundFunWeb/servlet/SoundFunUserChangePswServlet");
							DefaultHttpClient mHttpClient = new DefaultHttpClient();
							try {
								List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								pairs.add(new BasicNameValuePair("user", mUsernameString));
								// Both passwords are sent through SoundFunUser.MD5Encode rather
								// than as typed; the confirm field stays local.
								pairs.add(new BasicNameValuePair("orpsw", SoundFunUser.MD5Encode(mOriPswString)));
								pairs.add(new BasicNameValuePair("newpsw", SoundFunUser.MD5Encode(mNewPswString)));
								mHttpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
								HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
								// Only a 200 response is parsed; its body yields a code through
								// NetComunicateCons.getResponseCode. Any other status is reported
								// the same way as a network failure.
								if(mHttpResponse.getStatusLine().getStatusCode() == 200){
									String strResult = EntityUtils.toString(mHttpResponse.getEntity(), "utf-8");
									if(NetComunicateCons.CHANGEPSW_FAIL == NetComunicateCons.getResponseCode(strResult)){
										Message mMessage = new Message();
										mMessage.what = MSG_FAIL;
										Bundle mBundle = new Bundle();
										mBundle.putString("failmessage", NetComunicateCons.getResponseEntity(strResult));
										mMessage.setData(mBundle);
										mHandler.sendMessage(mMessage); //将处理完的数据交给handler处理
									}else if(NetComunicateCons.CHANGEPSW_SUCCESS == NetComunicateCons.getResponseCode(strResult)){
										mHandler.sendEmptyMessage(MSG_SUCCESS);
									}else{
										mHandler.sendEmptyMessage(MSG_FAIL);
									}
								}
								else{
									mHandler.sendEmptyMessage(MSG_OVERTIME);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(MSG_OVERTIME);
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(MSG_OVERTIME);
							} finally {
								// A new client is made for each submit, so its connection manager
								// is shut down after every attempt, whether it succeeded or
								// failed.
								mHttpClient.getConnectionManager().shutdown();
							}
						}
					}).start();
				}
				break;
			case R.id.user_changepassword_cancel:
				finish();
				break;
			}
		}
		
	}
	
	private boolean CheckMessageRight(){
		// The rules are checked in order, and only the first failing one sets its hint. For
		// example, a filled form with the username "abc" stops at the length rule because 3 < 6.
		boolean pass = false;
		if(mUsernameString.equals("") || mOriPswString.equals("") ||
				mNewPswString.equals("") || mConfirmString.equals("")){
			mHintsTextView.setText("信息不能为空！");
		}else if(mUsernameString.length() > 12 || mUsernameString.length() < 6){
			mHintsTextView.setText("用户名不合规范，请修改为6-12个字符之间");
		}else if(mOriPswString.length() > 16 || mOriPswString.length() < 6){
			mHintsTextView.setText("密码不合规范，请修改为6-12个字符之间");
		}else if(mConfirmString.length() > 16 || mConfirmString.length() < 6){
			mHintsTextView.setText("密码不合规范，请修改为6-12个字符之间");
		}else if(mOriPswString.equals(mNewPswString)){
			mHintsTextView.setText("原始密码与新密码不能相同！");
		}else if(!mNewPswString.equals(mConfirmString)){
			mHintsTextView.setText("两次输入密码不一致！");
		}else{
			pass = true;
		}
		return pass;
	}
	
	private void initChangePar(){
		// Reads all four fields as they stand, including the disabled username field, so the value
		// that was filled in is the one validated and sent.
		mUsernameString = mUserEditText.getText().toString();
		mOriPswString = mOriPswEditText.getText().toString();
		mNewPswString = mNewPswEditText.getText().toString();
		mConfirmString = mConfirmEditText.getText().toString();
	}
	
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
}
