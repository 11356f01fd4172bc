package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * Body shared by the text dialogs of this package (layout widgets_dialog): a text part is shown
 * only when it is given, and each button calls {@link #onButton(int)} with its id.
 */
abstract class TextDialog extends Dialog implements View.OnClickListener {

	TextDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.widgets_dialog);
		// Every button goes to onButton; subclasses hide the ones they don't use.
		findViewById(R.id.widgets_dialog_ok).setOnClickListener(this);
		findViewById(R.id.widgets_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.widgets_dialog_check).setOnClickListener(this);
	}

	/** Shows text in the view id (a null text leaves it as the layout has it). */
	TextView setText(int id, String text) {
		// id must name a TextView in widgets_dialog.
		TextView view = (TextView) findViewById(id);
		if (text != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Passes the button's view id, such as R.id.widgets_dialog_ok.
		onButton(v.getId());
	}

	abstract void onButton(int id);
}
