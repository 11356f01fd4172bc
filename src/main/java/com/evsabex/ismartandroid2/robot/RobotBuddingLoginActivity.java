/*
 * Login screen for a separate account. Two text fields feed trimmed copies into buddingName and
 * buddingPwd. The login button checks these locally and then passes them to
 * RobotSoundWareClientServer.login. The result code from the listener picks the status text, and
 * on success the sound-wave setup screen is started. onClick reads these fields, not the
 * EditTexts, so typed input only counts once the watchers are attached.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Intent;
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

public class RobotBuddingLoginActivity extends BaseActivity implements OnClickListener {

    private final static String TAG = "RobotBuddingLoginActivity";
    private EditText nameEt;
    private EditText passwordEt;
    private Button loginBtn;
    private TextView tips;
    private String vendorId = "";
    private String buddingName = "";
    private String buddingPwd = "";
    private RobotSoundWareClientServer robotSoundWareClientServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_budding_login_activity);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // If the extras exist but lack this key, Bundle.getString returns null, which replaces
            // the empty default.
            vendorId = mBundle.getString("vendorId");
        }

        // Created before initView, so the client exists before the login button can be pressed.
        robotSoundWareClientServer = new RobotSoundWareClientServer(this);
        initView();
    }

    private void initView() {

        tips = (TextView) findViewById(R.id.tips);
        tips.setText("");

        nameEt = (EditText) findViewById(R.id.account);
        passwordEt = (EditText) findViewById(R.id.passward);

        // These calls come before the watchers are added, so they do not run afterTextChanged;
        // both fields still hold their empty starting values here.
        nameEt.setText(buddingName);
        passwordEt.setText(buddingPwd);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every edit, so leading or trailing spaces never reach validation or
                // login; "  ab " is stored as "ab".
                buddingName = s.toString().trim();
            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                buddingPwd = s.toString().trim();
            }
        });

        loginBtn = (Button) findViewById(R.id.sysBtn);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.sysBtn:
                // Only input that passes the checks reaches the server. A failed check has already
                // shown a toast and leaves tips unchanged.
                if (checkAccountAvaild(buddingName, buddingPwd)) {
                    // Progress text is shown right away and later replaced by the text the
                    // callback chooses.
                    tips.setText(getString(R.string.gateway_logining));
                    robotSoundWareClientServer.login(buddingName, buddingPwd, new RobotSoundWareClientServer.BuddingLoginListener() {
                        @Override
                        public void buddingLoginResult(int code) {
                            GLog.i(TAG, "code:" + code);
                            switch (code) {
                                // Code 1000 shows the success text and opens
                                // RobotBuddingSoundWareActivity. This screen stays on the back
                                // stack because finish is not called.
                                case 1000:
                                    tips.setText(getString(R.string.successfully));
                                    startActivity(new Intent(RobotBuddingLoginActivity.this, RobotBuddingSoundWareActivity.class));
                                    break;
                                case 1002:
                                    tips.setText(getString(R.string.budding_tip1));
                                    break;
                                // Any code other than 1000 or 1002 gets the generic failure text.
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

    private boolean checkAccountAvaild(String account, String password) {
        // The empty checks run first, so an empty password gets the empty-field toast, not the
        // length one. The length counts the trimmed text: "12345" is refused and "123456" passes.
        if ((account.isEmpty() || password.isEmpty())) {
            SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null), Toast.LENGTH_SHORT);
            return false;
        } else if (password.length() < 6) {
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
}
