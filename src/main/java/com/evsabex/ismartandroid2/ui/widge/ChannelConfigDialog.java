package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Edits the number of a TV channel: OK saves and closes, the check button test-sends the
 * number and keeps the dialog open, Cancel closes.
 */
public class ChannelConfigDialog extends TextDialog {

	private onDialog mOnDialog;
	private TextView mNumber;

	public interface onDialog {
		void onDialogEnsure();

		void onDialogcheck();

		void onDialogDismiss();
	}

	public ChannelConfigDialog(Context context, onDialog onDialog, String title, String channel,
			String configValue, String okText, String cancelText) {
		super(context, R.style.dialog);
		// The listener is required: onButton calls it without a null check.
		mOnDialog = onDialog;
		setText(R.id.widgets_dialog_title, title);
		setText(R.id.widgets_dialog_message, channel);
		setText(R.id.widgets_dialog_ok, okText);
		setText(R.id.widgets_dialog_cancel, cancelText);
		findViewById(R.id.widgets_dialog_check).setVisibility(View.VISIBLE);
		// A null value shows an empty field.
		mNumber = setText(R.id.widgets_dialog_input, configValue == null ? "" : configValue);
		// Digits-only keyboard, but getNumber can still return an empty string.
		mNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/** The digits typed by the user. */
	public String getNumber() {
		return mNumber.getText().toString();
	}

	@Override
	void onButton(int id) {
		// Returns before dismiss so the dialog stays open for another test send.
		if (id == R.id.widgets_dialog_check) {
			mOnDialog.onDialogcheck();
			return;
		}
		// Any id other than OK and check counts as cancel.
		if (id == R.id.widgets_dialog_ok) {
			mOnDialog.onDialogEnsure();
		} else {
			mOnDialog.onDialogDismiss();
		}
		dismiss();
	}
}
