/*
 * Runs a two-step password reset: the user enters an email address (or a phone number when
 * isChinese is set), asks RemoteUserService to send a verification code, types the code, and on
 * confirmation the code is checked remotely before ResetPasswordActivity opens with the code and
 * address. One TextWatcherListener per input field updates the email and code flags and the check
 * icon, and checkOkBtn enables the confirm button only while both flags are true. Each button
 * press shows a modal ProgressDialog held in progressDialog, which the matching response callback
 * dismisses. Send results are shown through TipDialog, and match results through toasts.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements
		View.OnClickListener {

	private EditText register_email, verifycode;
	private Button ok, sendverifycode;
	private ImageView emailCheck;
	private TextView testTag;
	/**
	 * True while the address field passes validation; it gates both the send-code button and, with
	 * code, the confirm button.
	 */
	private boolean email = false;
	/**
	 * True while the verification code field is non-empty.
	 */
	private boolean code = false;
	/**
	 * Shared between onClick, which shows it, and the response callbacks, which dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Selects phone-number labelling and validation instead of email.
	 */
	private boolean isChinese = false;
	private iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		this.isapp = (iSmartApplication) this.getApplicationContext();
		if ("CN".equals(iSmartApplication.AppVersion)) {
			isChinese = false;
		} else {
			isChinese = false;
		}
		initView();
	}

	private void initView() {

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		testTag = (TextView) findViewById(R.id.register_tag);
		emailCheck = (ImageView) findViewById(R.id.emailCheck);
		register_email = (EditText) findViewById(R.id.register_email);
		verifycode = (EditText) findViewById(R.id.verifycode);
		ok = (Button) findViewById(R.id.ok);
		sendverifycode = (Button) findViewById(R.id.sendverifycode);
		if (isChinese) {
			testTag.setText("手机号");
			register_email.setHint("请输入注册手机号码");
		}

		backBtn.setOnClickListener(this);
		emailCheck.setOnClickListener(this);
		register_email.addTextChangedListener(new TextWatcherListener(
				register_email.getId()));
		verifycode.addTextChangedListener(new TextWatcherListener(verifycode
				.getId()));
		// Attaching the listener makes the view clickable, so clickability is switched off after
		// it, not before.
		ok.setOnClickListener(this);
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);

		sendverifycode.setClickable(false);
		sendverifycode.setOnClickListener(this);
		// setOnClickListener on the line above re-enables clicking, so the button is disabled
		// again here; the address watcher enables it once the text validates.
		sendverifycode.setClickable(false);

	}

	/**
	 * Both flags must be true; the background swap is the only visual sign of the enabled state.
	 */
	private void checkOkBtn() {
		if (email && code) {
			ok.setClickable(true);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			ok.setClickable(false);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.emailCheck:
			// Clearing the text fires the watcher, which makes the icon visible again with the
			// error image, so hiding it must come after setText.
			register_email.setText("");
			register_email.requestFocus();
			emailCheck.setVisibility(View.GONE);
			break;
		// The dialog is indeterminate and not cancelable, so the screen stays blocked until a
		// callback dismisses it.
		case R.id.ok:
			// 校验验证码正确性
			progressDialog = ProgressDialog.show(
					ForgetPasswordActivity.this,
					getResources().getString(R.string.is_requesting_data),
					getResources().getString(R.string.please_wait), true, false);
			matchVerifyCode();
			break;
		case R.id.sendverifycode:
			// 发送验证码
			progressDialog = ProgressDialog.show(
					ForgetPasswordActivity.this,
					getResources().getString(R.string.is_requesting_data),
					getResources().getString(R.string.please_wait), true, false);
			sendVerifyCode();
			break;
		}
	}

	/**
	 * The keyboard is hidden before the request so the progress dialog and later toasts are not
	 * covered.
	 */
	public void matchVerifyCode() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		RemoteUserService.matchVerifyCode(verifycode.getText().toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(final int statusCode,
							final String content) {
						// All view and dialog work in the response is posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								// Only status 200 with a true result opens the reset screen; any
								// other status, a false result, a missing key or an unparsable
								// body shows the same verification_code_error toast.
								if (statusCode == 200) {
									try {
										JSONObject jsonObj = new JSONObject(
												content);
										boolean result = jsonObj
												.getBoolean("result");
										if (result) {
											// The confirmed code and address are passed under the
											// keys VerifyCode and UserEmail.
											Bundle bundle = new Bundle();
											bundle.putString("VerifyCode",
													verifycode.getText()
															.toString());
											bundle.putString("UserEmail",
													register_email.getText()
															.toString());

											Intent intent = new Intent(
													ForgetPasswordActivity.this,
													ResetPasswordActivity.class);
											intent.putExtras(bundle);
											startActivity(intent);
											// Finishing here means back from the reset screen does
											// not return to this one.
											ForgetPasswordActivity.this.finish();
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
						});
					}

					@Override
					public void onFailure(Throwable error, String content) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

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

				});

	}

	public void sendVerifyCode() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		// Sends the address, the purpose string resetpassword, the app name, the device locale's
		// country code and 0.
		RemoteUserService.SendVerifyCode(register_email.getText().toString(),
				"resetpassword", getResources().getString(R.string.app_name),
				getResources().getConfiguration().locale.getCountry(), 0,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putString(
										"TipMessage",
										getResources().getString(
												R.string.send_verifycode_failed));
								Intent intent = new Intent(
										ForgetPasswordActivity.this,
										TipDialog.class);
								intent.putExtras(bundle);
								// TipDialog's result is not used; onActivityResult only calls
								// super.
								startActivityForResult(intent,
										DelDialog.RESULTCODE);
							}
						});

					}

					@Override
					public void onSuccess(int statusCode, final String content) {
						// Only the dismissal is posted to the UI thread; the message bundle is
						// built and TipDialog started directly in this callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								progressDialog.dismiss();

							}
						});

						Bundle bundle = new Bundle();
						if (statusCode == 200) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								boolean result = jsonObj.getBoolean("result");
								// A true result picks the success message, the phone variant when
								// isChinese is set.
								if (result) {
									if (isChinese) {
										bundle.putString(
												"TipMessage",
												getResources()
														.getString(
																R.string.send_verifycode_tophone_successful));
									} else {
										bundle.putString(
												"TipMessage",
												getResources()
														.getString(
																R.string.send_verifycode_successful));
									}
								} else {
									// A false result reads errno and maps it through
									// NetworkUtils.getMessageByErrCode to a string resource id.
									int errno = jsonObj.getInt("errno");
									bundle.putString(
											"TipMessage",
											getResources()
													.getString(
															NetworkUtils
																	.getMessageByErrCode(errno)));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Any status other than 200 shows the generic send-failed message.
							bundle.putString(
									"TipMessage",
									getResources().getString(
											R.string.send_verifycode_failed));
						}
						Intent intent = new Intent(ForgetPasswordActivity.this,
								TipDialog.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, DelDialog.RESULTCODE);

					}

				});

	}

	/**
	 * 文字变化监听
	 */
	private class TextWatcherListener implements TextWatcher {
		/**
		 * Resource id of the field this watcher was attached to; onTextChanged switches on it.
		 */
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (id) {
			case R.id.register_email:
				// The check icon appears on any edit, including the clearing done by the
				// emailCheck click.
				emailCheck.setVisibility(View.VISIBLE);
				if ((!isChinese && (register_email.getText().toString()
						.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+") || register_email
						.getText().toString()
						.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+"))
						&& register_email.getText().length() > 0)
						|| (isChinese && Constant
								.isMobileNO(register_email.getText()
										.toString()) && register_email
								.getText().length() > 0)) {
					// A valid address makes the icon a non-clickable ok mark and enables sending a
					// code.
					emailCheck.setClickable(false);
					emailCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					email = true;
					sendverifycode.setClickable(true);
				} else {
					// An invalid address makes the icon clickable, so tapping it clears the field
					// through onClick.
					emailCheck.setClickable(true);
					emailCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					email = false;
					sendverifycode.setClickable(false);
				}

				break;
			case R.id.verifycode:
				String txtStr = verifycode.getText().toString();
				if (!"".equals(txtStr) && txtStr.length() > 0) {
					code = true;
				} else {
					code = false;
				}
				break;
			}
			// Runs after either field changes, so the confirm button follows both flags.
			checkOkBtn();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
