/*
 * Builds a focusable popup holding a password field and a save button inflated from input_dialog.
 * The caller's listener receives the button click and can read the typed value from the public
 * text_loginPwd. The popup is 80% of the display width and wraps its content's height.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evsabex.ismartandroid2.R;

public class InputPopupWindow extends PopupWindow   {
	
	private View view;
	private Context mContext;
	/**
	 * Public so the click listener's owner can read the entered text directly.
	 */
	public EditText text_loginPwd;
	private Button btn_save_pop;

	/**
	 * 弹出输入密码dialog
	 * @param context	
	 * @param itemsOnClick
	 */
	public InputPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.input_dialog, null);
        text_loginPwd = (EditText) view.findViewById(R.id.text_loginPwd);
        btn_save_pop = (Button) view.findViewById(R.id.btn_save_pop);
        // 设置按钮监听
        btn_save_pop.setOnClickListener(itemsOnClick);	

		// 设置弹窗的View
		this.setOutsideTouchable(false);
		this.setContentView(view);
		Window dialogWindow = context.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        dialogWindow.getAttributes(); // 获取对话框当前的参数值

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Example: a display 1080 pixels wide gives a popup 864 pixels wide.
		this.setWidth((int) (d.getWidth() * 0.8));
		// Focus lets the EditText inside the popup receive keyboard input.
		this.setFocusable(true);
		
	}
	

}
