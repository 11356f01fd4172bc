/*
 * Plays back one recorded camera event through the application's shared TUTK Camera. onCreate
 * reads the view account, password and event time from the activity's intent extras and registers
 * this fragment for the camera's callbacks. onResume sends a record-play START and marks the state
 * as opening. Replies to the play-control command reach callBackIOCtrlData and are posted to
 * mHandler: a START reply supplies the playback channel, which is started, shown, listened to and
 * attached to the monitor; a PAUSE reply toggles between playing and paused; STOP and END replies
 * tear the channel down. onPause sends STOP and releases the channel, and mPlaybackChannel and
 * mMediaState are shared by all of these paths.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.MyMonitor;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

public class CameraPalyRecordFragment extends Fragment implements CameraCallBackInterface {

	private static final String TAG = "CameraPalyRecordFragment";
	iSmartApplication isapp;
	private String mViewAcc, mViewPwd;
	private String mEvtUUID;
	private STimeDay mEvtTime2;
	private Camera mCamera;

	/**
	 * Playback states: onResume sets OPENING, a START reply moves OPENING to PLAYING, PAUSE
	 * replies flip PLAYING and PAUSED, and STOP or END replies return to STOPPED.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;

	/**
	 * -1 means no playback channel is open. It is set only from a START reply whose result lies in
	 * 0 to 31, and it gates every attach and teardown call.
	 */
	private int mPlaybackChannel = -1;
	private int mMediaState = MEDIA_STATE_STOPPED;
    private MyMonitor monitor;

	@Override
    public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		/* 保持屏幕常亮 */
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
								         WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GLog.v(TAG, "onCreate");
	
		/* 获取用户名、密码和录像事件信息 */
		Bundle bd = getActivity().getIntent().getExtras();
		// Account and password fall back to empty strings when the activity was started without
		// extras.
		mViewAcc    = (bd!=null ? bd.getString("view_acc") 		: "");
		mViewPwd    = (bd!=null ? bd.getString("view_pwd") 		: "");
		mEvtUUID    = (bd!=null ? bd.getString("event_uuid") 	: null);
		// The event time bytes are wrapped in an STimeDay, and its byte form is sent again with
		// every play-control command.
		mEvtTime2   = (bd!=null ? new STimeDay(bd.getByteArray("event_time2")) : null);
		mEvtTime2   = (bd!=null ? new STimeDay(bd.getByteArray("event_time2")) : null);
		isapp = (iSmartApplication)getActivity().getApplication();
		// Registers this fragment on the shared camera wrapper so its IOCtrl replies are delivered
		// to callBackIOCtrlData below.
		isapp.getCamera().setCallBackInterface(this);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_paly_recording_fragment, container, false);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The camera is fetched again on each resume; if it is null, no START is sent and the
		// state stays as it was.
		mCamera = isapp.getCamera().getCamera();
        if (mCamera != null) {
            /* 打开回放的视频 */
            mCamera.sendIOCtrl(
                    Camera.DEFAULT_AV_CHANNEL,
                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                    SMsgAVIoctrlPlayRecord.parseContent(
                            8,
                            AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
                            0, mEvtTime2.toByteArray()));
            /* 正在打开 */
            mMediaState = MEDIA_STATE_OPENING;

        }
        // Views are looked up and their listeners set on every resume, which replaces the
        // listeners from any earlier resume.
        monitor = (MyMonitor) getView().findViewById(R.id.monitor);
        ImageView finishImage = (ImageView) getView().findViewById(R.id.finish);
        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        button = (ImageButton) getView().findViewById(R.id.camera_monitor_image_button);
        // A click only sends PAUSE with the current channel; the icon and state change later, when
        // the reply reaches mHandler. Before a START reply arrives, the channel sent is -1.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GLog.v(TAG, "onClick");
                if (mCamera == null) {
                    return;
                }
                mCamera.sendIOCtrl(
                        Camera.DEFAULT_AV_CHANNEL,
                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                        SMsgAVIoctrlPlayRecord.parseContent(mPlaybackChannel,
                                AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, mEvtTime2.toByteArray()));
            }
        });

        monitor.setMaxZoom(3f);
	}
	
	/**
	 * Set in onResume; mHandler changes its image when START, END and PAUSE replies arrive.
	 */
	ImageButton button;
	
	@Override
	public void onPause() {
		super.onPause();
		GLog.i(TAG, "onPause");
		if (mCamera != null) {
			GLog.v("LZP", "Free");
			// Sends STOP to the camera, then stops audio, display and reception on the channel, in
			// that order, and detaches the monitor. mPlaybackChannel and mMediaState are left
			// unchanged here.
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
					SMsgAVIoctrlPlayRecord.parseContent(mPlaybackChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray()));
			mCamera.stopListening(mPlaybackChannel);
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);
			monitor.deattachCamera();
		}
	}
	
	/**
	 * Re-attaches the monitor only when a playback channel is open, so rotating before the START
	 * reply leaves it detached.
	 */
	private void init() {
		if(mPlaybackChannel >= 0){
			monitor.attachCamera(mCamera, mPlaybackChannel);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		GLog.v("LZP", "onConfigurationChanged");
			// Detaches first so that init can attach the monitor again after the rotation.
			// Orientations other than landscape and portrait leave it detached.
			if (monitor != null)
				monitor.deattachCamera();
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			init();
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			init();
        }
    }

	/**
	 * The reply payload holds two little-endian ints: the command at offset 0 and the result at
	 * offset 4. For example, bytes 02 00 00 00 05 00 00 00 give command 2 and result 5. Because
	 * messages are handled here, all playback state changes happen on this handler's thread.
	 */
	private Handler mHandler = new Handler(){
		@SuppressLint("NewApi") public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			int command = Packet.byteArrayToInt_Little(data, 0);
			int result  = Packet.byteArrayToInt_Little(data, 4);
			
			GLog.v("LZP", "command:" + command);
			switch (command) {
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
				System.out.println("AVIOCTRL_RECORD_PLAY_START");
				
				/* IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:回放的视频打开成功后，开始播放 */
				if(mMediaState == MEDIA_STATE_OPENING) {
					/* 校验回放的视频通道号是否合法 */
					if(result < 0 || result > 31){
						Toast.makeText(getActivity(), getText(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
						return;
					}
					/* 设置当前的视频通道号 */
					mPlaybackChannel = result;
					/* 正在播放 */
					mMediaState = MEDIA_STATE_PLAYING;
					/* 启动视频解码 */
					if(mCamera != null){
						GLog.v("LZP", "mPlaybackChannel:"+mPlaybackChannel);
						/* 启动对回放数据的接收 */
						mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
						/* 启动解码成位图并绘制显示 */
						mCamera.startShow(mPlaybackChannel, false);
						/* 启动回放数据音频播放 */
						mCamera.startListening(mPlaybackChannel);
						monitor.attachCamera(mCamera, mPlaybackChannel);
					}
					// The pause icon is shown even when the camera is null.
					button.setImageResource(R.drawable.camera_pause);
				}
			} break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP: {
                System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
                /* IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL: 停止播放，不再接收回放数据 */
                if(mPlaybackChannel >= 0 && mCamera != null)
				{
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
				}
				/* 清除播放的视频通道号 */
				mPlaybackChannel = -1;
				/* 停止播放 */
				mMediaState = MEDIA_STATE_STOPPED;
			} break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END: {
				System.out.println("AVIOCTRL_RECORD_PLAY_END");
                /* IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL: 录像回放到达文件尾 */
        		/* 录像回放到达文件尾时，停止录像回放 */
                if(mPlaybackChannel >= 0 && mCamera != null)
				{
					mCamera.stopListening(mPlaybackChannel);
					mCamera.stopShow(mPlaybackChannel);
					mCamera.stop(mPlaybackChannel);
					monitor.deattachCamera();
                	// At the end of the recording, the local channel is released first and STOP is
                	// then sent to the camera. The toast, the reset and the button image change
                	// happen even when no channel was open.
                	mCamera.sendIOCtrl(
                			Camera.DEFAULT_AV_CHANNEL,
                			AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                            SMsgAVIoctrlPlayRecord.parseContent(8,
                            		AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray()));
				}
                Toast.makeText(getActivity(), getText(R.string.tips_play_record_end), Toast.LENGTH_LONG).show();
				/* 清除播放的视频通道号 */
				mPlaybackChannel = -1;
				/* 停止播放 */
				mMediaState = MEDIA_STATE_STOPPED;
				button.setImageResource(R.drawable.zq_go_a);
			} break;
			case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE: {
				/* IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL: 后台发来暂停命令结果 */
				GLog.v("LZP", "mMediaState:" + mMediaState + " mPlaybackChannel:" + mPlaybackChannel);
				// Acts only while a channel is open. PAUSED becomes PLAYING, PLAYING becomes
				// PAUSED, and any other state is left as it is and handled by the else branch
				// below.
				if(mPlaybackChannel >= 0 && mCamera != null) {
					GLog.v("LZP", "mMediaState:" + mMediaState);
					/* 暂停状态切换为播放状态 */
					if(mMediaState == MEDIA_STATE_PAUSED){
						mMediaState = MEDIA_STATE_PLAYING;
					} 
					/* 播放状态切换为暂停状态 */
					else if(mMediaState == MEDIA_STATE_PLAYING) {
						mMediaState = MEDIA_STATE_PAUSED;
					}
					/* 暂停录像回放 */
					if(mMediaState == MEDIA_STATE_PAUSED){
						GLog.v("LZP", "MEDIA_STATE_PAUSED");
						monitor.deattachCamera();
						button.setImageResource(R.drawable.camera_start);
					} else{
						GLog.v("LZP", "MEDIA_STATE_PLAYING");
						monitor.attachCamera(mCamera, mPlaybackChannel);
						button.setImageResource(R.drawable.camera_pause);
					}
				}
			} break;
			case 5: break;
			default: break;
			}
		}
	};

	/**
	 * Forwards only PLAYCONTROL_RESP replies and drops every other message type. It copies the
	 * channel and payload into a Bundle and posts it to mHandler, which reads only "data".
	 */
	public void sendIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:
				Bundle bd = new Bundle();
				bd.putInt("sessionChannel", avChannel);
				bd.putByteArray("data", data);
				Message msg = new Message();
				msg.what = avIOCtrlMsgType;
				msg.setData(bd);
				mHandler.sendMessage(msg);
				break;
		}
	}

	@Override
	public void callBackVideoBitmap(Bitmap video) {
		// Video frames are only logged here; drawing is handled by the monitor attached to the
		// camera.
		GLog.v("LZP", "callBackVideoBitmap");
	}

	@Override
	public void callBackIOCtrlData(Camera camera, int sessionChannel,int msgType, byte[] data) {
		GLog.v("LZP", "callBackIOCtrlData");
        // Every IOCtrl reply goes through sendIOCtrlData, which filters it and hands it to the
        // handler.
        sendIOCtrlData(camera, sessionChannel, msgType, data);
	}

	/**
	 * The remaining callbacks are required by CameraCallBackInterface and do nothing here.
	 */
	@Override
	public void callBackSetSystemParamsResult(String did, int type, int result) {

	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int mode, int channel, int enctype, int signal, int status,
			int curEnctype, byte[] strEnctype) {

	}

	@Override
	public void callBackWifiParams(String did, int mode, String acc, int channel,
			int quality, int enctype, int bps, int fps, int brightness,
			String psk, String wpa_psk, String netmask,
			String gateway, int dhcp, int nDNS1, int nDNS2, int wifiEnable, String mac) {

	}

	@Override
	public void callBackDatetimeParams(String did, int year, int month, int day,
			String timezone) {

	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {

	}

	@Override
	public void callBackConnectionInfo(int sessionState) {

	}
}
