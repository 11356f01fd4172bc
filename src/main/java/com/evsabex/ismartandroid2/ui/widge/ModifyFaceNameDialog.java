/*
 * Lets the user enter or edit a face name in a window 90% of the screen wide. A text watcher keeps
 * the trimmed input in name and runs stringFilter, which sets mIsSave when any listed ASCII or
 * full-width punctuation appears. The OK button answers an empty name or a flagged one with a
 * toast. Otherwise it sets isModify and dismisses, so callers check isModify and then read
 * getName.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyFaceNameDialog extends Dialog{
	
	private Context context            = null;
	private View    view               = null;
	private EditText nameTv;
	private TextView cancleTv;
	private TextView okTv;
	private TextView mTitle;
	private TextView tip;
	/**
	 * Holds the trimmed field text, or the value passed to setName until the user types.
	 */
	private String name ="";
	private boolean isModify =false;
	/**
	 * True while the current name contains a character from the filter pattern, which blocks
	 * confirmation.
	 */
	private boolean mIsSave =false;

	public ModifyFaceNameDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.modify_name_dialog_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		WindowManager mWm = (WindowManager) getContext()  
                .getSystemService(Context.WINDOW_SERVICE);  
        // 获取当前屏幕的宽、高  
        Display display = mWm.getDefaultDisplay(); 
		p.dimAmount = (float) 0.5;
		// On a 1080 px wide display the dialog is 972 px wide.
		p.width = (int) (display.getWidth() *0.9); 
		getWindow().setAttributes(p);
		
		initView();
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
		nameTv =(EditText) view.findViewById(R.id.native_name);
		tip =(TextView) view.findViewById(R.id.native_tip);
		cancleTv =(TextView) view.findViewById(R.id.cancle);
		okTv =(TextView) view.findViewById(R.id.ok);
		mTitle =(TextView) view.findViewById(R.id.tv_title);
		mTitle.setVisibility(View.VISIBLE);
		tip.setText(context.getString(R.string.face_name));
		cancleTv.setOnClickListener(onClickListener);
		okTv.setOnClickListener(onClickListener);

		nameTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				name = s.toString().trim();
				stringFilter(name);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	
	/**
	 *判断名称是否含有特殊字符
	 */
	private void stringFilter(String str) {
		// Character class of ASCII and full-width punctuation. One occurrence anywhere is enough
		// for find to succeed, so "ab#c" is flagged while "ab_c" passes.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			mIsSave = true;
		} else {
			mIsSave = false;
		}

	}
	
	private View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancle:
				dismiss();
				break;
			case R.id.ok:
				// The empty check runs first, so an empty field gets the please-input toast rather
				// than the special-character one.
				if(name.equals("")){
					Toast.makeText(context.getApplicationContext(),
							R.string.please_input_name, Toast.LENGTH_SHORT)
							.show();
					return;
				}				
				// A flagged name keeps the dialog open so the user can edit it.
				if(mIsSave){
					Toast.makeText(context, R.string.input_special_toast, Toast.LENGTH_SHORT).show();
				}else{
					isModify =true;
					dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
	
	public void setName(String name){
		this.name =name;
		// When the given name equals the modify_name string, the field shows it as a hint and
		// stays empty while name keeps that text. Otherwise setText fires the watcher, which
		// re-trims name and reruns the filter, and the cursor moves to the end.
		if(name.equals(context.getString(R.string.modify_name))){
			nameTv.setHint(R.string.modify_name);
		}else{
			nameTv.setText(name);
			nameTv.setSelection(name.length());
		}
	}
	
	
	public boolean isModify(){
		return isModify;
	}
	
	public String getName(){
		return name;
	}
}
