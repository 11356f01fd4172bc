package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.evsabex.ismartandroid2.R;

/**
 * Confirmation that, once confirmed, shows a waiting text (when it has one) until the listener,
 * whose job is then running, dismisses it. Cancel closes it.
 */
public class ConfirmWaitDialog extends TextDialog {

	private OnConfirmWaitDialogListener mListener;
	private String mWaitingText;

	public interface OnConfirmWaitDialogListener {
		void confirm(ConfirmWaitDialog dialog);

		void cancel(ConfirmWaitDialog dialog);
	}

	public ConfirmWaitDialog(Context context, String message, String waitingText,
			OnConfirmWaitDialogListener listener, int theme, int screenWidth) {
		super(context, theme);
		mListener = listener;
		mWaitingText = waitingText;
		setText(R.id.widgets_dialog_message, message);
		// Touches outside do not close it, so the choice is made with the buttons.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 4/5 of the given screen width in integer math, e.g. 1080 gives 864 px.
		lp.width = screenWidth * 4 / 5;
		getWindow().setAttributes(lp);
	}

	/** showWait false: no waiting state, the dialog stays as it is until dismissed. */
	public ConfirmWaitDialog(Context context, String message, boolean showWait,
			OnConfirmWaitDialogListener listener, int theme, int screenWidth) {
		// True gives an empty waiting text: the wait view shows with no text. False gives null,
		// which skips the waiting state.
		this(context, message, showWait ? "" : null, listener, theme, screenWidth);
	}

	@Override
	void onButton(int id) {
		if (id == R.id.widgets_dialog_ok) {
			// The waiting state hides the buttons and blocks back, so OK never dismisses the
			// dialog itself and only the listener can close it.
			if (mWaitingText != null) {
				setText(R.id.widgets_dialog_wait_text, mWaitingText);
				findViewById(R.id.widgets_dialog_wait).setVisibility(View.VISIBLE);
				findViewById(R.id.widgets_dialog_buttons).setVisibility(View.GONE);
				setCancelable(false);
			}
			// The listener gets the dialog so it can dismiss it when its job ends. With no
			// listener, nothing closes it after OK.
			if (mListener != null) {
				mListener.confirm(this);
			}
		} else {
			if (mListener != null) {
				mListener.cancel(this);
			}
			dismiss();
		}
	}
}
