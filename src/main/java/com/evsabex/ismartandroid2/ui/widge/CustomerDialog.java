package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

/**
 * Notice with a title, a message and an OK and a Cancel button; either button closes it after
 * telling the caller.
 */
public class CustomerDialog extends TextDialog {

	private onDialog mOnDialog;

	public interface onDialog {
		void onDialogEnsure();

		void onDialogDismiss();
	}

	public CustomerDialog(Context context, onDialog onDialog, String title, String message, String okText,
			String cancelText) {
		super(context, R.style.dialog);
		mOnDialog = onDialog;
		setText(R.id.widgets_dialog_title, title);
		setText(R.id.widgets_dialog_message, message);
		setText(R.id.widgets_dialog_ok, okText);
		setText(R.id.widgets_dialog_cancel, cancelText);
	}

	@Override
	void onButton(int id) {
		// A null callback is allowed; both buttons still close.
		if (mOnDialog != null) {
			if (id == R.id.widgets_dialog_ok) {
				mOnDialog.onDialogEnsure();
			} else {
				mOnDialog.onDialogDismiss();
			}
		}
		dismiss();
	}
}
