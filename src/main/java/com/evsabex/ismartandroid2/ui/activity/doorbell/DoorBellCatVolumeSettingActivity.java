/*
 * Shows and sets the doorbell's talk volume through a seek bar, using the shared
 * DoorBellCatManager for commands and login. On create it sends query command 0x200, and
 * cmdSuccess moves the slider to the reported talkVol. Releasing the slider sends a command with
 * cmdId 0x201 and the new talkVol. onResume logs in when there is no session and shows a spinner
 * until a login or command callback hides it. onStop logs out unless the user is going back, and
 * onDestroy removes both listeners.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import org.json.JSONException;

public class DoorBellCatVolumeSettingActivity extends BaseActivity implements View.OnClickListener, DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {

    private SeekBar mSpkVolumeSeekBar;
    private LoadingView loading;
    /**
     * True only when the screen is being left by going back, via the back button or onBackPressed.
     * Every onResume clears it, and onStop reads it to decide whether to end the camera session.
     */
    private boolean mBackToPrevious = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell_volume_setting);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.doorbell_setting_volume);
        loading = (LoadingView) findViewById(R.id.loading);
        mSpkVolumeSeekBar = (SeekBar) findViewById(R.id.sb_doorbell_setting_volume);
        mSpkVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the finger lifts, so a drag from 3 to 8 issues one command with
                // talkVol 8, not one per step. The payload is built with fastjson, while replies
                // arrive as org.json objects.
                GLog.i("mtmt", "因两只" + seekBar.getProgress());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmdId", 0x201);
                jsonObject.put("talkVol", seekBar.getProgress());
                GLog.i("mtmt" + ":" + jsonObject.toJSONString());
                DoorBellCatManager.getInstance().EasyCmd(jsonObject.toJSONString());
            }
        });
        // The reply arrives in cmdSuccess, which moves the seek bar to the device's current
        // talkVol.
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(0x200));
        initLister();
    }

    private void initLister() {
        DoorBellCatManager.getInstance().setLoginListener(this);
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        // A negative handle means there is no open session, and onStop stores -1 after logging
        // out. In that case login starts and the spinner stays until loginSuccess or loginFail
        // hides it.
        int sessionHandle = DoorBellCatManager.getInstance().getSessionHandle();
        if (sessionHandle < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: pressing Home leaves the flag false, so the session is closed and the handle
        // set to -1, and on return onResume logs in again. Pressing back sets the flag true, so
        // the session stays open for the previous screen.
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both callbacks so the manager no longer calls into this finished activity.
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.backBtn) {
            mBackToPrevious = true;
            finish();

        }
    }

    @Override
    public void loginSuccess() {
        // runOnUiThread moves the view change onto the main thread, whatever thread the manager
        // calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void loginFail(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.INVISIBLE);
                SystemUtil.toast(DoorBellCatVolumeSettingActivity.this, getString(R.string.pppp_status_connect_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void cmdSuccess(int cmdId, int ver, org.json.JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
                try {
                    // getInt throws JSONException when result is missing; that is caught below and
                    // leaves the seek bar unchanged. Replies to other commands, such as 0x201,
                    // only hide the spinner.
                    int result = jsonObject.getInt("result");
                    // 0x200: device parameter query, result 0 means success
                    if (cmdId == 0x200) {
                        if (result == 0) {
                            // optInt returns 0 when talkVol is absent, so a successful reply
                            // without it moves the slider to 0.
                            int talkVol = jsonObject.optInt("talkVol");
                            mSpkVolumeSeekBar.setProgress(talkVol);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void cmdFail(int cmdId, int timeout, org.json.JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
            }
        });
    }
}
