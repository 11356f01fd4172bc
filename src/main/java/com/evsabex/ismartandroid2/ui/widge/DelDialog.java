package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Confirmation screen shown as a dialog. Extras: "replaceTip" (the question), "sureText" and
 * "cancleText" (a button is shown only when its text is given; with neither, a plain OK). The
 * sure button finishes with {@link #RESULTCODE}, the cancel button without a result.
 */
public class DelDialog extends Activity implements View.OnClickListener {

	/**
	 * Equals Activity.RESULT_FIRST_USER. A cancel leaves the default RESULT_CANCELED.
	 */
	public static final int RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgets_dialog);
		String sureText = getIntent().getStringExtra("sureText");
		String cancleText = getIntent().getStringExtra("cancleText");
		setText(R.id.widgets_dialog_message, getIntent().getStringExtra("replaceTip"));
		TextView sure = setText(R.id.widgets_dialog_ok, sureText);
		TextView cancle = setText(R.id.widgets_dialog_cancel, cancleText);
		// OK shows when it has text or when neither text is given, so there is always a button to
		// leave by. With only cancleText given, only Cancel shows.
		sure.setVisibility(sureText != null || cancleText == null ? View.VISIBLE : View.GONE);
		cancle.setVisibility(cancleText != null ? View.VISIBLE : View.GONE);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	/** Shows text in the view id (a null text leaves it as the layout has it). */
	TextView setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (text != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.widgets_dialog_ok) {
			onSure();
		}
		// Every button finishes the screen. Only OK sets a result first.
		finish();
	}

	/**
	 * Hook for subclasses; an override calls super to keep RESULTCODE.
	 */
	void onSure() {
		setResult(RESULTCODE);
	}
}
