/*
 * Activity that shows a tip message with one confirm button and hands back a success or failure
 * result code. Extras are read in onCreate and replaced in onNewIntent, while initData applies
 * them in onResume, so a new intent delivered to a running instance is shown on the next resume.
 * Confirming sets SUCCESS or FAIL from the success flag and, on success with a doorbell extra,
 * opens the doorbell detail screen before finishing.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellMiniDetailInfoActivity;

public class TipDialog extends Activity {
    private Button ok;
    public static int SUCCESS = 1;
    public static int FAIL = 2;
    public static final String DOOR_BELL = "doorbell";

    private String message = null;
    private boolean status = false;
    private Bundle bundle;
    private TextView tip_text;
    private DoorBell doorBell = null;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        bundle = this.getIntent().getExtras();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bundle = intent.getExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        ok = (Button) findViewById(R.id.btn_sure);
        tip_text = (TextView) findViewById(R.id.tip_text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_sure) {
                    // A result code is set only when a message was received; otherwise the
                    // activity finishes without setting one.
                    if (message != null) {
                        if (status) {
                            setResult(SUCCESS);
                            if (doorBell != null) {
                                startDoorBellDetailInfoActivity();
                            }
                        } else {
                            setResult(FAIL);
                        }
                    }
                    finish();
                }
            }
        });
    }

    public void initData() {
        // With no extras the fields keep their earlier values, so the previous message stays on
        // screen.
        if (bundle != null) {
            message = bundle.getString("TipMessage");
            status = bundle.getBoolean("success");
            mType = bundle.getString("type");
            doorBell = (DoorBell) bundle.getSerializable("doorbell");

        }
        if (message != null) {
            if (DOOR_BELL.equals(mType)) {
                tip_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            tip_text.setText(message);
        }
    }

    private void startDoorBellDetailInfoActivity() {
        Intent intent = new Intent(this, DoorBellMiniDetailInfoActivity.class);
        // A new local Bundle carries only the doorbell and leaves the bundle field untouched.
        Bundle bundle = new Bundle();
        bundle.putSerializable("doorbell", doorBell);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back finishes without calling setResult, unlike the confirm button.
        finish();
    }
}
