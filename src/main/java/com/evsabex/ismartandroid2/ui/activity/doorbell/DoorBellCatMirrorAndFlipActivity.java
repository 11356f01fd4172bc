/*
 * Shows the doorbell's live video in a container sized to the screen width and sends commands
 * 0x203 and 0x204 from the mirror and flip buttons through DoorBellCatManager. Video display is
 * handed to CatVideoPlayManager, which receives the container and its computed size. Like the
 * device-info screen, it registers for login and command results, shows a spinner while a command
 * is pending and hides it on any reply. Leaving by back keeps the SDK session; any other stop logs
 * out, clears the handle and finishes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorBellCatMirrorAndFlipActivity extends BaseActivity implements View.OnClickListener, DoorBellCatManager.LoginListener, DoorBellCatManager.EasyCmdListener {

    private static final String TAG = "DoorBellCatMirrorAndFli";
    /**
     * True only when the user leaves by the back button or back key; onResume resets it.
     */
    private boolean mBackToPrevious = false;

    private Device device;
    private FrameLayout mStreamViewerContainer;
    private Button mVideoMirror, mVideoFlip;
    private LoadingView glInfo_loading,loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_cat_mirror_flip);

        initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            device = (Device) bundle.getSerializable("device");
        }
        // Registered after the views exist, because the callbacks change the two loading views.
        initLister();
    }

    private void initLister() {
        DoorBellCatManager.getInstance().setLoginListener(this);
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
    }

    private void initView() {
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
        findViewById(R.id.title).setVisibility(View.INVISIBLE);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        mStreamViewerContainer = (FrameLayout) this.findViewById(R.id.layout_player_container);
        mVideoMirror = (Button) findViewById(R.id.video_mirror);
        mVideoMirror.setOnClickListener(this);
        mVideoFlip = (Button) findViewById(R.id.video_flip);
        mVideoFlip.setOnClickListener(this);
        glInfo_loading = (LoadingView) findViewById(R.id.glInfo_loading);
        loading = (LoadingView) findViewById(R.id.loading);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int nScreenWidth = outMetrics.widthPixels;
        ViewGroup.LayoutParams params = mStreamViewerContainer.getLayoutParams();
        params.width = nScreenWidth;
        // The height keeps the 1280 by 720 proportion of the width; for example, 1080 px wide
        // gives 1080 * 720 / 1280 = 607.5, cut to 607 px.
        params.height = (int) (nScreenWidth * 720.0 / 1280.0);

        // The player manager receives the container and the computed size; it is obtained with
        // this activity as its context.
        CatVideoPlayManager.getInstance(this).initView(mStreamViewerContainer, params);
        CatVideoPlayManager.getInstance(this).setNeedShow(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                mBackToPrevious = true;
                finish();
                break;
            case R.id.video_mirror:
                // The spinner stays up until a reply arrives; either cmdSuccess or cmdFail hides
                // it.
                DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(0x203));
                glInfo_loading.setVisibility(View.VISIBLE);
                break;
            case R.id.video_flip:
                DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(0x204));
                glInfo_loading.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super; the onStop that follows sees true and keeps the session.
        mBackToPrevious = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackToPrevious = false;
        // A negative handle means no session, so a login starts and the loading view stays up
        // until loginSuccess or loginFail.
        if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
            DoorBellCatManager.getInstance().Login();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackToPrevious) {
            EasyCamApi.getInstance().logOut(DoorBellCatManager.getInstance().getSessionHandle());
            DoorBellCatManager.getInstance().setSessionHandle(-1);
            // Unlike the device-info screen, this one also closes itself, so onDestroy later drops
            // its listeners.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorBellCatManager.getInstance().setLoginListener(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);
    }

    @Override
    public void loginSuccess() {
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
                SystemUtil.toast(DoorBellCatMirrorAndFlipActivity.this, getString(R.string.pppp_status_connect_failed), 0);
            }
        });
    }

    @Override
    public void cmdSuccess(final int cmdId, int resultCode, final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any reply with a "result" key hides the spinner, whatever its cmdId or result
                // value; a reply without that key leaves the spinner showing.
                if (obj.has("result")) {
                    try {
                        obj.getInt("result");
                        glInfo_loading.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void cmdFail(final int cmdId, int resultCode, JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure reply for any command hides the spinner, including replies to commands
                // sent by other screens.
                glInfo_loading.setVisibility(View.INVISIBLE);
            }
        });
    }
}
