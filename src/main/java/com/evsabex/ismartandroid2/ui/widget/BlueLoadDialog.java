/*
 * A loading dialog that shows a message with a progress bar. It can then switch to a panel with a
 * retry button, or to a result text. The sure and cancel buttons report to an OnCloseListener,
 * along with the step last given by setTitleAndStep. The setters work on views found in onCreate,
 * so call them only after show() has created the dialog. dismiss() resets the step to -1.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class BlueLoadDialog extends Dialog implements View.OnClickListener {
	private TextView textView;
	private TextView mTvResult;
	private LinearLayout LlayoutContent;
	private ProgressBar mProgressBar;
	private Button mBtnCancel;
	private Button mBtnSure;
	private OnCloseListener listener;
	/**
	 * Step passed back to the listener: -1 until setTitleAndStep sets it, and again after each
	 * dismiss.
	 */
	private int mStep = -1;

	/**
	 * This constructor sets no listener, so cancel only dismisses and sure does nothing.
	 */
	public BlueLoadDialog(Context context) {
		super(context, R.style.blue_dialog);
	}

	/**
	 * Uses the default dialog theme rather than blue_dialog.
	 */
	public BlueLoadDialog(Context context, OnCloseListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_load_blue);
		// Touches outside the dialog do not close it, so the buttons decide how it ends.
		this.setCanceledOnTouchOutside(false);
		// 模糊度
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Dims the screen behind by half, and sizes the dialog to 80% of the display width: a 1080
		// px wide display gives 864 px.
		windowParams.dimAmount = 0.5f;
		windowParams.width = (int) (display.getWidth() * 0.8);
		getWindow().setAttributes(windowParams);

		textView = (TextView) findViewById(R.id.load_remind_tv);
		mTvResult = (TextView) findViewById(R.id.result_of_open);
		LlayoutContent = (LinearLayout) findViewById(R.id.ll_content);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);

		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Makes the window background transparent, so only the layout's own background shows.
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			if (listener != null) {
				// The listener gets mStep before dismiss() below resets it to -1.
				listener.onClick(this, mStep, false);
			}
			dismiss();
			break;
		case R.id.btn_sure:
			if (listener != null) {
				// Sure leaves the dialog open; the listener decides whether to dismiss it.
				listener.onClick(this, mStep, true);
			}
			break;
		}
	}

	public void setTitle(String msg) {
		textView.setText(msg);
		LlayoutContent.setVisibility(View.GONE);
		mTvResult.setVisibility(View.GONE);
		// While the message is shown, the sure button reads OK but is disabled.
		setBtnSureText(getContext().getString(R.string.ok), false);
	}

	public void setTitleAndStep(String msg, int step) {
		textView.setText(msg);
		this.mStep = step;
		LlayoutContent.setVisibility(View.GONE);
		mTvResult.setVisibility(View.GONE);
		mProgressBar.setVisibility(android.view.View.VISIBLE);
		setBtnSureText(getContext().getString(R.string.ok), false);
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which creates the views on first show, so the progress bar
		// exists here.
		ProgressVisiby(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mStep = -1;
	}

	public static interface OnCloseListener {
		void onClick(Dialog dialog, int step, boolean confirm);
	}

	/**
	 * The argument is a View visibility constant for the content panel; the progress bar is hidden
	 * and sure becomes an enabled retry button.
	 */
	public void setNoDevVisiviby(int view) {
		LlayoutContent.setVisibility(view);
		ProgressVisiby(View.GONE);
		setBtnSureText(getContext().getString(R.string.blue_lock_retry), true);
	}

	public void ProgressVisiby(int view) {
		mProgressBar.setVisibility(view);
	}

	public void setResultForOpen(String msg) {
		mTvResult.setVisibility(View.VISIBLE);
		mTvResult.setText(msg);
		ProgressVisiby(View.GONE);
		LlayoutContent.setVisibility(View.GONE);
		// Result mode hides the progress bar and panel and enables the sure button.
		setBtnSureText("确定", true);
	}

	public void setBtnSureText(String text, boolean isEnable) {
		mBtnSure.setText(text);
		mBtnSure.setEnabled(isEnable);
	}

}
