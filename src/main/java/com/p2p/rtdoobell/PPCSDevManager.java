/*
 * Keeps one process-wide PPCS peer-to-peer session to a doorbell device and drives commands, live
 * media, recorded playback and talkback over it. Callers run initPPCS, then connectDev, which
 * opens the session handle and starts a loop that reads replies and pushes from the command
 * channel. Each command method builds a JSON body and passes it to sendIOWriteCtrl, which records
 * it in avCmdSeqQuene under a sessionId and writes it on the command channel. The loop routes
 * replies to the matching pending records and other messages to push listeners. Start methods
 * spawn receive loops that feed frames to the registered XmMovieViewController.
 */
package com.p2p.rtdoobell;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.push.RTServerParams;
import com.p2p.util.DoorBellUtil;
import com.jalvivia.sdk.H264Frame;
import com.jalvivia.sdk.XmMovieViewController;
import com.jalvivia.sdk.interfaces.AVFilterListener;
import com.yuv.display.GLFrameSurface;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PPCSDevManager implements AVFilterListener, PPCSCmdListener {

    private final static String TAG = PPCSDevManager.class.getSimpleName();

    /**
     * SIZE_BUF is also the largest video fragment accepted, because VideoRecvThread reads each
     * fragment into a SIZE_BUF array. MAX_FRAMEBUF caps command bodies and audio payloads.
     * MAX_SIZE_BUF is 1024 * 128 + 3 = 131075 bytes, the size of the buffer that reassembles one
     * video frame.
     */
    public static final int SIZE_BUF = 1024;// 缓冲区的大小,也是接收流（视频、音频、命令）时每次收取的大小
    public static final int MAX_FRAMEBUF = 1600000;// 每一帧图片的最大长度
    public static final int MAX_SIZE_BUF = SIZE_BUF * 128 + 3;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PPCSDevManager mInstance;

    /**
     * Every PPCS_Read and PPCS_Write in this class uses this handle, whatever sessionId a caller
     * passes. A negative value means no open session, so the next connectDev tries to connect
     * again.
     */
    private int m_handleSession = -1;   // 本次通话的会话句柄号

    private String mDevUID = "";   /* 当前摄像头的UID号 */

    /**
     * Each receive loop checks isRunning only at the top of a pass, so a stop is noticed only
     * after the current PPCS_Read returns, which can take up to 5000 ms.
     */
    private PpcsCmdRecvThread mPpcsCmdRecvThread = null;// 接收命令线程
    private VideoRecvThread mVideoRecvThread = null;// 视频播放线程
    private AudioRecvThread mAudioRecvThread = null;// 音频播放线程
    private VideoRecvThread mVideoRecordRecvThread = null;// 录像视频播放线程
    private AudioRecvThread mAudioRecordRecvThread = null;// 录像音频播放线程
    /**
     * All receive loops run here until stopped, and each one holds a worker for that whole time.
     * With four workers, a loop submitted while four others are still running waits in the queue.
     */
    private ExecutorService mSendService = Executors.newFixedThreadPool(4);//接收线程池
    private ExecutorService mSendCmdService = Executors.newSingleThreadExecutor();//发送命令线程池
    /**
     * Holds the pending-command records. sendIOWriteCtrl adds to them and the command loop clears
     * them on reply, error or timeout.
     */
    private AvCmdSeqQuene avCmdSeqQuene = null;

    /**
     * Holds at most one entry, because setXmMovieViewController clears the map before it adds a
     * new controller.
     */
    private Map<Context, XmMovieViewController> mapControl = new HashMap<>();

    private boolean isSendCmd = true;//是否能立即回应下一条指令
    private Lock lock = new ReentrantLock();

    private PPCSDevManager() {
        avCmdSeqQuene = new AvCmdSeqQuene();
    }
    /**
     * The player that the media loops feed. While it is null, frames are still read from the
     * session but thrown away.
     */
    private XmMovieViewController mController;
    public static PPCSDevManager getInstance() {
        if (mInstance == null) {
            synchronized (PPCSDevManager.class) {
                if (mInstance == null) {
                    mInstance = new PPCSDevManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 注册视频播放的View
     *
     * @param context
     * @param sc
     */
    public void setXmMovieViewController(Context context, GLFrameSurface sc) {
        // A new context releases audio on every old controller and replaces it with a new
        // controller. A context already in the map keeps its existing controller, and the surface
        // passed in is then ignored.
        if (mapControl.get(context) == null) {
            for (XmMovieViewController oldController : mapControl.values()) {
                if (oldController != null) {
                    oldController.releaseAudio();
                }
            }
            mapControl.clear();
            XmMovieViewController controller = new XmMovieViewController(this, sc, context);
            controller.initAudioRecordAndTrack();
            mapControl.put(context, controller);
        }
        mController = mapControl.get(context);
        GLog.i(TAG, "  mController:" + mController);
    }

    private List<PPCSPushListener> ppcsPushListenerList = new ArrayList<>();

    /**
     * Delegates to the command queue. Replies then reach listeners through the records that the
     * queue hands to PpcsCmdRecvThread.
     */
    public int regPPCSCmdListener(PPCSCmdListener ppcsCmdListener) {
        return avCmdSeqQuene.regPPCSCmdListener(ppcsCmdListener);
    }

    public void unregPPCSCmdListener(PPCSCmdListener ppcsCmdListener) {
        avCmdSeqQuene.unregPPCSCmdListener(ppcsCmdListener);
    }

    /**
     * Duplicates are allowed, and a listener added twice gets each push twice. unreg removes only
     * one occurrence.
     */
    public void regPPCSPushListener(PPCSPushListener pushListener) {
        ppcsPushListenerList.add(pushListener);
    }

    public void unregPPCSPushListener(PPCSPushListener pushListener) {
        if (ppcsPushListenerList.contains(pushListener)) {
            ppcsPushListenerList.remove(pushListener);
        }
    }

    public String getAPIVersion() {
        int nVersion = PPCS_APIs.PPCS_GetAPIVersion();
        String szVersion = String.format("%d.%d.%d.%d",
                (nVersion >> 24) & 0xFF, (nVersion >> 16) & 0xFF, (nVersion >> 8) & 0xFF, nVersion & 0xFF);
        return szVersion;
    }

    /**
     * Must run before connectDev. The init string from RTServerParams is passed to the native
     * layer as raw bytes.
     */
    public int initPPCS() {
        // 启动初始化
        String tsString = new RTServerParams().initString;
        return PPCS_APIs.PPCS_Initialize(tsString.getBytes());
    }

    /**
     * 反初始化对象
     *
     * @return
     */
    public int deInitPPCS() {
        // Releases audio on each controller, clears the map, and drops every pending command
        // record before the native layer is deinitialized.
        if (mapControl != null) {
            if (mapControl.values() != null && mapControl.values().size() > 0) {
                for (XmMovieViewController xmMovieViewController : mapControl.values()) {
                    GLog.i(TAG, "  xmMovieViewController:" + xmMovieViewController);
                    if (xmMovieViewController != null) {
                        xmMovieViewController.releaseAudio();
                    }
                }
            }
            mapControl.clear();
        }
        avCmdSeqQuene.getAvCmdSeqAllList().clear();
        // 反初始化
        return PPCS_APIs.PPCS_DeInitialize();
    }

    /**
     * 开启P2P连接，并启动接收命令线程
     *
     * @param strDID
     * @return
     */
    public int connectDev(String strDID) {

        // An empty or null DID returns -5000, the same code disConnectDev returns when no session
        // is open.
        if (strDID == null || strDID.length() == 0)
            return -5000;

        /* 记录当前设备UID */
        mDevUID = strDID;

        /* 首次调用，且之前未 disconnectDev ,则发起P2P连接，阻塞等待连接已就绪 */
        if (m_handleSession < 0) {
            // Blocks until the connection is ready or fails. A failure code is kept in
            // m_handleSession and returned, so the next call tries again. An open session is
            // reused even when strDID names another device, and only mDevUID changes.
            this.m_handleSession = PPCS_APIs.PPCS_Connect(mDevUID, (byte) 1, 0);
            if (m_handleSession < 0) {
                return m_handleSession;
            }
        }

        /* 停止旧线程 */
        if (mPpcsCmdRecvThread != null && mPpcsCmdRecvThread.isRunning()) {
            mPpcsCmdRecvThread.stop();
            mPpcsCmdRecvThread = null;
        }
        // 创建接收命令线程
        if (mPpcsCmdRecvThread != null)
            mPpcsCmdRecvThread.stop();
        mPpcsCmdRecvThread = null;
        mPpcsCmdRecvThread = new PpcsCmdRecvThread();
        mSendService.execute(mPpcsCmdRecvThread);
        return 0;
    }

    /**
     * 判断是否成功连接指定设备
     *
     * @return
     */
    public boolean isConnected() {
        // Only checks the stored handle and does not query the link. Use checkPPCS for the live
        // state.
        if (m_handleSession >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 检测指定设备的连接状态
     *
     * @param sSessionInfo
     * @return
     */
    public int checkPPCS(st_PPCS_Session sSessionInfo) {
        // A null argument gets a local struct, so the caller sees no details. On success the
        // details are printed: mode 0 is shown as P2P and anything else as RLY, and CorD 0 as
        // Client.
        if (sSessionInfo == null)
            sSessionInfo = new st_PPCS_Session();
        int nRet = PPCS_APIs.PPCS_Check(m_handleSession, sSessionInfo);
        if (nRet == 0) {
            String ConnectMode = String.format("  ----Session Ready: -%s----", sSessionInfo.getMode() == 0 ? "P2P" : "RLY");
            System.out.println(ConnectMode);
            String Skt = String.format("  Socket: %d", sSessionInfo.getSkt());
            System.out.println(Skt);
            String sRemoteP2PAddr = String.format("  Remote Addr: %s:%d",
                    sSessionInfo.getRemoteIP(), sSessionInfo.getRemotePort());
            System.out.println(sRemoteP2PAddr);
            String sMyLanAddr = String.format("  My Lan Addr: %s:%d",
                    sSessionInfo.getMyLocalIP(), sSessionInfo.getMyLocalPort());
            System.out.println(sMyLanAddr);
            String sMyWanAddr = String.format("  My Wan Addr: %s:%d",
                    sSessionInfo.getMyWanIP(), sSessionInfo.getMyWanPort());
            System.out.println(sMyWanAddr);
            String ConnectTime = String.format("  Connection time: %d", sSessionInfo.getConnectTime());
            System.out.println(ConnectTime);
            String DID = String.format("  DID: %s", sSessionInfo.getDID());
            System.out.println(DID);
            String VersionMe = String.format("  I am : %s", sSessionInfo.getCorD() == 0 ? "Client" : "Device");
            System.out.println(VersionMe);
        }
        GLog.i(TAG, "ret:" + nRet);
        return nRet;
    }

    /**
     * 断开与指定设备的P2P通道连接
     *
     * @return PPCS_APIs 相关返回值
     */
    public int disConnectDev(int sessionId) {
        // Sends the talk, audio and video stop commands while the handle is still valid, then
        // waits 50 ms before the command loop is stopped and the handle closed. Closing first
        // would drop the channel those commands are written on. Returns the PPCS_Close result, or
        // -5000 when no session is open.
        int result = -5000;
        if (m_handleSession >= 0) {
            //请求关闭语音对讲
            closeTalk(sessionId);
            //请求关闭音频
            closeAudio(sessionId);
            //请求关闭视频
            closeVideo(sessionId);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 停止接收控制消息线程
            if (mPpcsCmdRecvThread != null) {
                mPpcsCmdRecvThread.stop();
            }
            mPpcsCmdRecvThread = null;

            result = PPCS_APIs.PPCS_Close(m_handleSession);
            m_handleSession = -1;
        }
        return result;
    }


    /**
     * 开启视频数据传输，
     *
     * @return 0 成功
     */
    public int startVideo(int sessionId) {
        // The returned value is the sendIOWriteCtrl write result. The receive loop starts as soon
        // as the command is written, without waiting for the device to reply.
        if (mVideoRecvThread != null && mVideoRecvThread.isRunning()) {
            mVideoRecvThread.stop();
            mVideoRecvThread = null;
        }
        //请求设备端发送摄像头数据到客户端
        int avControlID = startVideoStreamCmd(sessionId);
        if (avControlID >= 0) {
            //创建接收与解码视频数据流线程，并置于线程池中管理
            mVideoRecvThread = new VideoRecvThread(AVCmdConstant.CHANNEL_PPCS_REAL_VIDEO);
            mSendService.execute(mVideoRecvThread);
            //视频数据流循环处理对象
            if (mController != null) {
                mController.initAudioRecordAndTrack();
                mController.play();
            }
        }
        return avControlID;
    }

    /**
     * 关闭视频数据传输，并销毁本地数据传输隧道
     *
     * @return
     */
    public int closeVideo(int sessionId) {
        // The local loop is stopped whether or not the stop command is written. The player is
        // stopped only when the write succeeds.
        if (mVideoRecvThread != null)
            mVideoRecvThread.stop();
        mVideoRecvThread = null;
        //请求设备端停止发送视频数据
        int breakCode = closeVideoStreamCmd(sessionId);
        //当请求不成功，不需要做本地数据释放
        if (breakCode >= 0 && mController != null) {
            mController.stop();
        }
        return breakCode;
    }

    /**
     * 开启音频数据传输
     *
     * @return
     */
    public int startAudio(int sessionId) {
        // Same pattern as startVideo on the real-time audio channel. Audio output is enabled only
        // if it is off, so repeated calls don't toggle it.
        if (mAudioRecvThread != null && mAudioRecvThread.isRunning()) {
            mAudioRecvThread.stop();
            mAudioRecvThread = null;
        }

        //请求设备端发送音频数据
        int avControlID = startAudioStreamCmd(sessionId);
        if (avControlID >= 0) {
            //创建解码音频数据流线程，并置于线程池中管理
            mAudioRecvThread = new AudioRecvThread(AVCmdConstant.CHANNEL_PPCS_REAL_AUDIO);
            mSendService.execute(mAudioRecvThread);
            //音频数据流循环处理对象
            if (mController != null && !mController.isEnableAudio()) {
                mController.enableAudio(true);
            }
        }
        return avControlID;
    }

    /**
     * 关闭音频数据传输，并销毁本地数据传输隧道
     *
     * @return
     */
    public int closeAudio(int sessionId) {
        // The loop is stopped before the command is sent. Playback audio is turned off only when
        // the write succeeds and audio was on.
        if (mAudioRecvThread != null)
            mAudioRecvThread.stop();
        mAudioRecvThread = null;
        int breakCode = closeAudioStreamCmd(sessionId);

        //当请求不成功，不需要做本地数据释放
        if (breakCode >= 0 && mController != null && mController.isEnableAudio()) {
            mController.enableAudio(false);
        }
        return breakCode;
    }

    /**
     * 开启客户端音频数据输入（语音对讲）
     *
     * @return 0 成功
     */
    public int startTalk(int sessionId) {
        // No receive loop is started. The controller was built with this manager as its
        // AVFilterListener, and audio it hands to audioFramelen is packed and written by
        // writeRecord.
        int avControlID = startRecordStreamCmd(sessionId);
        if (avControlID >= 0 && mController != null) {
            GLog.i(TAG, " isAECAailable:" + mController.isAECAailable());
            GLog.i(TAG, " isNSAvailable:" + mController.isNSAvailable());
            GLog.i(TAG, " isTalkback:" + mController.isTalkback());
            mController.talkback(true);
        }
        return avControlID;
    }

    /**
     * 关闭音频输入（语音对讲）
     *
     * @return 0 成功
     */
    public int closeTalk(int sessionId) {
        // Talkback is turned off only when the command is written and talkback is active. A null
        // controller or inactive talkback counts as already released.
        int breakCode = closeRecordStreamCmd(sessionId);

        //当请求不成功，不需要做本地数据释放(播放器对象为空，或是播放器对象的语音对讲功能未开启；这2中情况都算作这里已经已成功释放)
        if (breakCode >= 0 && mController != null && mController.isTalkback()) {
            mController.talkback(false);
        }
        return breakCode;
    }


    /**
     * Returns false when no controller is registered.
     */
    public boolean screenShotImage(String filePath) {
        if (mController != null) {
            return mController.getBitmap(filePath);
        }
        return false;
    }

    /**
     * Does nothing while no controller is registered.
     */
    public void startRecordToMP4(String filePath, int svrVideoWidth, int svrVideoHeight, int framerate) {
        if (mController != null) {
            mController.startRecordToMP4(filePath, svrVideoWidth, svrVideoHeight, framerate);
        }
    }

    public void stopRecordToMP4() {
        if (mController != null) {
            mController.stopRecordToMP4();
        }
    }

    /**
     * Only the earlier playback loops are stopped here. The live video and audio loops keep
     * running and read their own channels beside the new ones.
     */
    public int playRecordVideo(int sessionId, String filePath, String fileName) {
        if (mVideoRecordRecvThread != null && mVideoRecordRecvThread.isRunning()) {
            mVideoRecordRecvThread.stop();
        }
        mVideoRecordRecvThread = null;

        if (mAudioRecordRecvThread != null && mAudioRecordRecvThread.isRunning()) {
            mAudioRecordRecvThread.stop();
        }
        mAudioRecordRecvThread = null;
        //请求设备端回放录像
        int avControlID = recordPlayCmd(sessionId, filePath, fileName);
        // On a successful write, a video loop and an audio loop start on the record channels, and
        // the player and audio output start the same way as in startVideo and startAudio.
        if (avControlID >= 0) {

            //创建解码视频和接受视频线程
            mVideoRecordRecvThread = new VideoRecvThread(AVCmdConstant.CHANNEL_PPCS_RECORD_VIDEO);
            mSendService.execute(mVideoRecordRecvThread);
            //视频数据流循环处理对象
            if (mController != null) {
                mController.initAudioRecordAndTrack();
                mController.play();
            }

            //创建解码音频和接受音频线程
            mAudioRecordRecvThread = new AudioRecvThread(AVCmdConstant.CHANNEL_PPCS_RECORD_AUDIO);
            mSendService.execute(mAudioRecordRecvThread);
            //音频数据流循环处理对象
            if (mController != null && !mController.isEnableAudio()) {
                mController.enableAudio(true);
            }
        }
        return avControlID;
    }

    /**
     * 控制录像播放
     *
     * @param playcontentId
     * @param ctrlcmd
     * @return
     */
    public int ctlRecordVideo(int sessionId, int playcontentId, int ctrlcmd) {
        // ctrlcmd 2 goes through closeRecordVideo, which also tears down the playback loops. Every
        // other value only sends command 201.
        if (ctrlcmd == 2) {
            return closeRecordVideo(sessionId, playcontentId, ctrlcmd);
        } else {
            return recordPlayCtlCmd(sessionId, playcontentId, ctrlcmd);
        }
    }

    /**
     * Unlike closeVideo, local teardown happens only after the command is written, so a failed
     * write leaves the playback loops running. mController.stop also stops the shared player used
     * by live video.
     */
    private int closeRecordVideo(int sessionId, int playcontentId, int ctrlcmd) {
        int breakCode = recordPlayCtlCmd(sessionId, playcontentId, ctrlcmd);
        //当请求不成功，不需要做本地数据释放
        if (breakCode >= 0) {
            if (mVideoRecordRecvThread != null)
                mVideoRecordRecvThread.stop();
            mVideoRecordRecvThread = null;

            if (mAudioRecordRecvThread != null)
                mAudioRecordRecvThread.stop();
            mAudioRecordRecvThread = null;

            if (mController != null && mController.isEnableAudio()) {
                mController.enableAudio(false);
            }
            if (mController != null) {
                mController.stop();
            }
        }

        return breakCode;
    }

    public int loginDevice(int sessionId, String name, String passWord) {
        String strAuth = "";
        // nextInt(900000) yields 0 to 899999, so random is always six digits, from 100000 to
        // 999999.
        int random = 100000 + new SecureRandom().nextInt(900000);// 每次登录新的随机数
        strAuth = name + ":" + random + ":" + passWord;
        // Only a digest is sent, not the password. For example, name "admin", random 123456 and
        // password "pw" are hashed as "admin:123456:pw", and the device can rebuild the same
        // string from the username and random fields in the JSON.
        strAuth = DoorBellUtil.stringToMD5(strAuth);
        String cmd_ = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", name);
        jsonObject.put("random", random);
        jsonObject.put("auth", strAuth);
        cmd_ = jsonObject.toJSONString();
        byte[] loginbyt = cmd_.getBytes();
        // 在此做登录
        byte cmdType = 1;
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, cmdType, (short) 1, loginbyt);
    }

    /**
     * Builds the same six-digit random value and digest as loginDevice, adds newpass to the JSON
     * and sends it as command 301.
     */
    public int resetDevicePwd(int sessionId, String name, String passWord, String newPassWord) {
        String strAuth = "";
        int random = 100000 + new SecureRandom().nextInt(900000);// 每次请求新的随机数
        strAuth = name + ":" + random + ":" + passWord;
        strAuth = DoorBellUtil.stringToMD5(strAuth);
        String cmd_ = null;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", name);
        jsonObject.put("random", random);
        jsonObject.put("auth", strAuth);
        jsonObject.put("newpass", newPassWord);
        cmd_ = jsonObject.toJSONString();
        byte[] loginbyt = cmd_.getBytes();
        // 在此做密码重置
        byte cmdType = 1;
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, cmdType, (short) 301, loginbyt);
    }


    /**
     * 开启视频，向设备发送命令
     *
     * @return
     */
    private int startVideoStreamCmd(int sessionId) {
        // Every stream command here targets channel 0. This one sends command 2, and
        // closeVideoStreamCmd sends 3.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 2, jsonobject.toJSONString().getBytes());
    }


    /**
     * 请求设备关闭视频，向设备发送命令
     * 只关闭视频输出，不影响音频输出
     *
     * @return
     */
    private int closeVideoStreamCmd(int sessionId) {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 3, jsonobject.toJSONString().getBytes());
    }

    /**
     * Commands 8 and 9 start and stop device audio, also on channel 0.
     */
    private int startAudioStreamCmd(int sessionId) {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 8, jsonobject.toJSONString().getBytes());
    }

    private int closeAudioStreamCmd(int sessionId) {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 9, jsonobject.toJSONString().getBytes());
    }

    /**
     * 开启语音对讲，向设备发送命令
     *
     * @return
     */
    private int startRecordStreamCmd(int sessionId) {
        // Commands 10 and 11 start and stop talkback on channel 0.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 10, jsonobject.toJSONString().getBytes());
    }

    /**
     * 关闭语音对讲，向设备发送命令
     *
     * @return
     */
    private int closeRecordStreamCmd(int sessionId) {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 11, jsonobject.toJSONString().getBytes());
    }

    /**
     * 获取基站信息
     *
     * @return
     */
    public int getGatewayInfo(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 100, null);

    }

    /**
     * 获取摄像机信息
     *
     * @return
     */
    public int getCameraInfo(int sessionId) {
        // Command 103 with channel 0. getGatewayInfo and getSDCardInfo send commands 100 and 102
        // with no body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 103, jsonObject.toJSONString().getBytes());
    }

    /**
     * 获取电量信息
     *
     * @return
     */
    public int getBatteryCmd(int sessionId) {
        // Command 101 with channel 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 101, jsonObject.toJSONString().getBytes());
    }

    /**
     * 获取SD卡信息
     *
     * @return
     */
    public int getSDCardInfo(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 102, null);
    }

    /**
     * 静音控制
     *
     * @return
     */
    public int openMic(int sessionId, boolean isOpen) {
        // true sends command 4 and false sends command 5, both with channel 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        // 发送控制命令 cmd
        if (isOpen) {
            return sendIOWriteCtrl(sessionId, 1, (short) 4, jsonObject.toJSONString().getBytes());
        } else {
            return sendIOWriteCtrl(sessionId, 1, (short) 5, jsonObject.toJSONString().getBytes());
        }
    }

    /**
     * 喇叭控制
     *
     * @return
     */
    public int openSpeak(int sessionId, boolean isOpen) {
        // true sends command 6 and false sends command 7, both with channel 0.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("channel", 0);
        // 发送控制命令 cmd
        if (isOpen) {
            return sendIOWriteCtrl(sessionId, 1, (short) 6, jsonobject.toJSONString().getBytes());

        } else {
            return sendIOWriteCtrl(sessionId, 1, (short) 7, jsonobject.toJSONString().getBytes());
        }
    }

    /**
     * SD卡格式化
     *
     * @return
     */
    public int sdcardFromat(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 302, null);
    }

    /**
     * 同步时间
     *
     * @return
     */
    public int syncTime(int sessionId) {
        // Despite its name, "millisecond" holds whole seconds, and usec holds the leftover
        // milliseconds. For example, ts = 5123 gives sec 5 and usec 123.
        JSONObject jsonObject = new JSONObject();
        long ts = System.currentTimeMillis();
        long millisecond = ts / 1000;
        long usec = ts % 1000;
        jsonObject.put("sec", millisecond);
        jsonObject.put("usec", usec);
        GregorianCalendar gc = new GregorianCalendar();
        //时区偏移，单位毫秒
        int zone = gc.getTimeZone().getOffset(System.currentTimeMillis());
        jsonObject.put("zone", zone / 1000);
        jsonObject.put("istwelve", 0);
        GLog.i("  jsonObject:" + jsonObject.toString());
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 313, jsonObject.toJSONString().getBytes());
    }

    /***
     * 修改设备上的语言
     * @param language
     * @return
     */
    public int setLanguage(int sessionId, int language) {
        // Sends the language code unchanged as command 300.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("language", language);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 300, jsonObject.toJSONString().getBytes());
    }

    /**
     * 恢复出厂
     *
     * @return
     */
    public int restoryFactory(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 1000, null);
    }

    /**
     * 升级提示
     *
     * @return
     */
    public int updateDevice(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 1002, null);
    }

    /**
     * 升级状态信息
     *
     * @return
     */
    public int updateStatus(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 115, null);
    }

    /**
     * 重启设备
     *
     * @return
     */
    public int reboot(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 313, null);
    }


    /**
     * 查询录像日期信息
     *
     * @return
     */
    public int getRecordDateInfo(int sessionId) {
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 116, null);
    }

    /**
     * 查询录像日期列表
     *
     * @return
     */
    public int getRecordList(int sessionId, String month, int type) {
        // month is passed through unchanged as "date". Command 117.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("date", month);
        jsonObject.put("type", type);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 117, jsonObject.toJSONString().getBytes());
    }

    /**
     * 请求录像回放
     *
     * @return
     */
    public int recordPlayCmd(int sessionId, String dir, String fileName) {
        // Command 200 with type fixed at 0. playRecordVideo starts its loops only if this write
        // succeeds.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("dirname", dir);
        jsonObject.put("filename", fileName);
        jsonObject.put("type", 0);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 200, jsonObject.toJSONString().getBytes());
    }

    /**
     * 控制录像播放
     *
     * @return
     */
    public int recordPlayCtlCmd(int sessionId, int playcontext, int ctrlcmd) {
        // playcontext travels as "token" in the body of command 201.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", 0);
        jsonObject.put("token", playcontext);
        jsonObject.put("ctrlcmd", ctrlcmd);
        // 发送控制命令 cmd
        return sendIOWriteCtrl(sessionId, 1, (short) 201, jsonObject.toJSONString().getBytes());
    }

    /**
     * 向设备发送语音对讲数据
     *
     * @param avData
     * @return
     */
    public int writeRecord(byte[] avData) {

        // Outgoing talkback uses the same real-time audio channel that AudioRecvThread reads
        // incoming audio from. A null avData throws a NullPointerException at avData.length.
        return PPCS_APIs.PPCS_Write(m_handleSession, AVCmdConstant.CHANNEL_PPCS_REAL_AUDIO, avData, avData.length);
    }

    /**
     * 向设备发送控制命令
     *
     * @param packet_type 命令类型
     * @param cmd         命令
     * @param strInfo     命令内容
     * @return
     */
    private int sendIOWriteCtrl(int sessionId, int packet_type, short cmd, byte[] strInfo) {
        // Turns the packet into bytes, then records the command code and send time in the record
        // for sessionId before writing. Recording first lets a fast reply find its record, and the
        // time stamp drives removeTimeOutCmd. If no record exists for sessionId, the command is
        // still written but is not tracked.
        AVIOCmdPacket AVpacket = new AVIOCmdPacket(packet_type, cmd, strInfo);
        byte[] data = AnalysisCmdStreamPacket.unpackPacket(AVpacket);
        AvCmdSeq avCmdSeq = avCmdSeqQuene.getAvCmdSeq(sessionId);
        if (avCmdSeq != null) {
            avCmdSeq.addCMD(cmd, data, System.currentTimeMillis());
        }
        return PPCS_APIs.PPCS_Write(m_handleSession, AVCmdConstant.CHANNEL_PPCS_CMD, data, data.length);
    }

    /**
     * Reads the command channel until stopped or until an error ends the loop, and dispatches each
     * complete message.
     */
    private class PpcsCmdRecvThread extends BaseRunnable {
        private final String TAG = PpcsCmdRecvThread.class.getSimpleName();

        private int nCurStreamIOType = 0;
        private int nRet = 0;
        private AVIOCmdPacket streamPacket = null;

        private byte[] pAVStreamHeadData = new byte[16];
        /**
         * A one-element array that carries the requested length into PPCS_Read and the received
         * length back out.
         */
        private int[] nRecvSize = new int[1];//读取的命令数据的大小

        public PpcsCmdRecvThread() {

        }

        @Override
        public void run() {
            while (isRunning) {
                // streamPacket is cleared before each read, so a packet from an earlier pass is
                // never dispatched again.
                streamPacket = null;
                //接收命令数据，并封装成cmd对象
                nRet = recieveCmdData(nRecvSize);
                //控制回复命令与设备推送命令收取的数据处理
                if (nRecvSize[0] > 0 && streamPacket != null && streamPacket.getCmdData() != null) {
                    // Sync code 1 marks a reply. Every record waiting for that command code is
                    // cleared and notified, so two callers awaiting the same code both receive the
                    // packet.
                    if (streamPacket.getSyncCode() == 1) {
                        //响应设备发送的控制信息
                        List<AvCmdSeq> avCmdSeqList = avCmdSeqQuene.getAvCmdSeqList(streamPacket.getCmdCode());
                        if (avCmdSeqList != null) {
                            Iterator<AvCmdSeq> iterator = avCmdSeqList.iterator();
                            while (iterator.hasNext()) {
                                AvCmdSeq avCmdSeq = iterator.next();
                                avCmdSeq.removeCMD(streamPacket.getCmdCode());
                                avCmdSeq.getListener().ppcsCmdCallBcakSuccess(streamPacket);
                            }
                        }

                    } else {
                        //设备推送的信息
                        Iterator<PPCSPushListener> iterator = ppcsPushListenerList.iterator();
                        while (iterator.hasNext()) {
                            PPCSPushListener pushListener = iterator.next();
                            pushListener.pushMsg(streamPacket);
                        }
                    }
                } else if (nRet < 0 && nRet != -3) {
                    //Session异常，退出命令接收线程循环
                    avCmdSeqQuene.removeErrorCmd(nRet);
                    if (nRet != -13 && nRet != -12) {
                        int errorRet = nRet;
                    }
                    break;
                } else {
                    //Session正常或超时，清理超时的命令
                    avCmdSeqQuene.removeTimeOutCmd();
                }
            }
        }

        /**
         * Returns the PPCS_Read code and hands the parsed packet back through the streamPacket
         * field. A body length of 0 or above MAX_FRAMEBUF leaves cmdData null, so run does not
         * dispatch it.
         */
        private int recieveCmdData(int[] nRecvSize) {
            // 接收命令头
            nRecvSize[0] = 16;
            nRet = PPCS_APIs.PPCS_Read(m_handleSession, AVCmdConstant.CHANNEL_PPCS_CMD, pAVStreamHeadData, nRecvSize, 5000);
            if (nRecvSize[0] > 0) {
                //解析头部16个字节，得到后续命令数据的长度
                streamPacket = AnalysisCmdStreamPacket.assemblePacket(pAVStreamHeadData);
                if (streamPacket != null) {
                    //读取命令内容数据
                    nRecvSize[0] = streamPacket.getCmdLength();
                    if (nRecvSize[0] > 0 && nRecvSize[0] <= MAX_FRAMEBUF) {
                        byte[] pAVStreamData = new byte[nRecvSize[0]];
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, AVCmdConstant.CHANNEL_PPCS_CMD, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            streamPacket.setCmdData(pAVStreamData);
                        }
                    }
                }
            }
            GLog.i(TAG, "nRet:" + nRet + " nRecvSize[0]:" + nRecvSize[0]);
            return nRet;
        }
    }


    /**
     * Reads a 24-byte header and then one fragment per pass, and joins fragments into imageFrame
     * until the last one completes an H.264 frame.
     */
    private class VideoRecvThread extends BaseRunnable {

        private final String TAG = VideoRecvThread.class.getSimpleName();

        private int nCurStreamIOType = 0;
        private int nRet = 0;
        private int frameSize = 0;
        /**
         * Overwritten by the constructor with the channel to read, the live or the recorded video
         * channel.
         */
        private byte videoType = 3;
        private byte[] imageFrame = new byte[MAX_SIZE_BUF];//收到的分包数据，需要大于最大图画数据
        private int[] nRecvSize = new int[1];
        private byte[] pAVStreamHeadData = new byte[24];//存储 AVIOVideoPacket 数据的字节流，利于拷贝
        private byte[] pAVStreamData = new byte[SIZE_BUF];//存储 一次读取的未处理的帧显示数据

        public VideoRecvThread(byte videoType) {
            this.videoType = videoType;
        }

        @Override
        public void run() {
            AVIOVideoPacket videoPacket = null;//帧数据对象
            while (isRunning) {
                // 接收媒体流头
                nRecvSize[0] = 24;
                nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamHeadData, nRecvSize, 5000);

                if (nRecvSize[0] > 0) {
                    videoPacket = AnalysistVideoStreamPacket.unpackPacket(pAVStreamHeadData);
                    if (videoPacket != null) {
                        int dataSize = videoPacket.getDataSize();
                        // A fragment must fit the 1024-byte read buffer. A negative or larger size
                        // throws away the frame built so far, and the fragment body is not read.
                        if (dataSize < 0 || dataSize > pAVStreamData.length) {
                            frameSize = 0;
                            continue;
                        }
                        nRecvSize[0] = dataSize;
                        //请求读取分包数据
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            //复制一次数据，存储到帧数据对象中
                            byte[] bytCopy = new byte[nRecvSize[0]];
                            System.arraycopy(pAVStreamData, 0, bytCopy, 0, bytCopy.length);
                            videoPacket.setData(bytCopy);
                            // Throws away the frame if this fragment would overflow imageFrame.
                            // For example, 128 fragments of 1024 bytes reach 131072 and fit, but a
                            // 129th full fragment would not.
                            if (frameSize < 0 || frameSize + dataSize > imageFrame.length) {
                                frameSize = 0;
                                continue;
                            }
                            //处理接收到的帧数据，最后一个分包时组成完整帧
                            if (videoPacket.getCurPackage() == videoPacket.getPackageCnt()) {
                                System.arraycopy(videoPacket.getData(), 0, imageFrame, frameSize, videoPacket.getData().length);
                                frameSize += videoPacket.getDataSize();
                                //播放器对象存在，就开始送数据了
                                if (mController != null) {
                                    //补充一份完整帧的拷贝数据
                                    byte[] frameImage = new byte[frameSize];
                                    System.arraycopy(imageFrame, 0, frameImage, 0, frameImage.length);
                                    H264Frame h264Frame = new H264Frame();
                                    h264Frame.h264 = frameImage;
                                    h264Frame.frameType = videoPacket.getFType();
                                    mController.InputMediaH264(h264Frame);
                                }
                                frameSize = 0;
                            } else {
                                System.arraycopy(videoPacket.getData(), 0, imageFrame, frameSize, videoPacket.getData().length);
                                frameSize += videoPacket.getDataSize();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads a 12-byte header, then a payload of the stated length, and passes each payload to the
     * player as G.711 audio.
     */
    private class AudioRecvThread extends BaseRunnable {

        private final String TAG = AudioRecvThread.class.getSimpleName();

        private int nRet = 0;
        private byte videoType = 2;//默认是音频实时流
        private int[] nRecvSize = new int[1];
        private byte[] pAVStreamHeadData = new byte[12];//存储 AVIOAudioPacket 数据的字节流，利于拷贝
        private byte[] pAVStreamData = null;//存储 一次读取的未处理的音频数据

        public AudioRecvThread(byte videoType) {
            this.videoType = videoType;
        }

        @Override
        public void run() {
            AVIOAudioPacket audioPacket = null;//音频数据对象
            while (isRunning) {
                // 接收媒体流头
                nRecvSize[0] = 12;  //设置读取的缓存字节数
                nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamHeadData, nRecvSize, 5000);
                if (nRecvSize[0] > 0) {//头消息未收取成功，本次就扔掉了
                    audioPacket = AnalysistAudioStreamPacket.unpackPacket(pAVStreamHeadData);
                    //拿到头消息对象，请求剩余流数据
                    if (audioPacket != null) {
                        //设置读取的缓存字节数
                        int length = audioPacket.getLength();
                        // A negative length, or one above MAX_FRAMEBUF, skips the packet without
                        // reading its payload.
                        if (length < 0 || length > MAX_FRAMEBUF) {
                            continue;
                        }
                        nRecvSize[0] = length;
                        pAVStreamData = null;
                        // A new array for each packet keeps the buffer handed to InputMediaG711
                        // from being overwritten by the next read.
                        pAVStreamData = new byte[nRecvSize[0]];
                        //请求读取音频数据
                        nRet = PPCS_APIs.PPCS_Read(m_handleSession, videoType, pAVStreamData, nRecvSize, 5000);
                        if (nRecvSize[0] > 0) {
                            //存储到音频数据对象中
                            audioPacket.setData(pAVStreamData);
                            //播放器对象存在，就开始送数据了
                            if (mController != null) {
                                mController.InputMediaG711(pAVStreamData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives captured audio from the controller, adds the audio packet header and writes it on
     * the real-time audio channel. Data that can't be packed (null result) is dropped.
     */
    @Override
    public void audioFramelen(byte[] data) {
        byte[] sendData = AnalysistAudioStreamPacket.assemblePacket(data);
        if (sendData != null) {
            writeRecord(sendData);
        }
    }

    /**
     * Both callbacks set isSendCmd back to true, whether the command succeeded or failed.
     */
    @Override
    public void ppcsCmdCallBcakSuccess(AVIOCmdPacket packet) {
        GLog.i(TAG, "  ---ppcsCmdCallBcakSuccess---  " + packet.getCmdCode());
        isSendCmd = true;
    }

    @Override
    public void ppcsCmdCallBcakFail(int ppcsCmdID, int error) {
        GLog.i(TAG, "  ---ppcsCmdCallBcakFail---  " + ppcsCmdID);
        isSendCmd = true;
    }


}
