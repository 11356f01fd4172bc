/*
 * Lets the user edit a Wi-Fi name, prefilled from the wifiName extra, and a password, then returns
 * them to the caller. A valid submit returns result code 1 with wifiName and wifiPwd extras; the
 * back button returns result code 0 with no data.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

public class CameraChangeWifiActivity extends Activity implements View.OnClickListener {

    private EditText wifiName,wifiPwd;

    private String strWifiName,strWifiPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_change_wifi);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        Button addSmartBtn = (Button) findViewById(R.id.add_camera_submit);
        backBtn.setOnClickListener(this);
        addSmartBtn.setOnClickListener(this);

        wifiName = (EditText) findViewById(R.id.add_camera_id);
        wifiPwd = (EditText) findViewById(R.id.add_camera_pwd);
        wifiName.setText(this.getIntent().getStringExtra("wifiName"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(0);
                finish();
                break;
            case R.id.add_camera_submit:
                // The activity stays open when validation fails, so the user can correct the
                // fields.
                if (checkData()) {
                    Intent intent = new Intent();
                    intent.putExtra("wifiName", strWifiName);
                    intent.putExtra("wifiPwd", strWifiPwd);
                    setResult(1, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads both fields into strWifiName and strWifiPwd, which onClick then puts in the result. An
     * empty name is reported before an empty password, and either one blocks the submit with a
     * toast.
     */
    private boolean checkData() {
        strWifiName = wifiName.getText().toString();
        strWifiPwd = wifiPwd.getText().toString();

        if (strWifiName.equals(null) || strWifiName.equals("")) {
            Toast.makeText(this, this.getResources().getString(R.string.camera_wifi_name_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (strWifiPwd.equals(null) || strWifiPwd.equals("")) {
            Toast.makeText(this, this.getResources().getString(R.string.camera_wifi_pwd_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
