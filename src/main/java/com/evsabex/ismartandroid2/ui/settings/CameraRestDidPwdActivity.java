/*
 * Sets a new login password for one camera whose DID arrives in the "strDID" extra. Confirm checks
 * that the DID and password are not empty and writes the password through
 * CameraManager.updateCameraByCamaraID. Result 1 carries the DID and password back as extras, 2
 * means cancel or a failed write, and -1 means the back key. Every exit plays the same slide-out
 * animation.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;

public class CameraRestDidPwdActivity extends Activity implements View.OnClickListener {

	EditText cameraDidView = null;
	EditText cameraPwdView = null;
	
	String cameraDid = null;
	String cameraPwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_rest_did_pwd);
		// checkInput and the database write use this stored value, not later edits made in
		// cameraDidView.
		cameraDid = this.getIntent().getStringExtra("strDID");
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(this);
		
		cameraDidView = (EditText) findViewById(R.id.add_camera_id);
		cameraDidView.setText(cameraDid);
		cameraPwdView = (EditText) findViewById(R.id.add_camera_pwd);
	}

	private boolean checkInput() {

		// The password is read again on each confirm press.
		cameraPwd = cameraPwdView.getText().toString();
		if (cameraDid == null || cameraDid.length() == 0)
			return false;
		if (cameraPwd == null || cameraPwd.length() == 0)
			return false;
		
		return true;
	}

	private boolean writeIntoDataBase() {
		CameraModel model = new CameraModel();
		model.setLoginPwd(cameraPwd);
		if (CameraManager.getInstance().updateCameraByCamaraID(model, cameraDid)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(2);
			finish();
			break;
		case R.id.btn_sure:
			// With empty input nothing happens: the activity stays open and shows no message.
			if (checkInput()) {
				if (writeIntoDataBase()) {
					
					Intent data = new Intent();

					data.putExtra("cameraDid", cameraDid);
					data.putExtra("cameraPwd", cameraPwd);
					setResult(1, data);
				} else {
					setResult(2);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	// Only the first back-key event (repeat count 0) is handled here; repeats of a held
        	// key go to the default handling.
        	setResult(-1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void finish() {
		super.finish();
        // Calling this right after super.finish() makes every exit path, including cancel, confirm
        // and back, use living_translate_out with no enter animation.
        overridePendingTransition(0, R.anim.living_translate_out);
	}
}
