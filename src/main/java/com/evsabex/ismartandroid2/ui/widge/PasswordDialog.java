package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.PasswordInputView;

/**
 * Asks for the manager password on the password layout of {@link SmartBedPasswordDialog}, without
 * the bed's digit rules: OK hands the typed password to the listener, both buttons close.
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
	private PasswordInputView passwordInputView;
	private OnConfirmDialogListener mListener;

	public PasswordDialog(Activity context, String name, int theme, OnConfirmDialogListener mListener) {
		super(context, theme);
		setContentView(R.layout.bed_dialog_password_layout);
		this.mListener = mListener;
		((TextView) findViewById(R.id.load_remind_tv)).setText(name);
		passwordInputView = (PasswordInputView) findViewById(R.id.password_text);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	public interface OnConfirmDialogListener {
		public void confirm(String pwd);

		public void cancel();
	}

	@Override
	public void onClick(View v) {
		// Without a listener, both buttons just close the dialog.
		if (mListener != null) {
			if (v.getId() == R.id.btn_sure) {
				mListener.confirm(passwordInputView.getText().toString());
			} else {
				mListener.cancel();
			}
		}
		// The dialog closes after the listener has run, whichever button was pressed.
		dismiss();
	}
}
