/*
 * Shows a tip that the password has changed; its single button restarts the app at SplashActivity
 * and closes this screen.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

public class PasswordChangedAlarmActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        // Touches outside the dialog-styled window do not close it, so the button is the way out.
        setFinishOnTouchOutside(false);
        Button btn_sure = (Button) findViewById(R.id.btn_sure);
        TextView tipText = (TextView) findViewById(R.id.tip_text);
        tipText.setText(R.string.password_change);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_sure:
                        // 重新启动登陆
                        Intent intent = new Intent(PasswordChangedAlarmActivity.this, SplashActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // login starts from an empty back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * The empty override keeps the back key from closing the tip.
     */
    @Override
    public void onBackPressed() {
    }
}
