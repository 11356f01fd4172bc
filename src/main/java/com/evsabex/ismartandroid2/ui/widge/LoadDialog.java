/*
 * Shows a modal square loading dialog with a message line, using a transparent style and a 50%
 * background dim. Its side is half the display width, and touches outside it don't dismiss it.
 * Callers change the message with setText at any time after construction.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class LoadDialog extends Dialog{
	private View view =null;
	private TextView textView;

    public LoadDialog(Context context){
        super(context, R.style.dialog_transparent);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_load_layoutt, null);
		setContentView(view);
        setCanceledOnTouchOutside(false);
        final WindowManager.LayoutParams params=getWindow().getAttributes();
        final WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕分辨率
        final Display d = wm.getDefaultDisplay();
        params.dimAmount = 0.5f;
        // Example: a display 720 pixels wide gives a 360 x 360 dialog.
        params.width = (int) (d.getWidth() * 0.5);
        params.height=params.width;
        // Writing the params back applies the dim and size to the window.
        getWindow().setAttributes(params);
		// setText relies on this lookup, which runs in the constructor before any call.
		textView = (TextView)view.findViewById(R.id.load_remind_tv);
    }
	public void setText(String text){
		textView.setText(text);
	}

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }
}
