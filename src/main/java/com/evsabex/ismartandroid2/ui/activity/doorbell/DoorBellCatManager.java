/*
 * A process-wide singleton that holds a doorbell's credentials and the current EasyCamApi session
 * handle, and routes the SDK's login and command results to the screens that are listening. Login
 * registers a login callback under a rising sequence number and stores the handle that logIn
 * returns. EasyCmd swaps in one command-result callback and passes each reply to every registered
 * EasyCmdListener, choosing success or failure by the SDK result code. Push unsubscription for
 * every stored doorbell runs one device at a time on a single-thread executor. Activities share
 * the session through getSessionHandle and setSessionHandle, where -1 means no session.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.rallaria.easycamsdk.EasyCamApi;
import com.p2p.rtdoobell.BaseRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorBellCatManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread sees a
     * partly built instance.
     */
    private static volatile DoorBellCatManager instance;
    private LoginListener mLoginListener;
    private EasyCamApi.LoginResultCallback mLoginResultCallback;
    private EasyCamApi.CommandResultCallback mCommandResultCallback;

    private String mUid, mPassword;
    private SharedPreferences sharedPreferences = null;
    /**
     * -1 means no session; the activities put it back to -1 after calling logOut.
     */
    private int mSessionHandle = -1;
    /**
     * Set from the channel reported by a successful login and passed to each unsubscribe request.
     */
    private int mNotificationEventChannel = -1;
    /**
     * Sent with each logIn call and incremented only after logIn returns.
     */
    private int mLoginSeq = 0;
    /**
     * Increases by one for every command sent; it pairs each command-result callback with its
     * command.
     */
    private int mCmdSeqNo = 0;

    /**
     * Iterated by the command callback; the doorbell activities add themselves in onCreate and
     * remove themselves in onDestroy.
     */
    private List<EasyCmdListener> easyCmdListenerList = new ArrayList<>();

    /**
     * A single worker thread runs the unsubscribe tasks one at a time, in the order they were
     * queued.
     */
    private ExecutorService mSendCmdService = Executors.newSingleThreadExecutor();

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public int getmNotificationEventChannel() {
        return mNotificationEventChannel;
    }

    public void setmNotificationEventChannel(int mNotificationEventChannel) {
        this.mNotificationEventChannel = mNotificationEventChannel;
    }

    public static DoorBellCatManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DoorBellCatManager.class) {
                if (instance == null) {
                    instance = new DoorBellCatManager();
                }
            }
        }
        return instance;
    }

    private DoorBellCatManager() {
    }

    public void setSessionHandle(int sessionHandle) {
        mSessionHandle = sessionHandle;
    }

    public int getSessionHandle() {
        return mSessionHandle;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    public void Login() {
        // A handle of 0 also counts as no session here, so both 0 and -1 start a new login.
        if (mUid != null && mPassword != null && mSessionHandle <= 0) {
            try {
                EasyCamApi.getInstance().addLogInResultCallback(mLoginResultCallback = new EasyCamApi.LoginResultCallback() {
                    @Override
                    public void onLoginResult(int sessionHandle, int resultCode, int channel, int streamingChannelNo, int audioTransMode) {
                        // With no listener the result is dropped, and on success the channel is
                        // not stored either.
                        if (mLoginListener == null) return;
                        if (resultCode != 0) {
                            mLoginListener.loginFail(resultCode);
                        } else {
                            mLoginListener.loginSuccess();
                            mNotificationEventChannel = channel;
                        }
                    }
                }, mLoginSeq);

                String MASK_ADDRESS = "192.168.1.255";
                int L_TIME_OUT = 1;
                int P_TIME_OUT = 1;
                int mCamRightH = 7;
                int mCamRightL = 30;

                // The returned value becomes the session handle at once, before the asynchronous
                // callback reports success or failure.
                int session = EasyCamApi.getInstance().logIn(mUid, mPassword, MASK_ADDRESS, mLoginSeq, L_TIME_OUT, P_TIME_OUT, mCamRightH, mCamRightL);
                setSessionHandle(session);
                GLog.i("CatSession->DoorBellCatManager:" + session);
                mLoginSeq++;
            } catch (Exception ex) {
            }
        }
    }

    public void EasyCmd(String cmd) {
        // Only one command callback from this manager stays registered; the previous one is
        // removed before the new one is added.
        if (mCommandResultCallback != null) {
            EasyCamApi.getInstance().removeCommandResultCallback(mCommandResultCallback);
        }
        EasyCamApi.getInstance().addCommandResultCallback(mCommandResultCallback = new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int sessionHandle, int resultCode, String result, int seqNo) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply that is not JSON or has no "cmdId" throws here and reaches no
                    // listener.
                    int cmdId = json.getInt("cmdId");
                    for (EasyCmdListener listener:easyCmdListenerList) {
                        // For example, resultCode 0 calls cmdSuccess and any other code, such as
                        // -3, calls cmdFail, each with the parsed reply.
                        if (resultCode == 0){
                            listener.cmdSuccess(cmdId,resultCode, json);
                        }else {
                            listener.cmdFail(cmdId,resultCode,json);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mCmdSeqNo);

        // The length passed is one more than the string length, so a 10-character command is sent
        // with length 11.
        EasyCamApi.getInstance().sendCommand(DoorBellCatManager.getInstance().getSessionHandle(), cmd, cmd.length() + 1, mCmdSeqNo);
        mCmdSeqNo++;
    }

    public void regEasyCmdListener(EasyCmdListener easyCmdListener){
        easyCmdListenerList.add(easyCmdListener);
    }

    public void unregEasyCmdListener(EasyCmdListener listener){
        // Removing a listener that was never registered does nothing; if one was added twice,
        // remove drops only the first copy.
        if (easyCmdListenerList.contains(listener)){
            easyCmdListenerList.remove(listener);
        }
    }

    public void unSubscribeAll(Context context) {
        sharedPreferences = context.getSharedPreferences("DPS_INFO", Context.MODE_PRIVATE);
        List<Device> catDoorBellList = RoomManager.getInstance(context).getDeviceByType("CAT_DOORBELL");
        // A null or empty device list queues nothing.
        if (catDoorBellList != null && catDoorBellList.size() > 0) {
            for (Device device : catDoorBellList) {
                unSubscribe(sharedPreferences, device.getAddr());
            }
        }
    }

    public int unSubscribe(SharedPreferences sp, String devMac) {
        // Returns 0 as soon as the task is queued, before the SDK call has run; the outcome shows
        // only in the preference flag.
        final int bRet = 0;
        String Token = sp.getString("CAT_DPS_TOKEN", "");
        // With no stored token (the default is empty) or no device address, nothing is queued and
        // -1 is returned.
        if (Token.equals("")) {
            return -1;
        }

        if (devMac == null || devMac.length() == 0) {
            return -1;
        }

        UnSubscribeThread mThread = new UnSubscribeThread(sp, Token, devMac);

        mSendCmdService.execute(mThread);
        return bRet;
    }

    public class UnSubscribeThread extends BaseRunnable {
        private SharedPreferences mSharedPreferences;
        private String Token;
        private String devMac;

        public UnSubscribeThread(SharedPreferences sharedPreferences, String Token, String devMac) {
            this.mSharedPreferences = sharedPreferences;
            this.Token = Token;
            this.devMac = devMac;
        }

        @Override
        public void run() {
            // The channel is read when the task runs, not when it was queued.
            if (EasyCamApi.getInstance().unSubscribe(devMac, "WeHome", "DPS", Token, DoorBellCatManager.getInstance().getmNotificationEventChannel()) == 0) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Only an SDK result of 0 sets the "Check" flag for this address to false; any
                // other result leaves it unchanged.
                editor.putBoolean("Check" + devMac, false);
                editor.apply();
            }
        }
    }

    /**
     * Called from inside EasyCamApi's login result callback; the activities here switch to the UI
     * thread with runOnUiThread before touching views.
     */
    public interface LoginListener {
        void loginSuccess();
        void loginFail(int errorCode);
    }

    /**
     * json is the whole parsed reply, cmdId included; every registered listener receives every
     * reply.
     */
    public interface EasyCmdListener {
        void cmdSuccess(int cmdId, int resultCode, JSONObject json);
        void cmdFail(int cmdId, int resultCode, JSONObject json);
    }
}
