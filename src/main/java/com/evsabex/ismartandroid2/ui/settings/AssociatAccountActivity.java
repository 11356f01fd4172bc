/*
 * Lets the signed-in user link a Google or Amazon account, identified by e-mail, through
 * RemoteDeviceControlService. The FLAG extra picks the provider and is also the title, while
 * THIRD_ACCOUNT carries the linked account or the no_config text. onResume either shows a hint or
 * prefills the field and asks the server who holds that account. TextWatcherListener keeps mEmail,
 * the check icon and the OK button in step with the field. Saving fires the binding query and the
 * association request asynchronously, and their results appear as toasts or in mTvHint.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.ThirdAccountModel;

import java.util.ArrayList;
import java.util.List;

public class AssociatAccountActivity extends Activity implements
		View.OnClickListener {
	public static final String FLAG = "Flag";
	public static final String FLAG_GOOGLE = "Google Account";
	public static final String FLAG_AMZON = "Amazon Account";
	public static final String THIRD_ACCOUNT="ThirdAccount";
	/**
	 * The constant names themselves, "Google" and "Amazon", are sent to the server as the account
	 * type.
	 */
	public enum TypeEmail {
		Google, Amazon
	}

	private ImageButton mBtBack;
	private TextView mTvTitle;
	private EditText mEtEmail;
	private Button mBtEdit;
	private ImageView mImageCheck;
	private String mEmail;
	private Button mBtOk;
	private iSmartApplication mIsApp;
	private String mTitle;
	private String mThirdAccount;
	private TextView mTvHint;
	/**
	 * Replaced by the parsed "value" array of each successful queryUser reply.
	 */
	private List<ThirdAccountModel> thirdAccounts = new ArrayList<ThirdAccountModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_associat_account);
		// init must run first, because initData writes to views that init looks up.
		init();
		initData();
	}

	private void initData() {
		mTitle = getIntent().getStringExtra(FLAG);
		mThirdAccount=getIntent().getStringExtra(THIRD_ACCOUNT);
		mTvTitle.setText(mTitle);
		// mEmail is later kept current by the text watcher; checkBtn keeps OK disabled while it is
		// empty.
		mEmail = mEtEmail.getText().toString().trim();
		checkBtn(mEmail);
	}

	private void init() {
		mIsApp=(iSmartApplication)getApplicationContext();
		mBtBack = (ImageButton) findViewById(R.id.backBtn);
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvHint = (TextView) findViewById(R.id.tv_hint);
		mBtEdit = (Button) findViewById(R.id.editBtn);
		mEtEmail = (EditText) findViewById(R.id.emailEditText);
		mImageCheck = (ImageView) findViewById(R.id.emailCheck);
		mBtOk = (Button) findViewById(R.id.ok);
		mBtBack.setOnClickListener(this);
		mEtEmail.addTextChangedListener(new TextWatcherListener(mEtEmail
				.getId()));
		mBtEdit.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.emailCheck:
			mEtEmail.setText("");
			break;
		case R.id.ok:
			saveAccount(mEmail);
			break;
		default:
			break;
		}
	}

	private void saveAccount(String email) {
		// mTitle holds the FLAG extra. Switching on a null String throws NullPointerException, and
		// any value other than the two flags does nothing.
		switch (mTitle) {
		case FLAG_GOOGLE:
			// queryUser only starts a request, so the association is sent without waiting for the
			// binding check, and the two replies may arrive in either order.
			queryUser();
			associateUser(TypeEmail.Google.toString(), mEmail);
			break;
		case FLAG_AMZON:
			queryUser();
			associateUser(TypeEmail.Amazon.toString(), mEmail);
			break;
		default:
			break;
		}
	}

	private class TextWatcherListener implements TextWatcher {
		private int id;

		/**
		 * id chooses which field's rules onTextChanged applies; only emailEditText has any.
		 */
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
			case R.id.emailEditText:
				mImageCheck.setVisibility(View.VISIBLE);
				if (mEtEmail.getText().toString()
						.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+")
						|| mEtEmail
								.getText()
								.toString()
								.matches(
										"[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-zA-Z]+\\.+[a-zA-Z]+")) {
					if (mEtEmail.getText().length() > 0) {
						mImageCheck.setClickable(false);
						mImageCheck
								.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					} else {
						mImageCheck.setClickable(true);
						mImageCheck
								.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					}
				} else {
					mImageCheck.setClickable(true);
					mImageCheck
							.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed copy is what saving and checkBtn use; the icon is hidden while the field
			// is blank.
			mEmail = s.toString().trim();
			if (mEmail.length() > 0) {
				mImageCheck.setVisibility(View.VISIBLE);
			} else {
				mImageCheck.setVisibility(View.INVISIBLE);
			}
			checkBtn(mEmail);
		}
	}

	private void checkBtn(String email) {
		if (!email.equals("")) {
			mBtOk.setClickable(true);
			mBtOk.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			mBtOk.setClickable(false);
			mBtOk.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	private void associateUser(final String type, String account) {
		GLog.i(type);
		RemoteDeviceControlService.getinstance().associatedUser(type, account,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, final String responseString) {
						// The reply is JSON with a boolean "result". True shows save_successful
						// and false shows the server's "err" text, both posted through
						// runOnUiThread so the toast is shown on the main thread.
						if (responseString != null) {
							JSONObject jsonResp = JSONObject
									.parseObject(responseString);
							if(jsonResp.getBoolean("result")){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(AssociatAccountActivity.this, getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
									}
								});
							}else {
								final String erro=jsonResp.getString("err");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(AssociatAccountActivity.this, erro, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						// Any request failure shows only the generic save_failed toast.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AssociatAccountActivity.this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * Maps mTitle to a provider type in the same way as saveAccount, then asks the server for
	 * third-party records of the untrimmed field text. It returns true at once, before any reply.
	 */
	private boolean queryUser() {
		String type = "";
		String account = mEtEmail.getText().toString();
		final String username= mIsApp.getIsmartuser().getUserName();
		switch (mTitle) {
		case FLAG_GOOGLE:
			type = TypeEmail.Google.toString();
			break;
		case FLAG_AMZON:
			type = TypeEmail.Amazon.toString();
			break;
		default:
			break;
		}
		RemoteDeviceControlService.getinstance().queryThirdPartyInfoByAccount(type, account,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, final String responseString) {
						if (responseString != null) {
							final JSONObject jsonResp = JSONObject
									.parseObject(responseString);
							if (jsonResp.getBoolean("result")) {
								JSONArray jsonValue = jsonResp
										.getJSONArray("value");
								thirdAccounts = JSONArray.parseArray(
										jsonValue.toString(),
										ThirdAccountModel.class);
								// Each enabled record sets the hint: has_been_bound when it
								// belongs to the current user, otherwise associate_hint_bound with
								// the other user's name. Later records overwrite earlier ones, and
								// disabled records leave the hint unchanged.
								for (final ThirdAccountModel model : thirdAccounts) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (model.getEnable() == 1
													&& model.getUserName()
															.equals(username)) {
												mTvHint.setText(R.string.has_been_bound);
											} else if (model.getEnable() == 1
													&& !model.getUserName()
															.equals(username)) {
												mTvHint.setText(String.format(getString(R.string.associate_hint_bound), model.getUserName()));
											}

										}
									});
									
								}
							}
						}
					}

					// Failures are ignored and the hint keeps its previous text.
					@Override
					public void onFailure(Throwable error,
							String content) {
					}
				});
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null THIRD_ACCOUNT extra would throw here. Otherwise, setting the field text fires the
		// text watcher, which updates mEmail and enables OK before queryUser runs.
		if (mThirdAccount.equals(getString(R.string.no_config))) {
			mTvHint.setText(R.string.associat_hint);
		} else {
			mEtEmail.setText(mThirdAccount);
			queryUser();
		}
	}
}
