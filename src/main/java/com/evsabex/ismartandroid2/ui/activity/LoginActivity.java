/*
 * Runs the login screen: it collects a name and password, enables the login button only while both
 * are non-empty, and sends them with device and preference data to RemoteUserService.CheckLogin.
 * On an allowed login it compares the returned user name with the one saved in the "CONFIG"
 * preferences. If they match, it stores the credentials and returns result 200 at once. If not, it
 * clears fingerprint and app-lock settings, downloads the cloud configuration, writes it through
 * SysData, reloads gateways and then returns 200. The fields strLoginName and strLoginPwd are
 * shared state: text watchers keep them current, and login and the sync step read them, while
 * mHandler shows and dismisses the progress dialog on the main thread.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.ISmartManager;
import com.ixdelor.xgtpush.Init.InitXingGe;
import com.ixdelor.xgtpush.Init.RegisterCallback;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.settings.ForgetPasswordActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.p2p.push.RTPushDoorBellManager;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageButton mClearName;
	private ImageButton mClearPwd;
	private Button loginBtn;
	private EditText loginName;
	private EditText loginPwd;
	private String strLoginName = "";
	private String strLoginPwd = "";
	private SharedPreferences loginPreferences;
	private ProgressDialog progressDialog;
	private TextView tipTv;
	private TextView forgetpassword;
	private iSmartApplication isapp;
	private iSmartUser iUser = null;
	/**
	 * Message codes for mHandler: CREAT_DIALOG shows the progress dialog and DIMSS_DIALOG
	 * dismisses it.
	 */
	private final static int CREAT_DIALOG = 1;
	private final static int DIMSS_DIALOG = 2;
	/**
	 * Passed unchanged as the second argument of every RemoteUserService.CheckLogin call.
	 */
	private int enCrypt = 1;

	/**
	 * Set by a failed or rejected login; the password watcher reads it to wipe the field once the
	 * user starts deleting characters, then clears it.
	 */
	private boolean isFailed;
	/**
	 * Replaced before each configuration download; UpdataDataDase writes the downloaded
	 * configuration through it.
	 */
	private SysData sysData;
	/**
	 * Created as a field of the activity, so it is bound to the main thread; background callbacks
	 * post dialog messages here instead of touching the dialog directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREAT_DIALOG:
				createDialog();
				break;
			case DIMSS_DIALOG:
				dimissDialog();
				break;
			}
		}
	};
	/**
	 * Set to true once a configuration download returns status 200 and its body parses as JSON.
	 */
	boolean syncResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Lets the login screen appear over the lock screen and turns the display on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		isapp = (iSmartApplication) getApplication();
		initView();
	}

	/**
	 * Restores the last name and password from "CONFIG". The saved password goes only into
	 * strLoginPwd, not into the password field, so checkString can enable the button while that
	 * field is still empty.
	 */
	private void initView() {

		tipTv = (TextView) findViewById(R.id.tips);
		tipTv.setText(Html.fromHtml("<u>" + getString(R.string.login_trouble)
				+ "</u>"));
		tipTv.setOnClickListener(this);

		((Button) findViewById(R.id.registerBtn)).setOnClickListener(this);
		findViewById(R.id.signUpBtn).setOnClickListener(this);

		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		// The button starts unclickable with the "_c" drawable until checkString sees both values
		// non-empty.
		loginBtn.setClickable(false);
		loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);// 默认不可点击
		loginName = (EditText) findViewById(R.id.loginName);
		loginPwd = (EditText) findViewById(R.id.loginPsw);
		loginPreferences = this.getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		strLoginName = loginPreferences.getString("login_name", "")
				.trim();
		strLoginPwd = loginPreferences.getString("login_password", "")
				.trim();
		mClearName = (ImageButton) findViewById(R.id.clear1);
		mClearPwd = (ImageButton) findViewById(R.id.clear2);

		// The name field is filled, the clear icon shown and the button state rechecked only when
		// a name was saved.
		if (!strLoginName.equals("")) {
			loginName.setText(strLoginName);
			loginName.setSelection(strLoginName.length());
			mClearName.setVisibility(View.VISIBLE);
			checkString(strLoginName, strLoginPwd);
		}
		loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focus loss always hides the clear icon; focus gain shows it only if the trimmed
				// text is non-empty.
				if (!hasFocus)
					mClearName.setVisibility(View.GONE);
				else {
					if (loginName.getText().toString().trim().length() > 0) {
						mClearName.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		loginName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the name also empties the password field, which fires the password
				// watcher in turn.
				if (s == null || s.length() == 0) {
					loginPwd.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name is trimmed before it is stored, so a name of only spaces counts as
				// empty and keeps the button disabled.
				strLoginName = s.toString().trim();
				if (strLoginName.length() > 0) {
					mClearName.setVisibility(View.VISIBLE);
				} else {
					mClearName.setVisibility(View.GONE);
				}
				checkString(strLoginName, strLoginPwd);
			}
		});

		loginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus)
					mClearPwd.setVisibility(View.GONE);
				else {
					if (loginPwd.getText().toString().trim().length() > 0) {
						mClearPwd.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		loginPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String curString = editable.toString();
				//当用户名已经存在 且 错误登录后 密码显示的错误长度 小于 密码框里以前保存的密码长度时
				if (isFailed && curString.length() < strLoginPwd.length()) {
					isFailed = false;
					loginPwd.setText("");
					mClearPwd.setVisibility(View.GONE);
				} else {
					// The password is trimmed too, so leading or trailing spaces never reach the
					// server.
					strLoginPwd = editable.toString().trim();
					if (strLoginPwd.length() > 0) {
						mClearPwd.setVisibility(View.VISIBLE);
					} else {
						mClearPwd.setVisibility(View.GONE);
					}
					checkString(strLoginName, strLoginPwd);
				}
			}
		});
		forgetpassword = (TextView) findViewById(R.id.forgetpassword);
		forgetpassword.setOnClickListener(this);
		// Callers can hide the forget-password link with the "hideForgetPassword" extra.
		if (getIntent().getBooleanExtra("hideForgetPassword", false)) {
			forgetpassword.setVisibility(View.GONE);
		}

		int userType = loginPreferences.getInt("user_type",
				Constant.USER_TYPE_DEFAULT);
		// For user type 3 the form controls are hidden and login starts at once with the name and
		// password restored from preferences.
		if (userType == 3) {
			loginBtn.setVisibility(View.GONE);
			tipTv.setVisibility(View.GONE);
			forgetpassword.setVisibility(View.GONE);
			login();
		}

	}

	/**
	 * Takes both values explicitly; callers pass the current strLoginName and strLoginPwd.
	 */
	private void checkString(String name, String pass) {
		if (name.equals("") || pass.equals("")) {
			loginBtn.setClickable(false);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		} else {
			loginBtn.setClickable(true);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		// Returns RESULT_CANCELED, the same as the hardware back key in onKeyDown.
		if (i == R.id.backBtn) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (i == R.id.registerBtn) {
			Intent intent = new Intent(this, AdvancedActivity.class);
			startActivity(intent);

		} else if (i == R.id.signUpBtn) {
			// the new account comes back logged in: request 100, result 200 (onActivityResult)
			startActivityForResult(new Intent(this, UserRegisterVerifyActivity.class), 100);

		} else if (i == R.id.clear1) {
			// Clearing the field fires the text watcher, which updates strLoginName, the clear
			// icon and the button state.
			loginName.setText("");

		} else if (i == R.id.clear2) {
			loginPwd.setText("");

		} else if (i == R.id.loginBtn) {
			login();

		} else if (i == R.id.tips) {

			// The help link needs a name first; the name goes to SendMailActivity under the key
			// "userName".
			if (strLoginName.equals("")) {
				SystemUtil.toast(this, R.string.login_name_hint, Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(this, SendMailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userName", strLoginName);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} else if (i == R.id.forgetpassword) {
			// Finishes without setting a result, so the caller receives the default
			// RESULT_CANCELED.
			gotoActivity(ForgetPasswordActivity.class);
			finish();

		}
	}

	/**
	 * Sends strLoginName and strLoginPwd rather than reading the fields. The progress dialog is
	 * indeterminate and not cancelable, so only the callbacks below dismiss it.
	 */
	private void login() {
		loginPwd.clearFocus();
		loginName.clearFocus();
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.is_requesting_data), getResources().getString(
				R.string.please_wait), true, false);
		// The stored email and user type are sent along. The keyboard is hidden only for types
		// other than 3, since type 3 reaches here from initView without any typing.
		String email = loginPreferences.getString("user_email", "");
		int type = loginPreferences.getInt("user_type",
				Constant.USER_TYPE_DEFAULT);
		if (type != 3) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginPwd.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		TelephonyManager telephonyManager = (TelephonyManager) isapp
				.getSystemService(Context.TELEPHONY_SERVICE);
		RemoteUserService.CheckLogin(strLoginName, enCrypt, strLoginPwd,
				telephonyManager.getDeviceId(), type, email,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String message) {
						// Both callbacks switch to the UI thread before touching the dialog, flags
						// or toasts.
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								isFailed = true;
								GLog.e("login", "登陆失败");
								SystemUtil.toast(LoginActivity.this, R.string.net_err, Toast.LENGTH_SHORT);
							}
						});
					}

					@Override
					public void onSuccess(final int statusCode, final String content) {
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JSONObject result;
								try {
									result = JSONObject.parseObject(content);
									// Expected body: "result" as a boolean, and when it is true a
									// "value" object carrying AllowLogin, UserName, Email and id.
									boolean responseResult = result.getBoolean("result");
									progressDialog.dismiss();
									GLog.d("sky", "Login Status onSuccess. content = " + content);
									if (responseResult == false) {
										isFailed = true;
										SystemUtil.toast(LoginActivity.this, R.string.login_err, Toast.LENGTH_LONG);
									} else {
										JSONObject object = result.getJSONObject("value");
										boolean allowLogin = object.getBoolean("AllowLogin");
										// The server's UserName replaces the typed name, so the
										// account comparison and everything saved later use the
										// server's spelling.
										strLoginName = object.getString("UserName");
										if (allowLogin) {
											registerXGTPush();
											Intent service = new Intent(LoginActivity.this, SenceAutoExcuteByLocationService.class);
											service.putExtra("LOGIN_REQUEST", true);
											startService(service);
											SharedPreferences.Editor editor = loginPreferences.edit();
											// Compares case-insensitively with the last saved name
											// to decide whether the account changed; with no saved
											// name, any non-empty returned name counts as a
											// change.
											boolean localNameAndLoginNameEquals = loginPreferences.getString("login_name", "")
													.equalsIgnoreCase(strLoginName);
											iUser = new iSmartUser();
											iUser.setEmail(object.getString("Email"));
											iUser.setLoginID(object.getString("id"));
											iUser.setPassword(strLoginPwd);
											iUser.setUserName(strLoginName);

											// 切换了账户，需要同步数据
											if (!localNameAndLoginNameEquals) {
												GLog.d("sxx", "切换了账户 同步数据");
												// For a different account the fingerprint and
												// app-lock settings are reset before the new data
												// loads. The login dialog was already dismissed
												// above, so createDialog shows a fresh one for the
												// download.
												clearFingerInfo();
												sysData = new SysData(LoginActivity.this);
												createDialog();
												downloadConfiguration();

											} else {
												//用户名与本地相同，表示未切换账号
												GLog.d("sxx", "没有切换，登陆成??");
												GLog.d("sxx", "没有切换账号,本地有数??");
												// Same account: the credentials are saved, the user
												// is published to the application and 200 is
												// returned without any sync.
												editor.putString("login_name", strLoginName);
												editor.putString("login_password", strLoginPwd);
												editor.commit();
												isapp.setIsmartuser(iUser);
												Intent it = new Intent();
												setResult(200, it);
												finish();

											}

										} else {
											// A login that is not allowed leaves isFailed
											// unchanged, so the password field is not wiped on the
											// next edit.
											GLog.e("login", "登陆失败1");
											Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_LONG).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed body is caught here; dimissDialog closes the
									// dialog if parsing failed before the dismiss above.
									dimissDialog();
									SystemUtil.toast(LoginActivity.this, R.string.login_err, Toast.LENGTH_LONG);
								}
							}
						});
					}
				});
	}

	/**
	 * Resets "open_finger" and "APP_LOCK_PASS" in "CONFIG" so the previous account's lock settings
	 * do not carry over.
	 */
	private void clearFingerInfo() {
		SharedPreferences.Editor editor = loginPreferences.edit();
		editor.putBoolean("open_finger", false);
		editor.putString("APP_LOCK_PASS", "");
		editor.commit();
	}

	/**
	 * Registers with the push service; on success the returned id is saved through
	 * SystemUtil.savePid, and a failure is ignored.
	 */
	public void registerXGTPush() {
		// 信鸽推送的注册
		InitXingGe.getInstance(this).register();
		InitXingGe.getInstance(this).setRegisterCallback(
				new RegisterCallback() {

					@Override
					public void onSuccess(String registerId) {
						SystemUtil.savePid(LoginActivity.this,
								registerId);
					}

					@Override
					public void onFail(String failCause) {
					}
				});

	}

	private void gotoActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}

	/**
	 * Request 100 with result 200 means sign-up finished logged in, so 200 is passed up. A
	 * DelDialog.RESULTCODE round trip starts a configuration download. Any other request code
	 * finishes this screen, while request 100 with another result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 200) {
			GLog.d("sky", "Loginactivity register and login success");
			Intent intent = new Intent();
			setResult(200, intent);
			finish();
		}
		if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
			progressDialog = ProgressDialog.show(this, getResources().getString(
					R.string.is_requesting_data), getResources().getString(
					R.string.please_wait), true, false);
			downloadConfiguration();
		} else if (requestCode != 100) {
			finish();
		}
	}

	/**
	 * Builds a new SysData for every call, so each download writes through a fresh instance.
	 */
	private void downloadConfiguration() {
		this.sysData = new SysData(this);
		RemoteUserService.DownloadUserConfiguration(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String message) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GLog.d("sxx", "切换了账户 同步数据fail");
						Message msg = new Message();
						msg.what = DIMSS_DIALOG;
						mHandler.sendMessage(msg);
						Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(final int statusCode, final String content) {
				// This callback is not posted to the UI thread, so every dialog dismissal here
				// goes through mHandler.
				switch (statusCode) {
				case 200:
					try {
						JSONObject result = JSONObject.parseObject(content);
						syncResult = true;
						int ClientVersion = 0;
						JSONObject Configuration = null;
						boolean responseCode = result.getBoolean("result");
						if (responseCode) {
							JSONObject object = result.getJSONObject("value");
							ClientVersion = object.getInteger("ClientVersion");
							// Configuration arrives as a string holding JSON, so it is parsed a
							// second time.
							Configuration = JSONObject.parseObject(object.getString("Configuration"));
						} else {
							// When "result" is false, Configuration stays null and the room and
							// scene managers are reinitialized. The code still reaches
							// UpdataDataDase, which skips the database write but saves the
							// credentials and finishes with 200.
							Message msg = new Message();
							msg.what = DIMSS_DIALOG;
							mHandler.sendMessage(msg);
							SystemUtil.toast(LoginActivity.this, R.string.cloud_no_data, Toast.LENGTH_LONG);
							RoomManager.getInstance(isapp).reInitData();
							SceneManager.getInstance(isapp).reInitData();
						}
						UpdataDataDase(Configuration, ClientVersion, getApplicationContext());
						GLog.d("sxx", "login save");
						RTPushDoorBellManager.getInstance(getApplicationContext()).subscribeAll();
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = DIMSS_DIALOG;
						mHandler.sendMessage(msg);
						SystemUtil.toast(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
					}
					break;
				// A 401 or 403 status only dismisses the dialog; no toast is shown and the
				// activity stays open.
				case 401:
					GLog.d("sxx", 4 + "");
					//未授权
					mHandler.sendEmptyMessage(DIMSS_DIALOG);
					break;
				case 403:
					GLog.d("sxx", 5 + "");
					GLog.d("syncCloudConfiguration", "没有权限 ");
					mHandler.sendEmptyMessage(DIMSS_DIALOG);
				}
			}
		});
	}

	/**
	 * The database write happens first, and its failure is rethrown so that
	 * downloadConfiguration's catch handles it before any credentials are stored. After a
	 * successful write, the credentials and user are saved, gateways are reloaded, listeners are
	 * notified and 200 is returned.
	 */
	public void UpdataDataDase(final JSONObject Configuration, final int ClientVersion, final Context context) {
		if (Configuration != null) {
			try {
				sysData.updateDataBase(Configuration, ClientVersion);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		Message msg = new Message();
		msg.what = DIMSS_DIALOG;
		mHandler.sendMessage(msg);
		SharedPreferences.Editor editor = loginPreferences.edit();
		int type = loginPreferences.getInt("user_type", Constant.USER_TYPE_DEFAULT);
		// Writes user_type back with its current value, so the stored type is unchanged.
		editor.putInt("user_type", type);
		editor.putString("login_name", strLoginName);
		editor.putString("login_password", strLoginPwd);
		editor.commit();
		isapp.setIsmartuser(iUser);
		GLog.d("sxx", "切换了账户 同步数据 successs");
		ISmartManager.loadGateway(context);
		// Refreshes RouterGatewayInfoManager's gateway list from the database after loadGateway.
		RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
		GLog.d("sxx", "after sync data reloadgateway");

		sendBroadcast(new Intent("com.ixdelor.ui.scenechange"));
		isapp.setRoomFragmentsModify(true);
		// Clears the "localDataChanged" flag once the downloaded configuration has been applied.
		loginPreferences.edit().putBoolean("localDataChanged", false).commit();
		SystemUtil.toast(this, R.string.sync_success, Toast.LENGTH_LONG);
		Intent it = new Intent();
		setResult(200, it);
		finish();
	}

	public void dimissDialog() {
		// Null check needed because progressDialog exists only after login, createDialog or
		// onActivityResult has run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void createDialog() {
		// Replaces the progressDialog reference, so a later dimissDialog closes only the newest
		// dialog.
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.is_requesting_data), getResources().getString(
				R.string.please_wait), true, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_CANCELED and finishes, and the super call still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
