/*
 * Lets the user change a camera's login password. onCreate reads the camera ID, user name, current
 * password, camera name and vendor from the intent, and submit validates the three fields before
 * handing the change to userSeeting in the parent class. setSystemParamsResult forwards the result
 * code to mHandler. Code 1 reboots the camera, stores the new login, and finishes with result 1.
 * Code 819 stores it and finishes with result 2, carrying the new password.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;

/**
 * @Description: 重置摄像头密码
 *
 */
public class ResetCameraPasswordActivity extends ResetCameraUserTimeActivity implements
        View.OnClickListener {

    EditText oldPwd, confirmPwd, newPwd;
    /**
     * The pwd field holds the camera's current password from the intent, and checkData compares
     * the old-password field against it.
     */
    public String username, pwd, did, cameraName;
    public int vendor;
    ProgressDialog dialog;
    /**
     * Both handled codes cancel the progress dialog and save loginName, the new password and
     * cameraName as reserve under did; any other code does nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    // Only code 1 reboots the camera, and it does so before the new login is
                    // saved.
                    ResetCameraPasswordActivity.this.rebootCamera(did);
                    Toast.makeText(context, R.string.camera_user_setting_success, Toast.LENGTH_SHORT).show();
                    CameraModel camera = new CameraModel();
                    camera.setLoginName(username);
                    camera.setLoginPwd(strnewPwd);
                    camera.setReserve(cameraName);
                    CameraManager.getInstance().updateCameraByCamaraID(camera,
                            did);
                    // Result 1 carries no data, while result 2 adds the new password under
                    // "cameraPwd", so the caller can tell the two outcomes apart.
                    ResetCameraPasswordActivity.this.setResult(1);
                    ResetCameraPasswordActivity.this.finish();
                    break;
                case 819:
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    Toast.makeText(context, R.string.change_pwd_success, Toast.LENGTH_SHORT).show();
                    CameraModel camera1 = new CameraModel();
                    camera1.setLoginName(username);
                    camera1.setLoginPwd(strnewPwd);
                    camera1.setReserve(cameraName);
                    CameraManager.getInstance().updateCameraByCamaraID(camera1,
                            did);
                    Intent intent = new Intent();
                    intent.putExtra("cameraPwd", strnewPwd);
                    ResetCameraPasswordActivity.this.setResult(2, intent);
                    ResetCameraPasswordActivity.this.finish();
                    break;

                default:
                    break;
            }

        }

        ;
    };
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_camera_password);
        context = this;
        getData();
        oldPwd = (EditText) this.findViewById(R.id.add_camera_pwd);
        confirmPwd = (EditText) this.findViewById(R.id.add_camera_confirm_pwd);
        newPwd = (EditText) this.findViewById(R.id.add_camera_new_pwd);
        // 256 is used when the intent has no vendor extra; the value is passed through to
        // userSeeting.
        vendor = this.getIntent().getIntExtra("vendor", 256);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        Button submitbtn = (Button) findViewById(R.id.add_camera_submit);
        backbtn.setOnClickListener(this);
        submitbtn.setOnClickListener(this);
    }

    public void getData() {
        did = this.getIntent().getStringExtra("strDID");
        username = this.getIntent().getStringExtra("username");
        pwd = this.getIntent().getStringExtra("password");
        cameraName = this.getIntent().getStringExtra("cameraName");
    }

    /**
     * These fields are filled by checkData and read later by mHandler, so strnewPwd must still
     * hold the submitted value when the result arrives.
     */
    String strOldPwd, strnewPwd, strconfirmPwd;

    /**
     * Fields are checked in order: old empty, old not equal to pwd, new empty, new under 6
     * characters, confirm empty, confirm not equal to new. The first failure toasts and returns
     * false, so only one message shows.
     */
    private boolean checkData() {
        strOldPwd = oldPwd.getText().toString();
        strnewPwd = newPwd.getText().toString();
        strconfirmPwd = confirmPwd.getText().toString();
        if (strOldPwd.equals(null) || strOldPwd.equals("")) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!strOldPwd.equals(pwd)) {
            Toast.makeText(
                    this,
                    this.getResources()
                            .getString(R.string.camera_original_pwd_not_correct),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (strnewPwd.equals(null) || strnewPwd.equals("")) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (strnewPwd.length() < 6) {
            Toast.makeText(
                    this,
                    this.getResources()
                            .getString(R.string.zq_camera_pwd_length_more_than_six),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (strconfirmPwd.equals(null) || strconfirmPwd.equals("")) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.zq_camera_pwd_can_not_be_null),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!strconfirmPwd.equals(strnewPwd)) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.zq_camera_pwd_not_same),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.add_camera_submit:
                if (checkData()) {
                    submitData();
                }
                break;
            default:
                break;
        }

    }

    private void submitData() {
        // A new dialog is created on each submit and stays up until mHandler receives code 1 or
        // 819.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.camera_user_setting));
        dialog.show();
        // The parent takes the new password before the old one: did, username, new, old, vendor.
        super.userSeeting(did, username, strnewPwd, strOldPwd, vendor);
    }

    /**
     * Date-time results are ignored by this screen.
     */
    @Override
    public void datetimeParams(String strDID, int entype, int hs, int ms, String sz) {
    }

    @Override
    public void setSystemParamsResult(String strDID, int resultPn, int result) {
        // The result value itself becomes msg.what, so the switch in mHandler acts on it directly.
        GLog.v("LZP", "result:" + result);
        Message msg = mHandler.obtainMessage();
        msg.what = result;
        mHandler.sendMessage(msg);
    }

}
