/*
 * First step of registration: the user enters a mobile number, asks the server to text a
 * verification code, then submits that code. Typing in the number field runs a format check that
 * sets cellflag, which controls the check icon and whether the next button is clickable. count
 * requests a code only while cellflag is true, and a successful request starts a 60-second resend
 * countdown. The next button sends the typed code, and a positive result opens RegisterActivity
 * with the number saved in tempdata[0]. When RegisterActivity reports code 200 for request 100,
 * this activity passes 200 back and closes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterVerifyActivity extends Activity implements
		View.OnClickListener {
	private EditText cellphone, verifycode;
	private ImageView cellPhoneCheck, codeCheck;
	/**
	 * True only while the phone field holds text that is non-empty and accepted by
	 * Constant.isMobileNO. Read by checkNextBtn and count.
	 */
	private boolean cellflag = false;
	private Button nextBtn, sendVerifyCode;
	private int codeflag = 0; // 0表示不能点击，1表示已经点了一次 2表示可以点击
	private String verifyCodeStr = "";
	/**
	 * Slot 0 keeps the number a code was requested for. The number handed to RegisterActivity is
	 * therefore the one the code went to, even if the field is edited afterwards.
	 */
	private String[] tempdata = new String[2];
	private ProgressDialog progressDialog;
	/**
	 * Created anew on each successful code request and cancelled once the code matches.
	 */
	private MyCount counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_verify);
		init();
	}

	private void init() {

		cellphone = (EditText) findViewById(R.id.cellphone);
		cellPhoneCheck = (ImageView) findViewById(R.id.cellPhoneCheck);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		verifycode = (EditText) findViewById(R.id.verifycode);
		sendVerifyCode = (Button) findViewById(R.id.sendverifycode);

		cellphone.addTextChangedListener(new TextWatcherListener(cellphone
				.getId()));
		verifycode.addTextChangedListener(new TextWatcherListener(verifycode
				.getId()));

		nextBtn.setOnClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so clickability is turned off after the
		// listener is attached. The button stays inert until a valid number is typed.
		nextBtn.setClickable(false);
		cellPhoneCheck.setOnClickListener(this);
	}

	/**
	 * Enables the next button from cellflag alone. The verification code field is not checked
	 * here, so an empty code can still be submitted.
	 */
	private void checkNextBtn() {
		if (cellflag) {
			nextBtn.setClickable(true);
			nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			nextBtn.setClickable(false);
			nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			// Shows an indeterminate, non-cancelable dialog. Each response callback dismisses it
			// before acting on the result.
			progressDialog = ProgressDialog.show(
					this,
					getResources().getString(
							R.string.is_requesting_data),
					getResources().getString(
							R.string.please_wait),
					true,
					false);
			matchVerifyCode();
			break;
		case R.id.cellPhoneCheck:
			// Clearing the text fires the watcher, which sets the icon visible, sets cellflag to
			// false and disables next. The icon is hidden only after that, so it does not stay on
			// screen.
			cellphone.setText("");
			cellphone.requestFocus();
			cellPhoneCheck.setVisibility(View.GONE);
			break;
		case R.id.codeCheck:
			verifycode.setText("");
			verifycode.requestFocus();
			codeCheck.setVisibility(View.GONE);
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	public void count(View v) {
		if (cellflag) {
			progressDialog = ProgressDialog.show(
					this,
					getResources().getString(
							R.string.is_requesting_data),
					getResources().getString(
							R.string.please_wait),
					true,
					false);
			getVerifyCode();
			// Recorded after the request is issued, from the same field text that was sent.
			tempdata[0] = cellphone.getText().toString();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_cellphone_error_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the keyboard, then posts the typed code. Only a 200 response whose JSON "result" is
	 * true counts as a match. Every other outcome (false result, unparsable body, other status,
	 * failure) shows the same error toast.
	 */
	public void matchVerifyCode() {

		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						UserRegisterVerifyActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService.matchVerifyCode(verifycode.getText().toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (statusCode == 200) {
							try {
								JSONObject object = new JSONObject(content);
								boolean result = object.getBoolean("result");
								// 如果服务器返回是响应码200但是result为false验证码失败，客户端提示
								if (result) {
									// The success path hands over the number saved at request time
									// and opens registration under request code 100. It also stops
									// the countdown early so that a new code can be requested at
									// once.
									Bundle bundle = new Bundle();
									bundle.putString(
											"MobileNo", tempdata[0]);
									Intent intent = new Intent(
											UserRegisterVerifyActivity.this,
											RegisterActivity.class);
									intent.putExtras(bundle);
									startActivityForResult(intent, 100);
									codeflag = 2;
									counter.cancel();
									sendVerifyCode.setClickable(true);
									sendVerifyCode
											.setText(getResources()
													.getString(
															R.string.code_send_again));
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.verification_code_error),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.verification_code_error),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.verification_code_error),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.verification_code_error),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 如果成功的话，发送成功后客户端的倒计时操作，后台会发送校验码，失败的话后台服务器会根据失败原因返回错误码
	 */
	private void getVerifyCode() {
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						UserRegisterVerifyActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		// The arguments are the typed number, the fixed purpose "register", the app's name, the
		// device locale's country code and 0.
		RemoteUserService.SendVerifyCode(cellphone.getText().toString(),
				"register",
				getResources().getString(
						R.string.app_name),
				getResources().getConfiguration().locale.getCountry(), 0,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("static-access")
					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the user sees the generic send-failed tip through TipDialog
						// rather than a toast.
						GLog.v("LZP", "content:" + content + " error:"
								+ error.toString());
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Bundle data = new Bundle();
						data.putString(
								"TipMessage",
								getResources().getString(
										R.string.send_verifycode_failed));
						Intent intent = new Intent(
								UserRegisterVerifyActivity.this,
								TipDialog.class);
						intent.putExtras(data);
						startActivityForResult(intent,
								DelDialog.RESULTCODE);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						GLog.v("LZP", "statusCode:" + statusCode
								+ " content:" + content.toString());
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Bundle data = new Bundle();
						if (statusCode == 200) {
							try {
								JSONObject object = new JSONObject(content);
								boolean result = object.getBoolean("result");
								// 如果服务器返回是响应码200但是result为false，提示服务器返回的错误码对应的信息
								if (result) {
									// Resend stays blocked during the countdown. MyCount.onFinish
									// or a matched code makes it clickable again.
									sendVerifyCode.setClickable(false);
									counter = new MyCount(
											60000,
											1000);
									// 计时
									counter.start();
									data.putString(
											"TipMessage",
											getResources()
													.getString(
															R.string.send_verifycode_tophone_successful));
								} else {
									// The server's "errno" is turned into a string resource id by
									// NetworkUtils.getMessageByErrCode, and that string is used as
									// the tip.
									data.putString(
											"TipMessage",
											getResources()
													.getString(
															NetworkUtils
																	.getMessageByErrCode(object
																			.getInt("errno"))));
								}
							} catch (JSONException e) {
								// On a malformed body no TipMessage is put, yet TipDialog is still
								// opened below with the empty bundle.
								e.printStackTrace();
							}
						} else {
							data.putString(
									"TipMessage",
									getResources()
											.getString(
													R.string.send_verifycode_failed));
						}
						// Every onSuccess outcome ends in the same TipDialog launch; only the
						// TipMessage text differs.
						Intent intent = new Intent(
								UserRegisterVerifyActivity.this,
								TipDialog.class);
						intent.putExtras(data);
						startActivityForResult(intent,
								DelDialog.RESULTCODE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used for RegisterActivity, and 200 is the result code treated as
		// success. That 200 is forwarded to this activity's own caller.
		if (requestCode == 100 && resultCode == 200) {
			GLog.d("sky",
					"Loginactivity register and login success");
			setResult(200, new Intent());
			finish();
		}
	}

	/**
	 * Drives the resend button, counting 60000 ms in total with 1000 ms ticks as created in
	 * getVerifyCode.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendVerifyCode.setClickable(true);
			sendVerifyCode.setText(getResources().getString(
					R.string.code_send_again));
			codeflag = 2;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division shows whole seconds left. For example, 59400 ms remaining displays
			// "59".
			sendVerifyCode.setText("" + millisUntilFinished / 1000);
			codeflag = 1;
		}
	}

	private class TextWatcherListener implements TextWatcher {
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the number field has a case here. Code-field edits go straight to checkNextBtn,
			// which leaves the button as it was because cellflag is untouched.
			switch (id) {
			case R.id.cellphone:
				cellPhoneCheck.setVisibility(View.VISIBLE);
				// The length test makes an empty field fail even if isMobileNO were to accept it.
				if (Constant.isMobileNO(cellphone.getText().toString())
						&& cellphone.getText().length() > 0) {
					cellPhoneCheck.setClickable(false);
					cellPhoneCheck
							.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					cellflag = true;
				} else {
					cellPhoneCheck.setClickable(true);
					cellPhoneCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					cellflag = false;
				}
				break;
			default:
				break;
			}
			checkNextBtn();

		}

	}
}
