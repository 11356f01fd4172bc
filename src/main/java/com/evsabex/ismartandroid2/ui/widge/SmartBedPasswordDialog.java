/*
 * Modal dialog that shows a caption and a password field and reports the outcome through
 * OnConfirmDialogListener. The sure button accepts input only when it has at least four characters
 * and every character passes the digit check; otherwise it shows a toast and the dialog stays
 * open. On success it passes the text to confirm and dismisses. The cancel button calls cancel and
 * dismisses. A null listener is allowed.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.PasswordInputView;

public class SmartBedPasswordDialog extends Dialog implements View.OnClickListener {
	private PasswordInputView passwordInputView;
	private Activity context;
	private OnConfirmDialogListener mListener;
	
	public SmartBedPasswordDialog(Activity context, String name, int theme, OnConfirmDialogListener mListener) {
		super(context, theme);
		setContentView(R.layout.bed_dialog_password_layout);
		this.context = context;
		this.mListener=mListener;
		
		TextView text = (TextView) findViewById(R.id.load_remind_tv);
		text.setText(name);
		passwordInputView=(PasswordInputView)findViewById(R.id.password_text);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}
	
	public interface OnConfirmDialogListener {
		public void confirm(String pwd);
		public void cancel();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure:
				String pwd=passwordInputView.getText().toString();
				// Fewer than four characters, including empty input, only shows a hint.
				if(pwd.length()<4){
					SystemUtil.toast(context, context.getString(R.string.bed_password_hint), Toast.LENGTH_SHORT);
					return;
				}
				try {
					for(int i=0;i<pwd.length();i++){
						// Subtracting 48 ('0') maps digits '0' to '4' onto values 0 to 4, which
						// pass; '5' gives 5 and is rejected. Characters below '0' give negative
						// values and also pass.
						int pwdint=pwd.charAt(i)-48;
						if(pwdint>4){
							SystemUtil.toast(context, context.getString(R.string.bed_password_limit), Toast.LENGTH_SHORT);
							return;
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				if(mListener!=null){
					// Reads the text from the view again rather than reusing pwd.
					mListener.confirm(passwordInputView.getText().toString());
				}
				
				this.dismiss();
				break;
			case R.id.btn_cancel:
				if(mListener!=null){
					mListener.cancel();
				}
				this.dismiss();
				break;
			default:
				break;
		}
	}
}
