/*
 * Collects an account name and password, or with type 1 an SSID and Wi-Fi password, in a window
 * 85% of the screen wide. Text watchers copy the trimmed field contents into strName and strPwd
 * and call checkString, which makes the confirm button clickable only when both values are
 * non-empty. Pressing that button sets isLogin and dismisses, so callers check getLogin after
 * dismissal and then read getAccount and getPassword. setunLogin resets the flag, and
 * setAccountInfo and setTitle rely on the views that initView finds in each constructor.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class LoginDialog extends Dialog implements View.OnClickListener{
	
	private Context context            = null;
	private View    view               = null;
	private EditText nameEt;
	private EditText passwordEt;
	private Button loginBtn;
	private ImageButton mClearName;
	private ImageButton mClearPwd;
	private TextView titleTv;
	/**
	 * Trimmed copies of the field text, kept current by the watchers. The getters return these
	 * copies rather than the raw EditText content.
	 */
	private String strName = "";
	private String strPwd = "";
	/**
	 * Set only by the confirm button, so it stays false when the dialog closes any other way.
	 */
	private boolean isLogin = false;

	public LoginDialog(Context context){
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		WindowManager manager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取当前屏幕的宽、高
		Display display = manager.getDefaultDisplay();
		p.dimAmount = (float) 0.5;
		// Display.getWidth gives pixels, so a 720 px wide display yields a 612 px dialog.
		p.width = (int) (display.getWidth() * 0.85);
		getWindow().setAttributes(p);
		
		initView();
	}

	public LoginDialog(Context context, int type) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.login_dialog_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		WindowManager manager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取当前屏幕的宽、高
		Display display = manager.getDefaultDisplay();
		p.dimAmount = (float) 0.5;
		p.width = (int) (display.getWidth() * 0.85);
		getWindow().setAttributes(p);

		initView();
		// Type 1 relabels the same layout for a Wi-Fi connection, and any other value keeps the
		// login labels. initView must run first because initConnectdialog uses the views it finds.
		if(type ==1)
			initConnectdialog();
	}
	
	private void initConnectdialog(){
		titleTv.setText(R.string.gateway_wifi_connect);
		nameEt.setHint(R.string.ssid);
		passwordEt.setHint(R.string.password);
		loginBtn.setText(R.string.connect);
		
	}
	
	/**
	 * Call this only after construction, because the fields come from initView. Setting the text
	 * fires the watchers, which refresh strName, strPwd and the button state, and setSelection
	 * puts the cursor at the end. A null argument fails at length().
	 */
	public void setAccountInfo(String name, String password){
		this.strName = name;
		this.strPwd = password;

		nameEt.setText(strName);
		nameEt.setSelection(strName.length());
		passwordEt.setText(strPwd);
		passwordEt.setSelection(strPwd.length());
	}
	
	private void initView(){
		titleTv =(TextView) view.findViewById(R.id.title_tv);
		nameEt = (EditText) view.findViewById(R.id.gateway_account);
		passwordEt = (EditText) view.findViewById(R.id.gateway_passward);
		// The user cannot edit the name field, so it changes through setAccountInfo or the clear
		// button.
		nameEt.setEnabled(false);

		mClearName = (ImageButton) view.findViewById(R.id.clear1);
		mClearPwd = (ImageButton) view.findViewById(R.id.clear2);
		mClearName.setOnClickListener(this);
		mClearPwd.setOnClickListener(this);
		loginBtn = (Button) view.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (nameEt.getText().toString().trim().length() > 0)
						mClearName.setVisibility(View.GONE);

				} else {
					mClearName.setVisibility(View.GONE);

				}

			}
		});
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				strName = s.toString().trim();
				if (strName.length() > 0)
					mClearName.setVisibility(View.GONE);

				else
					mClearName.setVisibility(View.GONE);

				// Uses the stored password, so the button state reflects both fields after every
				// name edit.
				checkString(strName, strPwd);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Emptying the name also empties the password field. The password watcher then
				// clears strPwd and leaves the button unclickable.
				if (s == null || s.length() == 0) {
					passwordEt.setText("");

				}

			}
		});
		
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (passwordEt.getText().toString().trim().length() > 0)
						mClearPwd.setVisibility(View.VISIBLE);

				} else {
					mClearPwd.setVisibility(View.GONE);
				}

			}
		});
		
		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means a password made only of spaces counts as empty.
				strPwd = s.toString().trim();
				if (strPwd.length() > 0)
					mClearPwd.setVisibility(View.VISIBLE);

				else
					mClearPwd.setVisibility(View.GONE);

				checkString(strName, strPwd);

			}
		});
	}
	
	public void setTitle(String txt){
		titleTv.setText(txt);
	}
	
	/**
	 * Both values arrive trimmed, so an empty value means blank input. Only clickability and the
	 * background drawable change; the button's enabled state is untouched.
	 */
	private void checkString(String name, String password) {

		if (name.equals("") || password.equals("")) {

			loginBtn.setClickable(false);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);

		} else {
			loginBtn.setClickable(true);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);

		}

	}
	
	public String getAccount(){
		return strName;
		
	}

	public String getPassword(){
		return strPwd;
		
	}
	
	/**
	 * Clears the flag so that a reused dialog does not report an earlier confirmation.
	 */
	public void setunLogin(){
		isLogin = false;
	}
	public boolean getLogin(){
		return isLogin;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear1:
			nameEt.setText("");
			break;
		case R.id.clear2:
			passwordEt.setText("");
			break;
		case R.id.loginBtn:
			// The flag is set before dismiss so that a dismiss listener already sees it.
			isLogin = true;
			dismiss();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
