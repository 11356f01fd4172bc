/*
 * A modal notice dialog with one message line and one confirm text that closes it. The constructor
 * inflates the layout and sizes the window to 90% of the display width with half dimming. It also
 * disables closing by touching outside, so the confirm text, or dismiss from code, is the way out.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class RemindDialog extends Dialog {
	private Context context;
	private View view = null;

	private TextView contentTv;
	private TextView sureTv;

	public RemindDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's own layout parameters are not applied before
		// setContentView.
		view = inflater.inflate(R.layout.dialog_remind_layoutt, null);
		setContentView(view);
		this.setCanceledOnTouchOutside(false);
		Window dialogWindow = this.getWindow(); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		WindowManager m = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();  		
		lp.dimAmount = 0.5f;
		// For a display 1080 pixels wide the dialog is 972 pixels wide.
		lp.width = (int) (d.getWidth() * 0.9);

		dialogWindow.setAttributes(lp);

		// Must follow the inflation, since the setters below rely on contentTv being found here.
		initView();
	}

	public void setRemindContent(String str){
		contentTv.setText(str);
	}
	/**
	 * The int is treated as a string resource id.
	 */
	public void setRemindContent(int strId){
		contentTv.setText(strId);
	}
	@Override
	public void show() {
		super.show();
	}

	

	@Override
	public void dismiss() {
		super.dismiss();
	}

	
	private void initView(){
		contentTv = (TextView) view
				.findViewById(R.id.dialog_remind_content_tx);
		sureTv = (TextView) view.findViewById(R.id.dialog_remind_sure_tx);
		sureTv.setOnClickListener(onClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			
		}
	};
}
