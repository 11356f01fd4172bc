package com.evsabex.ismartandroid2.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

/**
 * A one-button notice dialog that shows the message given to its constructor. The button calls the
 * optional DialogInterface listener with which = 0, then dismisses. Releasing the back key is
 * consumed, so back does not close it.
 */
public class NoticeDialog extends Dialog{

	private Button mBtn;
	private DialogInterface.OnClickListener mListener;
	private String mMsg;

	public NoticeDialog(Context context, int theme ,String msg) {
		super(context, theme);
		// The message is only stored here and applied in onCreate, once the text view exists.
		this.mMsg = msg;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_dialog);
		mBtn = (Button) this.findViewById(R.id.btn_sure);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(NoticeDialog.this, 0);
				}
				dismiss();
			}
		});
		((TextView)findViewById(R.id.tip_text)).setText(mMsg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true skips Dialog's own back-key handling in onKeyUp.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Set before the tap; with no listener the button just dismisses.
	 */
	public void setOnclickListener(DialogInterface.OnClickListener listener){
		this.mListener = listener;
	}
}
