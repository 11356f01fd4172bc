/*
 * Keeps the app's single push client. It acts as the TCP layer's packet handler, registers the
 * device's client id with the server, and relays server pushes to this app's own package as
 * broadcasts. A repeating alarm wakes GPushReceiver, which calls heartbeat. heartbeat either sends
 * a heartbeat packet or asks the TCP layer to reconnect, and each connect calls back onConnected,
 * which registers again. close tears down the connection, the singleton and the alarm together.
 */
package com.ixdelor.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.pushclient.network.NetworkDataHandler;
import com.ixdelor.pushclient.network.Package;
import com.ixdelor.pushclient.network.TCPManager;

import java.util.Calendar;

public class GPushManager implements NetworkDataHandler {

    private static final String TAG = "TCPManager";
    /**
     * Shared singleton; close resets it to null so the next init builds a fresh manager.
     */
    private static GPushManager mInstance = null;
    private Context mContext;
    public static final String ACTION_IXDELOR_PUSH = "com.ixdelor.ACTION_IXDELOR_PUSH";
    public static final String BROADCAST_PLAYLOAD = "payload";
    public static final String BROADCAST_CMD = "cmd";
    public static final String BROADCAST_CLIENT_ID = "cid";
    public static final int CMD_REGISTER = 0x00;
    public static final int CMD_PUSH_REQUEST = 0x01;
    public static final int CMD_PUSH_TO_CLIENT = 0x02;
    public static final int CMD_RESPONSE_CLIENT = 0x03;
    public static final int CMD_RESPONSE_SERVER = 0x04;
    public static final int CMD_HEARTBEAT = 0x06;
    public static final int PROTOCOL_VERSION = 0x01;
    private TCPManager mTcpManager;

    /**
     * Fetches the TCP singleton, whose first creation queues a connect, installs this object as
     * its handler and starts the heartbeat alarm.
     */
    private GPushManager(Context ctx) {
        this.mContext = ctx;
        mTcpManager = TCPManager.getInstance();
        mTcpManager.setDataHandler(this);
        initHeartAlarm();
    }

    /**
     * Lazy creation: the context from the first call is kept for the life of the instance, and
     * contexts passed later are ignored.
     */
    public static GPushManager init(Context ctx) {
        if (mInstance == null) {
            synchronized (GPushManager.class) {
                if (mInstance == null) {
                    mInstance = new GPushManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public static GPushManager getInstance(Context ctx) {
        return init(ctx);
    }

    public void setDebug(boolean isDebug){
        Log.setDebug(isDebug);
    }

    /**
     * Sends a register packet whose body is JSON holding the client id under the key cid, then
     * broadcasts the same id locally. The send is only queued, so the broadcast goes out without
     * waiting for the packet.
     */
    public void register() {
        Package pkt = new Package();
        pkt.setCmd(CMD_REGISTER);
        pkt.setVer(PROTOCOL_VERSION);
        JSONObject content = new JSONObject();
        String cid = SDKUtils.getCID(mContext);
        try {
            content.put(BROADCAST_CLIENT_ID, cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pkt.setData(content.toString());
        mTcpManager.sendPackage(pkt);

        Intent intent = new Intent();
        intent.putExtra(BROADCAST_CMD, CMD_REGISTER);
        intent.putExtra(BROADCAST_CLIENT_ID, cid);
        intent.setAction(ACTION_IXDELOR_PUSH);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
        GLog.i(TAG, "register   注册推送");
    }

    /**
     * With a live or pending channel, sends a heartbeat with the same cid body as register.
     * Otherwise it only starts a reconnect; the register that follows comes from onConnected.
     */
    public void heartbeat() {
        GLog.i(TAG, "--heartbeat--isConnected()=" + mTcpManager.isConnected());
        if(mTcpManager.isConnected()){
            Package pkt = new Package();
            pkt.setCmd(CMD_HEARTBEAT);
            pkt.setVer(PROTOCOL_VERSION);
            JSONObject content = new JSONObject();
            String cid = SDKUtils.getCID(mContext);
            try {
                content.put(BROADCAST_CLIENT_ID, cid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pkt.setData(content.toString());
            mTcpManager.sendPackage(pkt);
        }else{
            mTcpManager.connect();
        }
    }

    /**
     * After this the old object must not be used, because its TCP reference is null; the TCP
     * singleton itself stays, so a later init gets the same TCPManager back.
     */
    public void close() {
        mTcpManager.close();
        mTcpManager = null;
        mInstance = null;
        // Matches the alarm from initHeartAlarm because it rebuilds the same receiver intent with
        // request code 777.
        cancleHeartAlarm();
    }

    @Override
    public void handleData(Package pkt) {
        // Only push-to-client packets are acted on; every other command is dropped here.
        switch (pkt.getCmd()) {
            case CMD_PUSH_TO_CLIENT:
                handlePushData(pkt);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the TCP receive thread; the payload string is passed on unparsed.
     */
    private void handlePushData(Package pkt) {
        String data = pkt.getData();
        Intent intent = new Intent();
        intent.putExtra(BROADCAST_CMD, CMD_PUSH_TO_CLIENT);
        intent.putExtra(BROADCAST_PLAYLOAD, data);
        intent.setAction(ACTION_IXDELOR_PUSH);
        intent.setPackage(mContext.getPackageName());
        GLog.i(TAG, "收到推送");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onSendFail(Package mPkt) {}

    @Override
    public void onConnectionClose(String msg) {}

    /**
     * Called after every successful connect, so each reconnect registers again; the register send
     * queues behind the running connect task on the single send thread.
     */
    @Override
    public void onConnected() {
        GLog.i(TAG,"onConnected="+mTcpManager.isConnected());
        register();
    }


    /**
     * Wall-clock repeating alarm to GPushReceiver: first five minutes from now, then every five
     * minutes, under request code 7777.
     */
    private void initAlarm(){
        Intent intent = new Intent(mContext, GPushReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 7777, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 5);
        AlarmManager am;
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5 * 60 * 1000, sender);
    }

    /**
     * Elapsed-time wakeup alarm: first 5 s after setup, then every 2 minutes, under request code
     * 777. FLAG_UPDATE_CURRENT reuses a matching pending intent, so setting it up again replaces
     * the alarm rather than adding a second one.
     */
    private void initHeartAlarm(){
        // 获取AlarmManager对象
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, GPushReceiver.class);
        // PendingIntent这个类用于处理一些即将发生的事情，假设intent不变.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 777, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (int) (float) (SystemClock.elapsedRealtime() + 5 * 1000), 2 * 60 * 1000, sender);
    }

    private void cancleHeartAlarm(){
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, GPushReceiver.class);
        // PendingIntent这个类用于处理一些即将发生的事情，假设intent不变.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 777, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }

}
