/*
 * Turns the shared dialog layout into a plain list. The message and cancel parts are hidden, the
 * list is shown, and its adapter reads mLines, which setData refills.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of result lines (one per device); OK closes it.
 */
public class RemindListDialog extends TextDialog {

	/**
	 * The adapter is built over this very list, so the list is changed in place and never
	 * replaced.
	 */
	private final List<String> mLines = new ArrayList<String>();
	private final ArrayAdapter<String> mAdapter;

	public RemindListDialog(Activity context) {
		super(context, R.style.dialog_transparent);
		findViewById(R.id.widgets_dialog_message).setVisibility(View.GONE);
		findViewById(R.id.widgets_dialog_cancel).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.widgets_dialog_list);
		list.setVisibility(View.VISIBLE);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mLines);
		list.setAdapter(mAdapter);
	}

	/** Shows a copy of lines. */
	public void setData(List<String> lines) {
		mLines.clear();
		mLines.addAll(lines);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	void onButton(int id) {
		// Any button that reaches here closes the dialog.
		dismiss();
	}
}
