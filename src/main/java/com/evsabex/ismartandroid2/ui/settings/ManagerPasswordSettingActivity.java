/*
 * Lets the user turn a manager password on or off on the remote service. The switch shows the
 * state from queryManagerPwdStatus, which runs on every onResume, on the refresh button and after
 * every add or delete attempt. isOperating gates the switch listener: only after a successful
 * query does a toggle open a PasswordDialog, whose entry goes to addManagerPwd when switching on
 * or deleteMangerPwd when switching off; otherwise a refresh prompt is toasted. The underlined
 * tips text opens ForgetPasswordActivity.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.PasswordDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

/**
 * 主控密码设置
 */
public class ManagerPasswordSettingActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "ManagerPasswordSettingActivity";

	private Switch mSwitch;
	/**
	 * Set true only after a query succeeds and cleared on any query failure, so toggles are
	 * refused until the state is known.
	 */
	private boolean isOperating = false; // 控制switch状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_pwd);
		init();
	}

	private void init() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		Button btnEdit = (Button) findViewById(R.id.editBtn);
		// The shared edit button serves as the refresh control here.
		btnEdit.setText(R.string.refresh);
		btnEdit.setOnClickListener(this);

		// title
		TextView textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText(getString(R.string.manager_pwd));

		// 事件
		final RelativeLayout m_pwd_view = (RelativeLayout) findViewById(R.id.manager_pwd_view);
		m_pwd_view.setOnClickListener(this);

		mSwitch = (Switch) findViewById(R.id.vibratorBtn);
		// Set before the listener is attached, so this initial value fires no callback.
		mSwitch.setChecked(false);
		mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch v, boolean isChecked) {
				GLog.i("stefan:isChecked:" + isChecked + "  isOperating:"
						+ isOperating);

				// 状态未查询成功时，不允许操作switch
				if (!isOperating) {
					SystemUtil.toast(ManagerPasswordSettingActivity.this,
							getString(R.string.refesh_again), 0);
					return;
				}

				// isChecked is the new state: on creates the password, off deletes it, and both
				// need the password entered.
				if (isChecked) {
					// 创建主控密码
					PasswordDialog dialog = new PasswordDialog(
							ManagerPasswordSettingActivity.this,
							getString(R.string.input_manager_pwd),
							R.style.dialog_transparent,
							new com.evsabex.ismartandroid2.ui.widge.PasswordDialog.OnConfirmDialogListener() {

								@Override
								public void confirm(String content) {
									addManagerPwd(content);
								}

								@Override
								public void cancel() {
								}
							});
					dialog.show();
				} else {
					// 删除主控密码
					PasswordDialog dialog = new PasswordDialog(
							ManagerPasswordSettingActivity.this,
							getString(R.string.input_manager_pwd),
							R.style.dialog_transparent,
							new com.evsabex.ismartandroid2.ui.widge.PasswordDialog.OnConfirmDialogListener() {

								@Override
								public void confirm(String content) {
									deleteMangerPwd(content);
								}

								@Override
								public void cancel() {
								}
							});
					dialog.show();
				}
			}
		});

		// 忘记密码，提示点击
		TextView tip = (TextView) findViewById(R.id.tips);
		// Html.fromHtml wraps the text in u tags so it shows underlined like a link.
		tip.setText(Html.fromHtml("<u>" + getString(R.string.forget_password)
				+ "</u>"));
		tip.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-querying on every resume also refreshes the switch on return from
		// ForgetPasswordActivity.
		queryManagerPwdStatus();
	}

	// 查询主控密码是否打开
	private void queryManagerPwdStatus() {
		RemoteUserService
				.queryManagerPwdStatus(new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// The response is parsed with fastjson; it is expected to hold a boolean
						// result and, on success, a value object with enable.
						JSONObject json = JSONObject.parseObject(content);
						final boolean result = json.getBoolean("result");
						if (result) {
							JSONObject val = json.getJSONObject("value");
							final boolean enable = val.getBoolean("enable");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// setChecked may fire the change listener; isOperating is
									// cleared first, so that fires the refresh prompt
									// rather than a dialog.
									isOperating = false;
									mSwitch.setChecked(enable);
									isOperating = true;
								}
							});

						} else {
							SystemUtil.toast(
									ManagerPasswordSettingActivity.this,
									getString(R.string.network_error) + "-"
											+ json.getInteger("errno"), 0);
							// A failed query blocks further toggles until a later query succeeds.
							isOperating = false;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						SystemUtil.toast(ManagerPasswordSettingActivity.this,
								getString(R.string.network_error), 0);
						isOperating = false;
					}
				});
	}

	// 添加用户主控密码
	private void addManagerPwd(String pwd) {
		try {
			RemoteUserService.addManagerPwd(pwd,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							JSONObject json = JSONObject.parseObject(content);
							boolean result = json.getBoolean("result");
							if (!result) {
								SystemUtil.toast(
										ManagerPasswordSettingActivity.this,
										getString(R.string.network_error)
												+ "-"
												+ json.getInteger("errno"), 0);
							}
							// 再查询一下设置是否成功
							queryManagerPwdStatus();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SystemUtil.toast(ManagerPasswordSettingActivity.this,
									getString(R.string.network_error), 0);
							queryManagerPwdStatus();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除用户主控密码
	private void deleteMangerPwd(String pwd) {
		try {
			RemoteUserService.deleteMangerPwd(pwd,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							GLog.i(content);
							JSONObject json = JSONObject.parseObject(content);
							boolean result = json.getBoolean("result");
							if (!result) {
								int errno = json.getIntValue("errno");
								// Two errno values get their own messages; any other is shown as
								// network_error followed by a hyphen and the code.
								switch (errno) {
								case 100004:
									SystemUtil.toast(
											ManagerPasswordSettingActivity.this,
											getString(R.string.gateway_unlogin), 0);
									break;
								case 100006:
									SystemUtil
											.toast(ManagerPasswordSettingActivity.this,
													getString(R.string.pppp_status_pwd_error), 0);
									break;
								default:
									SystemUtil.toast(
											ManagerPasswordSettingActivity.this,
											getString(R.string.network_error)
													+ "-"
													+ json.getInteger("errno"), 0);
									break;
								}

							}
							// As with adding, the switch is re-synced from the server after every
							// delete attempt.
							queryManagerPwdStatus();
						}

						@Override
						public void onFailure(Throwable error, String content) {
						    SystemUtil.toast(ManagerPasswordSettingActivity.this,
                                    getString(R.string.network_error), 0);
						    queryManagerPwdStatus();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Refresh re-reads the state, which also re-enables toggling once the query succeeds.
		case R.id.editBtn: // 刷新
			queryManagerPwdStatus();
			break;
		case R.id.tips: // 忘记密码
			Intent intent = new Intent(ManagerPasswordSettingActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
