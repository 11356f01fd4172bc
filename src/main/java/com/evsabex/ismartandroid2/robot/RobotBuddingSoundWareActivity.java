/*
 * Second setup screen. It collects a Wi-Fi name and password plus an app account name and
 * password, validates them, passes them to RobotSoundWareClientServer.sendSoundWare, and shows a
 * status text for the returned code. Four TextWatchers copy the trimmed input into the fields
 * declared at the bottom, and onClick reads those fields. A separate button plays a configuration
 * voice through the same client without any validation.
 */
package com.evsabex.ismartandroid2.robot;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.RobotSoundWareClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotBuddingSoundWareActivity extends BaseActivity implements OnClickListener {

    private final static String TAG = "RobotBuddingSoundWareActivity";

    private EditText wifiNameEt;
    private EditText wifiPasswordEt;
    private EditText appNameEt;
    private EditText appPasswordEt;
    private Button tipBtn;
    private Button sendBtn;
    private TextView tips;
    private RobotSoundWareClientServer robotSoundWareClientServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_budding_soundware_activity);

        // The client must exist before initView registers the buttons, since both buttons call
        // into it.
        robotSoundWareClientServer = new RobotSoundWareClientServer(this);
        initView();
    }

    private void initView() {

        tips = (TextView) findViewById(R.id.tips);
        tips.setText("");

        wifiNameEt = (EditText) findViewById(R.id.wifi_account);
        wifiPasswordEt = (EditText) findViewById(R.id.wifi_password);
        appNameEt = (EditText) findViewById(R.id.ixdelor_account);
        appPasswordEt = (EditText) findViewById(R.id.ixdelor_password);

        // The four fields are set to "" when the activity object is built, before onCreate, so the
        // boxes start empty. The watchers are added after this, so these calls do not fire them.
        wifiNameEt.setText(wifiName);
        wifiPasswordEt.setText(wifiPwd);
        appNameEt.setText(appName);
        appPasswordEt.setText(appPwd);

        wifiNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher keeps its field equal to the trimmed box text after every edit;
                // onClick never reads the EditTexts directly.
                wifiName = s.toString().trim();
            }
        });
        wifiPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                wifiPwd = s.toString().trim();
            }
        });
        appNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                appName = s.toString().trim();
            }
        });
        appPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                appPwd = s.toString().trim();
            }
        });

        tipBtn = (Button) findViewById(R.id.tipBtn);
        tipBtn.setOnClickListener(this);
        sendBtn = (Button) findViewById(R.id.sysBtn);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tipBtn:
                // Runs with no checks on the four fields, so it works even when they are empty.
                robotSoundWareClientServer.playConfigVoice();
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.sysBtn:
                // If validation fails, a toast is shown, nothing is sent and tips keeps its
                // previous text.
                if (checkAccountAvaild(wifiName, wifiPwd, appName, appPwd)) {
                    // Interim text shown until the listener reports a code.
                    tips.setText(getString(R.string.login_exception_tip_10));
                    robotSoundWareClientServer.sendSoundWare(wifiName, wifiPwd, appName, appPwd, new RobotSoundWareClientServer.BuddingSoundwaveListener() {
                        @Override
                        public void buddingSoundwaveResult(int code) {
                            GLog.i(TAG, "code:" + code);

                            switch (code) {
                                // Codes 2000 and 2001 each show their own text and leave the
                                // screen open; every other code shows the failure text.
                                case 2000:
                                    tips.setText(getString(R.string.budding_tip6));
                                    break;
                                case 2001:
                                    tips.setText(getString(R.string.successfully));
                                    break;
                                default:
                                    tips.setText(getString(R.string.failed));
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    private boolean checkAccountAvaild(String wifiname, String wifipassword, String robotName, String robotpassword) {
        // The checks run in order: the Wi-Fi pair, then the app pair (robotName and robotpassword
        // receive appName and appPwd), then the app password length. Only the app password has a
        // minimum length, so a one-character Wi-Fi password passes, while an app password of
        // "abcde" is refused and "abcdef" is accepted. Lengths count trimmed text because the
        // watchers store trimmed strings.
        if ((wifiname.isEmpty() || wifipassword.isEmpty())) {
            SystemUtil.toast(this, getString(R.string.budding_tip5), Toast.LENGTH_SHORT);
            return false;
        } else if (robotName.isEmpty() || robotpassword.isEmpty()) {
            SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null), Toast.LENGTH_SHORT);
            return false;
        } else if (robotpassword.length() < 6) {
            SystemUtil.toast(this, getString(R.string.login_password_hint), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Declared after the methods but set at construction, so they are never null when initView or
     * onClick read them; the watchers only ever store trimmed strings.
     */
    private String wifiName = "";
    private String wifiPwd = "";
    private String appName = "";
    private String appPwd = "";
}
