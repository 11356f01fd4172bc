/*
 * Plays back a recording stored on a doorbell camera. It asks DoorBellCatManager to start either a
 * named continuous recording or an event recording, then receives audio and video frames through a
 * playback stream callback and puts them into two bounded queues. Two worker threads drain those
 * queues. The video queue's onTake paces frames by timestamp, decodes them in hardware through
 * StreamView or in software through H264Decoder, and posts progress messages that MyHandler
 * applies to the time label and seek bar on the main thread. Audio frames go to a 16 kHz mono
 * AudioTrack, which starts only once the start command reports success. Stopping the activity
 * sends the stop command, whose reply finishes the activity, and onDestroy detaches callbacks,
 * clears the queues, joins both threads and releases the AudioTrack.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.TextUtil;
import com.rallaria.easycamsdk.ECStartPlayRecordParam;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.EasyCamCmd;
import com.rallaria.linkbell.sdk.decoder.H264Decoder;
import com.rallaria.util.ECAudioFrameQueue;
import com.rallaria.util.ECVideoFrameQueue;
import com.rallaria.util.StreamView;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;

/**
 * Registers itself as an EasyCmdListener, so replies to the start commands (770, 771) and the stop
 * command (772) arrive in cmdSuccess or cmdFail.
 */
public class RemotePlayBackActivity extends BaseActivity implements DoorBellCatManager.EasyCmdListener{

    /**
     * 回放图片
     */
    private ImageView mPlayPauseButton;

    private final int MAX_VIDEO_FRAME_SIZE = 1024 * 512;
    /**
     * Capacity of the audio queue; the stream callback sleeps while the queue already holds this
     * many frames, which slows the producer instead of growing the queue.
     */
    private final int PB_AUDIO_FRAME_BUF_SIZE = 255;
    /**
     * Capacity of the video queue, used the same way by receiveVideoStream and playRecordEnd for
     * back-pressure.
     */
    private final int PB_VIDEO_FRAME_BUF_SIZE = 255;
    private H264Decoder mH264Decoder;
    private AudioTrack mAudioTrack;
    private IECAudioFrameQueue mAudioFrameQueue = new IECAudioFrameQueue(PB_AUDIO_FRAME_BUF_SIZE);
    /**
     * Lock taken by the audio onTake around write and by cmdSuccess around play, so the two
     * threads never use mAudioTrack at the same moment.
     */
    private final Object mAudioTrackSyncObj = new Object();
    private AudioQueueProcess mAudioQueueProcess;
    private final static String TAG = "RemotePlayBackActivity";
    private String mFileName;
    private ECStartPlayRecordParam mStartPlayParam;
    private View mLoadingView;
    private final static int TERMINATE_TYPE_FINISH = 0;
    private final static int TERMINATE_TYPE_FAIL = 2;
    /**
     * What values for MyHandler: show the refresh icon, set the current-time label from arg1 in
     * seconds, and set the seek bar from arg1 in milliseconds.
     */
    private final static int MSG_ID_SHOW_REPLAY_ICON = 0;
    private final static int MSG_ID_UPDATE_VIDEO_TIME = 1;
    private final static int MSG_ID_UPDATE_SEEKBAR = 2;
    //主播放控件
    private TextView mTextVideoName;
    private SeekBar mRecordSeekBar;
    private Button mRefreshButton;
    private RelativeLayout mLayoutVideoOsd;
    private FrameLayout mStreamViewerContainer;
    private RelativeLayout mPlayerContainer;
    private StreamView mStreamViewer;
    private IECVideoFrameQueue mVideoFrameQueue = new IECVideoFrameQueue(PB_VIDEO_FRAME_BUF_SIZE);
    private boolean mNeedTerminateConnection = true;
    private ProgressDialog mConnectDialog;
    private TextView mTotalTime;
    private TextView mCurTime;
    private ImageButton mReturnButton;
    private ImageButton mPlayButton;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to that thread's
     * Looper and handleMsg runs on the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);
    private ProgressDialog mProgressDialog;
    /**
     * Set to true in onDestroy so a video thread waiting in the pause loop of onTake can leave it.
     */
    private boolean mInterruptPlay = false;

    /**
     * Holds the activity only through a WeakReference, so queued progress messages do not keep it
     * reachable; each message is forwarded to handleMsg.
     */
    static private class MyHandler extends Handler {
        private WeakReference<RemotePlayBackActivity> reference;

        public MyHandler(RemotePlayBackActivity activity) {
            super();
            this.reference = new WeakReference<RemotePlayBackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RemotePlayBackActivity vlcPlayBackActivity = reference.get();
            vlcPlayBackActivity.handleMsg(msg);
        }
    }

    /**
     * Runs on the main thread. While the session handle is negative, arg1 is forced to 0, so the
     * label shows 00:00 and the seek bar returns to the start instead of showing a stale position.
     */
    public void handleMsg(Message msg) {

        if (msg.what == MSG_ID_SHOW_REPLAY_ICON) {
            // Sent when onTake sees a zero-length frame, which playRecordEnd enqueues when
            // playback ends.
            mRefreshButton.setVisibility(View.VISIBLE);
        } else if (msg.what == MSG_ID_UPDATE_VIDEO_TIME) {
            if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
                msg.arg1 = 0;
            }
            // Any time update means frames are flowing again, so the refresh button is hidden.
            mRefreshButton.setVisibility(View.GONE);
            String time = getRecordTime(msg.arg1);
            mCurTime.setText(time);
        } else if (msg.what == MSG_ID_UPDATE_SEEKBAR) {
            if (DoorBellCatManager.getInstance().getSessionHandle() < 0) {
                msg.arg1 = 0;
            }
            mRecordSeekBar.setProgress(msg.arg1);
        }
    }

    /**
     * Splits whole seconds into minutes and seconds without capping minutes, e.g. 125 gives 02:05
     * and 3725 gives 62:05.
     */
    static private String getRecordTime(int nTotalSeconds) {
        int minutes = nTotalSeconds / 60;
        int seconds = nTotalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before finish(); the stop command is then sent by onStop.
        mNeedTerminateConnection = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_playback);
        mLoadingView = findViewById(R.id.player_loading_layout);
        mRefreshButton = findViewById(R.id.player_fail_refresh);
        mPlayButton = findViewById(R.id.btn_remote_playback_play);
        mReturnButton = findViewById(R.id.btn_remote_video_list_play_back);
        mTextVideoName = findViewById(R.id.tv_remote_video_playback_name);
        mTotalTime = findViewById(R.id.player_total_time);
        mCurTime = findViewById(R.id.player_current_time);
        mRecordSeekBar = findViewById(R.id.player_seekbar);
        mPlayPauseButton = findViewById(R.id.player_play_iv);
        mPlayerContainer = findViewById(R.id.layout_player_container);
        mStreamViewerContainer = findViewById(R.id.layout_player);
        mLayoutVideoOsd = findViewById(R.id.layout_video_osd);
        // A continuous recording arrives as videoName; an event recording arrives as RECORD_ID and
        // TIME_UTC. The default -1, or 0 when there are no extras, keeps the event branch of
        // startPlayRecord off.
        if (getIntent().getExtras() != null) {
            mFileName = getIntent().getStringExtra("videoName");
            mTextVideoName.setText(mFileName);
            //如果是事件录像,取出录像id和录像时间
            RECORD_ID = getIntent().getIntExtra("RECORD_ID",-1);
            TIME_UTC = getIntent().getLongExtra("TIME_UTC",-1);
        }
        // The seek bar only shows progress; the user cannot drag it.
        mRecordSeekBar.setEnabled(false);
        // Shown by stopPlayRecord while the stop command is pending. It cannot be cancelled, so
        // the screen waits for the 772 reply in cmdSuccess or cmdFail.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.remote_video_playback_stopping));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Stream mode lets the audio worker write PCM in pieces. The buffer is twice the minimum
        // size for 16000 Hz mono 16-bit, and play() is called only after a successful start reply.
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,//采用何种流来播放声音数据
                16000,//初始化 audiotrack 的采样率
                AudioFormat.CHANNEL_OUT_MONO,//初始化 audiotrack 的声道，这里为 单声道
                AudioFormat.ENCODING_PCM_16BIT,//初始化 audiotrack 的数据格式,这里为 16位采样精度
                AudioTrack.getMinBufferSize(16000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT) * 2,
                AudioTrack.MODE_STREAM//设置播放模式 为流模式
        );

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
        params.width = screenWidth;
            // Keeps the player at 16:9 for the screen width, e.g. width 1080 gives 9 * 1080 / 16 =
            // 607.5, which the cast truncates to 607.
            params.height = (int) (9.0f * screenWidth / 16.0f);
        mPlayerContainer.setLayoutParams(params);

        mRefreshButton.setOnClickListener(mOnClickListener);
        mPlayButton.setOnClickListener(mOnClickListener);
        mReturnButton.setOnClickListener(mOnClickListener);
        mPlayPauseButton.setOnClickListener(mOnClickListener);

        // Video is drawn into this view, both the hardware-decoded frames and the software-decoded
        // RGB frames passed to drawImage.
        mStreamViewer = new StreamView(this, Bitmap.Config.ARGB_8888);
        mStreamViewerContainer.addView(mStreamViewer);
        mH264Decoder = new H264Decoder(2);
        // Holds one compressed frame for the software decoder. Each frame must fit in 524288
        // bytes, since ByteBuffer.put past the remaining capacity throws BufferOverflowException.
        mH264ByteBuffer = ByteBuffer.allocateDirect(512 * 1024);
        mConnectDialog = new ProgressDialog(this);
        // Registered before initListener sends the start command, so frames that arrive early
        // still reach the queues.
        EasyCamApi.getInstance().setPBAVStreamCallback(new PBAVReceivedCallback());
        mLoadingView.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.GONE);
        //初始化播放参数
        mStartPlayParam = new ECStartPlayRecordParam();
        initListener();
        mVideoQueueProcess = new VideoQueueProcess("REMOTE_VIDEO");
        mVideoQueueProcess.start();
        mAudioQueueProcess = new AudioQueueProcess("REMOTE_AUDIO");
        mAudioQueueProcess.start();

    }

    /**
     * The listener is registered before the start command is sent, so the reply cannot arrive
     * before cmdSuccess or cmdFail can receive it.
     */
    private void initListener() {
        //添加easyCam协议监听
        DoorBellCatManager.getInstance().regEasyCmdListener(this);
        startPlayRecord();
    }

    /**
     * The event branch runs second, so when both a file name and positive event data are present,
     * cmdId ends up 770 and pbFileName stays in the JSON. When neither is present, the JSON is
     * sent without a cmdId.
     */
    private void startPlayRecord(){
        JSONObject jsonObject = new JSONObject();
        //如果是连续录像
        if (!TextUtil.isEmpty(mFileName)) {
            jsonObject.put("cmdId",771);
            jsonObject.put("pbFileName",mFileName);
        }
        //如果是事件录像
        if (TIME_UTC > 0 && RECORD_ID > 0){
            jsonObject.put("cmdId",770);
            jsonObject.put("eventTimeUTC",TIME_UTC);
            jsonObject.put("recordId",RECORD_ID);
        }
        DoorBellCatManager.getInstance().EasyCmd(jsonObject.toJSONString());
    }

    @Override
    public void onDestroy(){
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Lets a video thread held in the pause loop of onTake return.
        mInterruptPlay = true;
        //消除注册的回调信息
        EasyCamApi.getInstance().setPBAVStreamCallback(null);
        DoorBellCatManager.getInstance().unregEasyCmdListener(this);

        mVideoFrameQueue.clear();
        // Two stop signals: the volatile flag ends the loop between takes, and Thread.interrupt
        // wakes a take that is blocked, whose InterruptedException breaks the loop.
        mVideoQueueProcess.interrupt = true;
        mVideoQueueProcess.interrupt();

        //音频
        mAudioFrameQueue.clear();
        mAudioQueueProcess.interrupt = true;
        mAudioQueueProcess.interrupt();
        // Waits for both workers so nothing touches the decoder, the buffers or the AudioTrack
        // once they are torn down.
        try {
            mVideoQueueProcess.join();
            mAudioQueueProcess.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Runs after the joins, so the audio worker can no longer be inside write.
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (mHandler != null) {
            // Removes pending progress messages so none reach the views after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mRGBByteBuffer != null) {
            mRGBByteBuffer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Every stop, including moving to the background, sends the stop command; its success
        // reply calls finish(), so leaving the screen also closes it.
        super.onStop();
        stopPlayRecord();
    }

    /**
     * Shared between the click handler, which toggles it, and the video worker, which polls it in
     * onTake.
     */
    private int mPlayPauseState = PLAY_PAUSE_STATE_PLAY;

    private static final int PLAY_PAUSE_STATE_PLAY = 0; // play button;
    private static final int PLAY_PAUSE_STATE_PAUSE = 1; // pause button;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mReturnButton) {
                finish();
            } else if (view == mRefreshButton || view == mPlayButton) {
                mLoadingView.setVisibility(View.VISIBLE);
                mRefreshButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);
                mStartPlayParam.setFileName(mFileName);
                startPlayRecord();
            } else if (view == mPlayPauseButton) {
                //回放的暂停和开始
                if (mPlayPauseState == PLAY_PAUSE_STATE_PLAY) {
                    mPlayPauseButton.setImageResource(R.drawable.play_start_icon);
                    mPlayPauseState = PLAY_PAUSE_STATE_PAUSE;
                } else if (mPlayPauseState == PLAY_PAUSE_STATE_PAUSE) {
                    mPlayPauseButton.setImageResource(R.drawable.play_pause_icon);
                    mPlayPauseState = PLAY_PAUSE_STATE_PLAY;
                }
            }
        }
    };

    private int mVideoWidth, mVideoHeight;
    /**
     * Timing state used only by the video worker thread. It spaces renders by the gaps between
     * frame timestamps and converts timestamps into progress relative to the first frame.
     */
    private class IECVideoFrameQueue extends ECVideoFrameQueue {

        private long lastVideoFrameTimeStampMS = 0; // 上一帧视频帧的时间戳

        private int lastVideoFrameSec = 0;  // 上一帧视频帧的时间戳，以秒为单位，用来更新播放进度

        private long videoFrameIntervalMS = 0;  //本次渲染的时间间隔

        private long videoArriveIntervalTimeMS = 0; // 本次视频帧到达的时间间隔

        private long firstVideoFrameTimeStampMS = -1; // 视频开始播放的第一帧时间戳

        private long lastVideoArriveTimeMS = -1; // 上一帧到达的时间

        IECVideoFrameQueue(int size) {
            super(size);
        }

        @Override
        protected boolean onTake(byte[] data, int len, int frameNo, long timestamp, int videoWidth, int videoHeight, int videoFrameType, int reserved, int arSessionHandle) {
            GLog.i(TAG, "line1->timestamp:" + timestamp + "data长度：" + len);
            // A zero-length frame is the end marker from playRecordEnd; it shows the refresh icon
            // and skips decoding and pacing.
            if (len == 0) {
                mHandler.sendEmptyMessage(MSG_ID_SHOW_REPLAY_ICON);
                return true;
            }

            // A zero timestamp resets both baselines, so a restarted stream is measured from 0 and
            // uses the 10 ms first-frame interval.
            if (timestamp == 0) {
                firstVideoFrameTimeStampMS = 0;
                lastVideoFrameTimeStampMS = 0;
            }

            //暂停状态下等待
            while (mPlayPauseState == PLAY_PAUSE_STATE_PAUSE  && mInterruptPlay == false) {
                try {
                    Thread.sleep(50);   //暂停时等待
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            GLog.i(TAG, "lastVideoFrameTimeStampMS:" + lastVideoFrameTimeStampMS);
            // The interval is the timestamp gap, e.g. previous 2000 and current 2040 give 40 ms; a
            // timestamp that goes backwards is clamped to 0 so the later sleep is skipped.
            if (lastVideoFrameTimeStampMS == 0) { // 第一帧视频帧，默认间隔10ms
                videoFrameIntervalMS = 10;
            } else {
                videoFrameIntervalMS = timestamp - lastVideoFrameTimeStampMS;
                if (videoFrameIntervalMS < 0) {
                    videoFrameIntervalMS = 0;
                }
            }
            GLog.i(TAG, "videoFrameIntervalMS:" + videoFrameIntervalMS);
            lastVideoFrameTimeStampMS = timestamp;
            GLog.i(TAG, "lastVideoFrameTimeStampMS:" + lastVideoFrameTimeStampMS);

            // The first frame's timestamp becomes the origin for progress.
            if (firstVideoFrameTimeStampMS == -1) {
                firstVideoFrameTimeStampMS = timestamp;
            }

            //解码,渲染
            if (mStreamViewer.isHWDecoderSupported() && !mStreamViewer.hardDecodeImage(data,len)) {
                GLog.i("LinkBell","Change to software decoder");
                mStreamViewer.setForceSoftwareDecode(true);
            }

            // Software path: copies the frame to the start of the direct buffer and feeds len
            // bytes to the decoder, which then reports the picture size.
            if (!mStreamViewer.isHWDecoderSupported()) {
                mH264ByteBuffer.rewind();
                mH264ByteBuffer.put(data, 0, len);
                mH264Decoder.consumeNalUnitsFromDirectBuffer(mH264ByteBuffer, len, timestamp);
                int width = mH264Decoder.getWidth();
                int height = mH264Decoder.getHeight();
                // Nothing is drawn until the decoder reports a positive size, e.g. before the
                // first decodable frame.
                if (width > 0 && height > 0) {
                    // If the video's resolution has been changed, then recreate
                    // a new ByteBuffer for it.
                    if (mRGBByteBuffer == null || width != mVideoWidth || height != mVideoHeight) {
                        mVideoWidth = width;
                        mVideoHeight = height;
                        if (mRGBByteBuffer != null) {
                            RemotePlayBackActivity.clean(mRGBByteBuffer);
                            mRGBByteBuffer = null;
                        }
                        mRGBByteBuffer = ByteBuffer.allocateDirect(mH264Decoder.getOutputByteSize());
                    }
                    // Rewound so each decoded frame is written from the start of the buffer.
                    mRGBByteBuffer.rewind();
                    mH264Decoder.decodeFrameToDirectBuffer(mRGBByteBuffer);
                    mStreamViewer.drawImage(mRGBByteBuffer, width, height);
                }
            }

            // Converts to time since the first frame, e.g. first 5000 and current 7300 give 2300
            // ms, which is second 2.
            timestamp -= firstVideoFrameTimeStampMS;
            GLog.i(TAG, "timestamp -=:" + timestamp);
            // The time label changes only when the whole second changes, while the seek bar below
            // gets milliseconds on every frame, matching the millisecond maximum set in
            // cmdSuccess.
            if (timestamp / 1000 != lastVideoFrameSec) {
                lastVideoFrameSec = (int)(timestamp / 1000);
                Message msg = new Message();
                msg.what = MSG_ID_UPDATE_VIDEO_TIME;
                msg.arg1 = lastVideoFrameSec;
                mHandler.sendMessage(msg);
            }

            Message msg = new Message();
            msg.what = MSG_ID_UPDATE_SEEKBAR;
            msg.arg1 = (int)timestamp;

            mHandler.sendMessage(msg);

            // Measures wall time since the previous frame finished, so decode time counts toward
            // the interval. For example, a 40 ms timestamp gap with 15 ms already elapsed sleeps
            // 25 ms, and if 50 ms have elapsed there is no sleep.
            if (lastVideoArriveTimeMS == -1) {
                videoArriveIntervalTimeMS = 0;
            } else {
                videoArriveIntervalTimeMS = System.currentTimeMillis() - lastVideoArriveTimeMS;
            }

            if (videoFrameIntervalMS > videoArriveIntervalTimeMS) {
                try {
                    Thread.sleep(videoFrameIntervalMS - videoArriveIntervalTimeMS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Recorded after the sleep, so the next frame measures from when this one was
            // released.
            lastVideoArriveTimeMS = System.currentTimeMillis();

            return true;

        }
    }

    /**
     * Writes each PCM frame to the AudioTrack under the shared lock, and skips it while the
     * activity is finishing or the track has been released and set to null.
     */
    private class IECAudioFrameQueue extends ECAudioFrameQueue {
        IECAudioFrameQueue(int size) {
            super(size);
        }

        @Override
        protected boolean onTake(byte[] data, int len, int frameNo, long timestamp, int audioSesstionHandle) {
            synchronized (mAudioTrackSyncObj) {
                if (!isFinishing() && mAudioTrack != null) {
                    //播放了音频
                    mAudioTrack.write(data, 0, len);
                }
            }
            return true;
        }
    }

    private ByteBuffer mH264ByteBuffer;
    private ByteBuffer mRGBByteBuffer;
    private VideoQueueProcess mVideoQueueProcess;


    /**
     * Takes video frames only while the StreamView surface is ready. Until then frames stay
     * queued, and once the queue is full the stream callback blocks.
     */
    private class VideoQueueProcess extends Thread {
        volatile boolean interrupt;

        VideoQueueProcess(String name) {
            super(name);
        }

        @Override
        public void run() {
            interrupt = false;

            while (!interrupt && !isInterrupted()) {
                try {
                    if (mStreamViewer != null && mStreamViewer.isSurfaceReady()) {
                        mVideoFrameQueue.take();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Takes an audio frame only when the queue is not empty, and exits on the flag or on an
     * interrupt.
     */
    private class AudioQueueProcess extends Thread {
        boolean interrupt;

        AudioQueueProcess(String name) {
            super(name);
        }

        public synchronized void run() {
            interrupt = false;
            while (!interrupt && !isInterrupted()) {
                try {
                    if (mAudioFrameQueue.size() > 0) {
                        mAudioFrameQueue.take();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Only resets position and limit of a direct buffer; its memory is reclaimed once it is no
     * longer referenced.
     */
    public static void clean(final ByteBuffer buffer) {
        if (buffer.isDirect()) {
            buffer.clear();
        }
    }

    /**
     * 将回调的音视频帧放入队列，由独立线程取出处理，
     * 避免在回调线程中直接播放而阻塞数据接收
     */
    private class PBAVReceivedCallback implements EasyCamApi.EasyCamPlaybackStreamCallback {
        /**
         * 接收到音频流数据
         */
        @Override
        public void receiveAudioStream(int avFrameCtrlSession, byte[] data, int length, int frameNo, long timestamp, int audioSesstionHandle) {
            // Back-pressure applies only to frames from the current session, waiting in 100 ms
            // steps while the queue is full. Frames from other sessions are still added without
            // waiting.
            if (avFrameCtrlSession == DoorBellCatManager.getInstance().getSessionHandle()) {
                while (mAudioFrameQueue.size() >= PB_AUDIO_FRAME_BUF_SIZE) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //放进队列里面,在队列里面数据会被处理
            mAudioFrameQueue.add(data, length, frameNo, timestamp, audioSesstionHandle);
        }

        /**
         * 接收到视频流数据
         */
        @Override
        public void receiveVideoStream(int avFrameCtrlSession, byte[] data, int length, int frameNo, long timeStamp, int width, int height, int videoFrameType, int arSessionHandle) {
            if (avFrameCtrlSession == DoorBellCatManager.getInstance().getSessionHandle()) {
                while (mVideoFrameQueue.size() >= PB_VIDEO_FRAME_BUF_SIZE) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If add throws IllegalStateException the frame is dropped and playback continues.
            try {
                //获取视频帧的数据
                mVideoFrameQueue.add(data, length, frameNo, timeStamp, width, height, videoFrameType, 0, arSessionHandle);
            }catch (IllegalStateException e){
                e.getMessage();
            }

        }


        /**
         * 回放结束
         */
        @Override
        public void playRecordEnd(int avFrameCtrlSession, int reason) {
            // Signals the end of playback through the video queue. It enqueues a one-byte array
            // with length 0, timestamp 0 and the reason in the last argument, which onTake treats
            // as the end marker after all earlier frames.
            if (avFrameCtrlSession == DoorBellCatManager.getInstance().getSessionHandle()) {
                while (mVideoFrameQueue.size() >= PB_VIDEO_FRAME_BUF_SIZE) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                mVideoFrameQueue.add(new byte[1], 0, 0, 0, 0, 0, 0, 0, reason);
            }catch (IllegalStateException e){
                e.getMessage();
            }

        }
    }

    @Override
    public void cmdSuccess(final int cmdId, int sequenceId, final org.json.JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (json.has("result")){
                            int result = 0;
                            try {
                                result = json.getInt("result");
                                mLoadingView.setVisibility(View.GONE);
                                switch (cmdId){
                                    case 770:
                                    case 771:
                                        // totalTime is in milliseconds: the label gets seconds,
                                        // e.g. 95000 gives 01:35, and the seek bar maximum gets
                                        // the raw milliseconds that onTake reports.
                                        mTotalTime.setText(getRecordTime(json.optInt("totalTime")/1000));
                                        mRecordSeekBar.setMax(json.optInt("totalTime"));

                                        int startPlayRet = json.optInt("startPbRet");
                                        // On result 0 the icon is reset to playing and the
                                        // AudioTrack starts, so queued audio becomes audible. Any
                                        // other result shows the message for startPbRet.
                                        if (result == 0) {
                                            setPlayIconState(true);

                                            synchronized(mAudioTrackSyncObj) {
                                                if (mAudioTrack != null) {
                                                    mAudioTrack.play();
                                                }
                                            }
                                        } else {
                                            showStartPlayRemoteVideoFailDialog(getStartPlayFailMsg(startPlayRet));
                                        }
                                        break;
                                    // Reply to the stop command sent by stopPlayRecord: it closes
                                    // the stopping dialog and ends the activity.
                                    case 772:
                                        if (!isFinishing() && !isDestroyed()) {
                                            mProgressDialog.dismiss();
                                        }
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Resets the icon and the pause state to playing, so a pause left over from an earlier run
     * does not hold back the restarted stream.
     */
    private void setPlayIconState(boolean isPlay) {
        if (isPlay && !isFinishing() && !isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayPauseButton.setImageResource(R.drawable.play_pause_icon);
                    mPlayPauseState = PLAY_PAUSE_STATE_PLAY;
                }
            });
        }
    }

    /**
     * Maps startPbRet codes -1 to -4 to their messages; 0 and any other value get the
     * unknown-failure text.
     */
    private String getStartPlayFailMsg(int errorCode) {
        switch (errorCode) {
            case -1:
                return getString(R.string.remote_video_playback_fail_tf_not_exist);
            case -2:
                return getString(R.string.remote_video_playback_fail_already_started);
            case -3:
                return getString(R.string.remote_video_playback_fail_open_fail);
            case -4:
                return getString(R.string.remote_video_playback_fail_exceed_max_connections);
            default:
                return getString(R.string.remote_video_playback_fail_unkown);
        }
    }

    private void showFWVersionTooOldAlertDialog() {
        if (!isFinishing()) {
            // Both confirming and dismissing finish the activity.
            new CustomerDialog(RemotePlayBackActivity.this, new CustomerDialog.onDialog() {
                @Override
                public void onDialogEnsure() {
                    finish();
                }

                @Override
                public void onDialogDismiss() {
                    finish();
                }
            },getResources().getString(R.string.fw_version_too_old_alert_title), getResources().getString(R.string.fw_version_too_old_alert_msg),getString(R.string.ok), getString(R.string.cancle)).show();
        }
    }

    //开始播放录像失败提示
    private void showStartPlayRemoteVideoFailDialog(String message) {
        if (!isFinishing()) {
            // Confirming finishes the activity; dismissing leaves it open.
            new CustomerDialog(RemotePlayBackActivity.this, new CustomerDialog.onDialog() {
                @Override
                public void onDialogEnsure() {
                    finish();
                }

                @Override
                public void onDialogDismiss() {
                }
            },getResources().getString(R.string.fw_version_too_old_alert_title), message,getString(R.string.ok), getString(R.string.cancle)).show();
        }
    }
    @Override
    public void cmdFail(final int cmdId, int sequenceId, final org.json.JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                switch (cmdId){
                    case 771:
                        int startPlayRet = json.optInt("startPbRet");
                        showStartPlayRemoteVideoFailDialog(getStartPlayFailMsg(startPlayRet));
                        break;
                    case 772:
                        if (!isFinishing()) {
                            mProgressDialog.dismiss();
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private static final String ARG_UID = "UID";
    private static final String ARG_USERNAME = "USERNAME";
    private static final String ARG_PASSEORD = "PASSWORD";
    private static final String ARG_HANDLE = "HANDLE";
    private static final String ARG_FILENAME = "FILENAME";
    /**
     * Event recording identifiers from the intent; both must be positive for startPlayRecord to
     * send the event command.
     */
    private int RECORD_ID;
    private long TIME_UTC;

    /**
     * The dialog is shown only while the activity is still alive. The 772 command is built with
     * EasyCamCmd.ECformatCmd, and its reply finishes the activity.
     */
    private void stopPlayRecord() {
        if (!isFinishing() && !isDestroyed()) {
            mProgressDialog.show();
        }
        DoorBellCatManager.getInstance().EasyCmd(EasyCamCmd.ECformatCmd(772));
    }
}
