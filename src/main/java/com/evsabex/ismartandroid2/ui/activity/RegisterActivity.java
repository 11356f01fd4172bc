/*
 * Runs account registration: four input fields are checked as the user types, and the register
 * button turns on only when all four pass. Each TextWatcherListener sets or clears one bit of the
 * shared flag byte, then calls checkRegisterBtn, which enables the button only at 0x0f. Register
 * calls RemoteUserService.RegisterUser; on an allowed result it saves the credentials to the
 * CONFIG preferences and starts CustomDialog with request code 1. onActivityResult then calls
 * login, which reuses the progress dialog shown in onClick and finishes with result code 200 when
 * login is allowed.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.xgtpush.Init.InitXingGe;
import com.ixdelor.xgtpush.Init.RegisterCallback;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	/**
	 * Status icons beside each field, made visible by the watchers. Each is clickable only while
	 * its field is invalid, and tapping it empties that field.
	 */
	private ImageView emailCheck ,loginNameCheck,pwdCheck,pwdAgainCheck;
	private EditText loginNameEdit,pwdEdit,pwdAgainEdit, emailEditText;
	private Button registerBtn;
	/**
	 * Set from the "MobileNo" extra. It stays null when the intent has no extras, and is passed to
	 * RegisterUser in that state.
	 */
	private String cellPhone;
	private iSmartApplication isapp;
	/**
	 * Validity bitmask: 0x01 login name, 0x02 password, 0x04 confirmation matches password, 0x08
	 * email. Each check sets its own bit with |= and clears only that bit with an &= mask that
	 * keeps the other three.
	 */
	private byte  flag = 0x00;
	private SharedPreferences  loginPreferences;
	/**
	 * Shown by onClick for the register button. The register failure paths dismiss it; on success
	 * it stays up through CustomDialog until login's callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Passed unchanged as the encryption argument to both RegisterUser and CheckLogin.
	 */
	private int enCrypt = 1;
	/**
	 * Login name that was stored before a successful registration overwrote it. login compares it
	 * with the new name to decide whether to call clearFingerInfo.
	 */
	private String previousLoginName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// One preference file serves both sides of the flow: user_type and user_email are read
		// from it, and the new credentials and fingerprint settings are written to it.
		loginPreferences = getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle){
			cellPhone = bundle.getString("MobileNo");
		}
		isapp = (iSmartApplication) getApplication();
		initView();
	}
	private void initView(){
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		emailCheck = (ImageView) findViewById(R.id.emailCheck);
		loginNameCheck = (ImageView) findViewById(R.id.loginNameCheck);
		pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
		pwdAgainCheck = (ImageView) findViewById(R.id.pwdAgainCheck);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		emailCheck.setOnClickListener(this);
		loginNameCheck.setOnClickListener(this);
		pwdCheck.setOnClickListener(this);
		pwdAgainCheck.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		// Starts disabled because flag starts at 0. The _c drawable is the one checkRegisterBtn
		// uses for the disabled state.
		registerBtn.setClickable(false);
		registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
		// Only the login name field gets the character filter; the email and password fields
		// accept any input.
		setEditTextInhibitInputSpeChat(loginNameEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		pwdAgainEdit = (EditText) findViewById(R.id.pwdAgainEdit);
		// Each watcher keeps its field's view id, so one class can route every change to the
		// matching check.
		emailEditText.addTextChangedListener(new TextWatcherListener(emailEditText.getId()));
		loginNameEdit.addTextChangedListener(new TextWatcherListener(loginNameEdit.getId()));
		pwdEdit.addTextChangedListener(new TextWatcherListener(pwdEdit.getId()));
		pwdAgainEdit.addTextChangedListener(new TextWatcherListener(pwdAgainEdit.getId()));
	}
	 
    /**
     * The filter rejects a whole inserted chunk by returning "" if the chunk is a lone space or
     * contains any character from the class (ASCII or full-width punctuation); returning null
     * keeps the input as typed. Typing "a" is kept, while pasting "ab!c" is dropped entirely.
     * setFilters replaces the view's whole filter array.
     */
    private void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() { 
            public CharSequence filter(CharSequence source, int start, 
                    int end, Spanned dest, int dstart, int dend) { 
            	 if(source.equals(" ")) return "";
                // find() succeeds if any single character of source belongs to the class, wherever
                // it appears.
                String speChat="[`~!#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
                Pattern pattern = Pattern.compile(speChat); 
                Matcher matcher = pattern.matcher(source.toString()); 
                if(matcher.find())return ""; 
                else return null; 
            } 
        }; 
        editText.setFilters(new InputFilter[]{filter}); 
     } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.emailCheck:
			// setText("") fires the watcher, which makes the icon visible again with the error
			// state and clears this field's flag bit. That is why the icon is hidden after setText
			// and not before.
			emailEditText.setText("");
			emailEditText.requestFocus();
			emailCheck.setVisibility(View.GONE);
			break;
		case R.id.loginNameCheck:
			loginNameEdit.setText("");
			loginNameEdit.requestFocus();
			loginNameCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdCheck:
			pwdEdit.setText("");
			pwdEdit.requestFocus();
			pwdCheck.setVisibility(View.GONE);
			break;
		case R.id.pwdAgainCheck:
			pwdAgainEdit.setText("");
			pwdAgainEdit.requestFocus();
			pwdAgainCheck.setVisibility(View.GONE);
			break;
		case R.id.registerBtn:
			// The dialog is indeterminate and not cancelable, so it stays until a callback
			// dismisses it.
			progressDialog = ProgressDialog.show(RegisterActivity.this,
					getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait),
					true, false);
			registerAndlogin();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only the exact value 0x0f, with all four bits set, enables the button; any cleared bit
	 * disables it and restores the _c drawable.
	 */
	private void checkRegisterBtn(){
		if(flag == 0x0f) {
			registerBtn.setClickable(true);
			registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		}else {
			registerBtn.setClickable(false);
			registerBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Request code 1 belongs to the CustomDialog started after a successful registration.
		 // Login runs whatever result code the dialog returns.
		 if (requestCode == 1) {
			 login();
		 }
	}

	/**
	 * Hides the keyboard, then sends the phone number, email, login name, password and the stored
	 * user type (or Constant.USER_TYPE_DEFAULT). The response is handled on the UI thread.
	 */
	private void registerAndlogin(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
        final int userType = loginPreferences.getInt("user_type", Constant.USER_TYPE_DEFAULT);
		String password = pwdEdit.getText().toString();
		RemoteUserService.RegisterUser(cellPhone, enCrypt,  emailEditText.getText().toString(),loginNameEdit.getText().toString(),
                password,userType,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(final int statusCode, final String content) {
                // Views, preferences and the dialog are touched only inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The response must be JSON with a boolean "result". When it is false,
                            // "errno" is mapped to a message by NetworkUtils.getMessageByErrCode.
                            boolean result = new JSONObject(content).getBoolean("result");
                            GLog.d("TAG", "Login Status onSuccess. content = "+ content);
                            if (!result) {
                                progressDialog.dismiss();
                                int errno = new JSONObject(content).getInt("errno");
                                SystemUtil.toast(RegisterActivity.this, NetworkUtils.getMessageByErrCode(errno), Toast.LENGTH_LONG);
                            } else {
                                JSONObject jsonObject = new JSONObject(content).getJSONObject("value");
                                // Credentials are saved only when value.AllowLogin is true. The
                                // old login_name is read first so that login can detect a change
                                // of user.
                                if (jsonObject.getBoolean("AllowLogin")) {
                                    previousLoginName = loginPreferences.getString("login_name", "");
                                    Editor editor = loginPreferences.edit();
                                    editor.putInt("user_type", userType);
                                    editor.putString("login_name", loginNameEdit.getText().toString());
                                    editor.putString("login_password", pwdEdit.getText().toString());
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("replaceTip", RegisterActivity.this.getResources().getString(R.string.register_successful));
                                    bundle.putString("cancleText", RegisterActivity.this.getResources().getString(R.string.ok));
                                    Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
                                    intent.putExtras(bundle);
                                    // The progress dialog is left showing on purpose; login
                                    // dismisses it after onActivityResult.
                                    startActivityForResult(intent, 1);
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            // On a JSONException the stack trace is printed and nothing else
                            // happens; no dismiss and no toast run on this path.
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_LONG).show();
                    }
                });
            }
		});
	}

	/**
	 * Logs in with the same name and password used to register, plus the device id, stored user
	 * type and stored user_email. Success requires both "result" and value.AllowLogin to be true.
	 */
	private void login(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		TelephonyManager telephonyManager = (TelephonyManager) isapp.getSystemService(Context.TELEPHONY_SERVICE);
        final int userType = loginPreferences.getInt("user_type", Constant.USER_TYPE_DEFAULT);
        final String email = loginPreferences.getString("user_email", "");
		String password = pwdEdit.getText().toString();
		RemoteUserService.CheckLogin(loginNameEdit.getText().toString().toString(), enCrypt,  password,
                telephonyManager.getDeviceId(),userType,email,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean result = new JSONObject(content).getBoolean("result");
                            // Dismissed before "result" is checked, so every response that parses
                            // ends the spinner, whatever its outcome.
                            progressDialog.dismiss();
                            if (!result) {
                                Toast.makeText(getApplicationContext(), R.string.login_err, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject jsonObject = new JSONObject(content).getJSONObject("value");
                                if (jsonObject.getBoolean("AllowLogin")) {
                                    if(!previousLoginName.equalsIgnoreCase(loginNameEdit.getText().toString())){
                                        clearFingerInfo();
                                    }//不同用户清除指纹
                                    // Push registration runs only after an allowed login.
                                    registerXGTPush();
                                    iSmartUser user = new iSmartUser();
                                    // Email and id come from the server's "value" object; the
                                    // password and user name come from the fields.
                                    user.setEmail(jsonObject.getString("Email"));
                                    user.setLoginID(jsonObject.getString("id"));
                                    user.setPassword(pwdEdit.getText().toString());
                                    user.setUserName(loginNameEdit.getText().toString());
                                    isapp.setIsmartuser(user);
                                    Toast.makeText(getApplicationContext(), R.string.login_successful, Toast.LENGTH_LONG).show();
                                    // Both managers re-initialise after the new user is set on the
                                    // application, and the application's room-fragments flag is
                                    // set to true.
                                    RoomManager.getInstance(isapp).reInitData();
                                    SceneManager.getInstance(isapp).reInitData();
                                    isapp.setRoomFragmentsModify(true);
                                    Intent intent = new Intent();
                                    // Returns 200 to the activity that started this one for a
                                    // result, then closes the screen.
                                    setResult(200, intent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_LONG).show();
                    }
                });
            }
		});
	}
    /**
     * Turns off "open_finger" and empties "APP_LOCK_PASS" in CONFIG, in a single commit.
     */
    private void clearFingerInfo(){
        Editor editor = loginPreferences.edit();
        editor.putBoolean("open_finger",false);
        editor.putString("APP_LOCK_PASS","");
        editor.commit();
    }
    /**
     * Starts registration with InitXingGe, then sets the callback. A returned pid is saved with
     * SystemUtil.savePid; a failure is ignored.
     */
    public void registerXGTPush() {
        InitXingGe.getInstance(this).register();
        InitXingGe.getInstance(this).setRegisterCallback(new RegisterCallback() {
            @Override
            public void onSuccess(String pid) {
                SystemUtil.savePid(RegisterActivity.this, pid);
            }

            @Override
            public void onFail(String s) {
            }
        });

    }
	/**
	 * One instance per field, keyed by view id. All work happens in onTextChanged, which rechecks
	 * that field's bit (and the confirmation when the password changes) and then refreshes the
	 * button.
	 */
	private class TextWatcherListener implements TextWatcher{
		private int id;
		public TextWatcherListener(int id){
			this.id = id;
		}
		@Override
		public void afterTextChanged(Editable arg0) {

		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			switch (id) {
			case R.id.emailEditText:
				emailCheck.setVisibility(View.VISIBLE);
				if((emailEditText.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+")
						||emailEditText.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+"))
						&&emailEditText.getText().length()>0){
					emailCheck.setClickable(false);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 0x08;
				}else{
					emailCheck.setClickable(true);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 0x07;
				}
				break;
			case R.id.loginNameEdit:
				loginNameCheck.setVisibility(View.VISIBLE);
				// Counts bytes of the trimmed text in the platform charset, not characters, and
				// accepts 4 to 24. "abc" is 3 bytes and fails; "abcd" is 4 and passes.
				int length = loginNameEdit.getText().toString().trim().getBytes().length;
				GLog.v("LZP", "length:"+length);
				if(length > 3 && length <= 24){
					loginNameCheck.setClickable(false);
					loginNameCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 0x01;
				}else{
					loginNameCheck.setClickable(true);
					loginNameCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 0x0e;
				}
				break;
			case R.id.pwdEdit:
				pwdCheck.setVisibility(View.VISIBLE);
				// The password must be 6 to 18 characters and contain no space. "abcdef" passes; a
				// 19-character password fails.
				if(pwdEdit.getText().toString().length()>5 && pwdEdit.getText().toString().length() < 19
						&&pwdEdit.getText().toString().contains(" ") != true){
					pwdCheck.setClickable(false);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 0x02;
				}else{
					pwdCheck.setClickable(true);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 0x0d;
				}
				// When the password changes, the confirmation is rechecked only if it is not
				// empty, so bit 0x04 stays in step with the new password.
				if(pwdAgainEdit.getText().toString().length() >0){
					pwdAgainCheck.setVisibility(View.VISIBLE);
					if(pwdAgainEdit.getText().toString().equals(pwdEdit.getText().toString())){
						pwdAgainCheck.setClickable(false);
						pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						flag |= 0x04;
					}else{
						pwdAgainCheck.setClickable(true);
						pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						flag &= 0x0b;
					}
				}
				break;
			case R.id.pwdAgainEdit:
				pwdAgainCheck.setVisibility(View.VISIBLE);
				// Passes when the confirmation equals the password and the password is under 19
				// characters. Both fields empty also sets 0x04, but bit 0x02 is then clear, so the
				// button stays disabled.
				if(pwdAgainEdit.getText().toString().equals(pwdEdit.getText().toString()) && pwdEdit.getText().toString().length() < 19){
					pwdAgainCheck.setClickable(false);
					pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					flag |= 0x04;
				}else{
					pwdAgainCheck.setClickable(true);
					pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					flag &= 0x0b;
				}
				break;
			default:
				break;
			}
			// Runs after every edit to any of the four fields, so the button always reflects the
			// current flag.
			checkRegisterBtn();
		}
	}
	
	
}
