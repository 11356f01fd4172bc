/*
 * Plays one recorded doorbell clip, named by the dirname and filename intent extras, on a GL
 * surface, and lets the user pause, resume or close it. In onCreate the activity registers with
 * the shared PPCSDevManager, keeps the returned seq for every later command, and hands the surface
 * to the manager for drawing. onResume requests the clip, onPause sends a control command, and
 * onDestroy unregisters. Replies come back through the two callbacks, which may replace the token
 * used by control commands and hide the loading view on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;
import com.yuv.display.GLFrameSurface;

public class DoorBellRTPlayRecordVideoActivity extends BaseActivity implements PPCSCmdListener,View.OnClickListener {
    private static final String TAG = DoorBellRTPlayRecordVideoActivity.class.getSimpleName();
    private GLFrameSurface glSurfaceView;
    private PPCSDevManager ppcsDev = null;
    /**
     * Sequence number returned by regPPCSCmdListener; every command this screen sends to the
     * manager carries it.
     */
    private int seq = 0;
    private LoadingView loadingView;

    private ImageButton video_startOrPause,video_cancel;
    private String dirname = "";
    private String filename = "";
    /**
     * Sent with every control command; keeps this initial value until a successful reply carries a
     * "token" field.
     */
    private int token = 123456;
    /**
     * Tracks the play/pause button: while true, the next press sends control value 1 and shows the
     * start icon; while false, it sends 0 and shows the pause icon.
     */
    private boolean isPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_doorbell_rt_play_video_layout);
        // The launching intent must carry extras; dirname and filename are passed unchanged to
        // playRecordVideo.
        Bundle bundle = getIntent().getExtras();
        dirname =  bundle.getString("dirname");
        filename = bundle.getString("filename");
        // Must run before setXmMovieViewController, because glSurfaceView is only looked up in
        // initView.
        initView();
        ppcsDev = PPCSDevManager.getInstance();
        seq = ppcsDev.regPPCSCmdListener(this);
        ppcsDev.setXmMovieViewController(this, glSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG,"    dirname:"+dirname+"  filename:"+filename);
        // Runs on every resume, so coming back from the background requests the same clip again.
        ppcsDev.playRecordVideo(seq,dirname,filename);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends control value 2 with the current token; this pairs with the playRecordVideo
        // request made in onResume.
        ppcsDev.ctlRecordVideo(seq,token,2);
    }

    private void initView(){
        loadingView = (LoadingView) findViewById(R.id.glInfo_loading);
        video_startOrPause = (ImageButton) findViewById(R.id.video_startOrPause);
        video_startOrPause.setOnClickListener(this);
        video_cancel = (ImageButton) findViewById(R.id.video_cancel);
        video_cancel.setOnClickListener(this);
        glSurfaceView = (GLFrameSurface) findViewById(R.id.gl);
        // Returning true consumes the gesture, so later events reach this listener too, but only
        // ACTION_DOWN toggles, giving one toggle per touch.
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the video toggles playback the same way as the pause button, so the
                // command, isPlaying and the button icon stay in step.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    onClick(video_startOrPause);
                    GLog.i(TAG,"isPlaying"+isPlaying);
                }
                return true;
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG,"cmdCode:"+packet.getCmdCode()+"   getCmdLength:"+packet.getCmdLength());
        // An empty payload is only logged, and the loading view stays visible.
        if(packet.getCmdLength() > 0 ) {
            String data = new String(packet.getCmdData());
            GLog.i(TAG, "data:" + data);
            JSONObject jsonObject = JSONObject.parseObject(data);
            // A reply without a "result" key leaves the token unchanged.
            if("ok".equals(jsonObject.getString("result")) && jsonObject.containsKey("token")){
                token = jsonObject.getIntValue("token");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode,final int errorRet) {
        GLog.i(TAG,"cmdCode:"+cmdCode+"   errorRet:"+errorRet);
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager from calling back into this finished activity.
        ppcsDev.unregPPCSCmdListener(this);
    }

    @Override
    public void onClick(View v) {
        GLog.i(TAG,"token:"+token);
        int id= v.getId();
        switch (id){
            case R.id.video_cancel:
                finish();
                break;
            case R.id.video_startOrPause:
                if(isPlaying){
                    ppcsDev.ctlRecordVideo(seq,token,1);
                    video_startOrPause.setBackgroundResource(R.drawable.camera_start);
                    isPlaying = false;
                }else {
                    ppcsDev.ctlRecordVideo(seq,token,0);
                    video_startOrPause.setBackgroundResource(R.drawable.camera_pause);
                    isPlaying = true;
                }
                break;
        }
    }
}
