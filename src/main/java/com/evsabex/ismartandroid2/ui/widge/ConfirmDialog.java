/*
 * Yes/no dialog that tells an optional listener which button was pressed and then always
 * dismisses.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

/**
 * Asks a yes/no question; either button closes the dialog after telling the listener.
 */
public class ConfirmDialog extends TextDialog {

	private OnConfirmDialogListener mListener;

	public interface OnConfirmDialogListener {
		void confirm();

		void cancel();
	}

	public ConfirmDialog(Context context, String message, OnConfirmDialogListener listener, int theme) {
		super(context, theme);
		mListener = listener;
		setText(R.id.widgets_dialog_message, message);
	}

	@Override
	void onButton(int id) {
		// With no listener, either button only closes the dialog.
		if (mListener != null) {
			// Any id other than OK counts as cancel.
			if (id == R.id.widgets_dialog_ok) {
				mListener.confirm();
			} else {
				mListener.cancel();
			}
		}
		dismiss();
	}
}
