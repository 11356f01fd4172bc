/*
 * Sends Wi-Fi credentials (SSID, Wi-Fi password, device password) to a device over three channels:
 * HiSi multicast, audio tones and UDP broadcast. One shared instance holds the worker threads,
 * their run flags and the list of message parts. startSmartConfig starts the multicast thread,
 * unless a delayed start is asked for, and an audio thread that plays one part at a time. The
 * player's end callback moves the shared step index on, and the audio thread polls that index. The
 * stop methods join these threads under one lock, while startAPConfig and stopAPConfig own a
 * separate broadcast thread.
 */
package com.rallaria.wificonfig;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.hisilicon.hisilinkapi.HisiLibApi;
import com.libra.sinvoice.SinVoicePlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public final class LinkWiFiConfigApi {

    private static final String TAG = "EC_SDK";
    
    // Thread to send sound wave
    private Thread mSinvoiceSendThread;
    
    // Thread to play multi cast
    private Thread mSmartConfigThread;

    // Thread to send UDP packet to AP
    private Thread mAPConfigThread;

    // Whether mAPConfigThread should continue running
    private boolean mAPConfigThreadRun;

    // The sound wave player
    private SinVoicePlayer mSinVoicePlayer;
    
    /**
     * Created only in the YANTECH-style branch of startSmartConfig and null before that, so
     * stopSmartConfig checks it before stopping it.
     */
    private VoicePlayer mVoicePlayer;

    // Constant value for start and token of sound wave
    private final int SINVOICE_MAX_TOKEN_COUNT = 36;

    // Indicate sound wave mSinvoiceSendThread thread should continue run
    private boolean mSinVoiceSendThreadRun;

    // Current play sound wave step
    private int mSinVoiceStep = 0;

    // This point to previous play sound wave step
    private int mLastSinVoiceStep = 0;

    // Store each part message of SSID, PWD
    private ArrayList<StringBuilder> wifiSyncMsgList;

    // Lock guarding the stop of the Hisi multi cast and sound wave threads
    private final Object mHisiMulticastSyncObj;

    // Singleton mInstance
    private static LinkWiFiConfigApi mInstance;

    /**
     * Private, so the only instance comes from getInstance; the message list and the stop lock
     * live as long as that instance.
     */
    private LinkWiFiConfigApi()
    {
        wifiSyncMsgList = new ArrayList<StringBuilder>();
        mHisiMulticastSyncObj = new Object();
        mSinVoicePlayer = new SinVoicePlayer(32000, 3);
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LinkWiFiConfigApi getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new LinkWiFiConfigApi();
        }
        return mInstance;
    }
    
    // Smart configuration
    public int startSmartConfig(Context context, String UID, String SSID,
            String wifiPwd, String devPwd, boolean isDelayStart) {
        // A non-null multicast thread means an earlier start has not been stopped, so this call
        // returns -1. Only stopHisiMulticast or stopSmartConfig clear the field, and only when
        // their join succeeds.
        if (mSmartConfigThread != null) {
            return -1;
        }

        // Get local system IP address
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Stays 0 when no WifiManager is available; otherwise it is the packed int address that
        // WifiInfo returns.
        int localIp = 0;
        if (wifiManager != null) {
            localIp = wifiManager.getConnectionInfo().getIpAddress();
            Log.d("LinkBell", "Start smart config, localIP:" + localIp);
        }

        // Only the two passwords go into this JSON; the SSID is passed separately. A JSONException
        // is just logged, and whatever was put so far is still sent.
        JSONObject jPwdObj = new JSONObject();
        try {
            jPwdObj.put("wifi_pwd", wifiPwd);
            jPwdObj.put("dev_pwd", devPwd);
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }

        Log.d("LinkBell", "Smart config, ssid:" + SSID);

        // Set HiSi multi cast parameter
        int userInfo = 1131;
        // Must run before the multicast thread starts; the JSON text is passed in the argument
        // after the SSID.
        HisiLibApi.setNetworkInfo(-1, userInfo, 0, localIp, SSID, jPwdObj.toString(), "");

        // Create HiSi multi cast thread
        mSmartConfigThread = new Thread() {
            @Override
            public void run() {
                try {
                    Log.d("LinkBell", "Start multi cast");
                    HisiLibApi.startMulticast();
                } catch (Exception e) {
                    Log.e("LinkBell", "startMulticast exception:" + e.getMessage());
                }
            }
        };

        // Start thread to play HiSi multi cast
        if (!isDelayStart) {
            // With isDelayStart the thread is kept unstarted, but the field is still set, so a new
            // start is refused until a stop clears it.
            mSmartConfigThread.start();
        }

        // Check if the UDID is yantech
        boolean isYanTechStyleUDID = UID.length() == 19 || UID.contains("YANTECH");

        // UIDs of length 19 or containing "YANTECH" take the VoicePlayer branch, which sends the
        // raw SSID in 49-character parts. Every other UID uses SinVoice, with a Base64 SSID and
        // 35-character parts.
        if (!isYanTechStyleUDID) {
            mSinVoicePlayer.init(context);
            mSinVoicePlayer.setListener(new SinVoicePlayer.Listener() {
                @Override
                public void onSinVoicePlayStart() {
                }

                @Override
                public void onSinVoicePlayEnd() {
                    // Auto play next step
                    mLastSinVoiceStep++;
                    // Steps wrap around, so with 3 parts the order is 0, 1, 2, 0, … until stopped.
                    // Copying the index into mSinVoiceStep, which is no longer -1, is what wakes
                    // the send thread.
                    if (mLastSinVoiceStep >= wifiSyncMsgList.size()) {
                        mLastSinVoiceStep = 0;
                    }
                    mSinVoiceStep = mLastSinVoiceStep;
                }

                @Override
                public void onSinToken(int[] tokens) {
                }
            });
            // Works as a number-to-character table: value n is sent as tokens[n]. The table has 94
            // entries, so a length or part count of 94 or more indexes past it and throws.
            char[] tokens = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\"()?'"
                    .toCharArray();
            // NO_WRAP keeps line breaks out of the payload. For example, the 4-byte SSID "home"
            // becomes "aG9tZQ==", so its length field is tokens[8], which is '8'.
            String b64SSID = Base64.encodeToString(SSID.getBytes(), Base64.NO_WRAP);

            StringBuilder syncMsgBuilder = new StringBuilder();
            // This leading tokens[0] is a placeholder: after splitting it lands at index 1 of part
            // 0 and is overwritten with the part count.
            syncMsgBuilder.append(tokens[0]);
            syncMsgBuilder.append(tokens[b64SSID.length()]);
            syncMsgBuilder.append(tokens[wifiPwd.length()]);
            syncMsgBuilder.append(tokens[devPwd.length()]);
            // Format: start, ssidLen, wifiPwdLen, devPwdLen, SSID(Base64), wifiPwd, devPwd
            syncMsgBuilder.append(b64SSID);
            syncMsgBuilder.append(wifiPwd);
            syncMsgBuilder.append(devPwd);

            wifiSyncMsgList.clear();
            // Example: a 50-character message gives part 0 as '0' plus characters 0–34, then part
            // 1 as '1' plus the last 15. The do-while always makes at least one part. A message of
            // exactly 35 characters goes through the else branch as a single part.
            int wifiMsgSurplusSize = syncMsgBuilder.length();
            int subIdx = 0;
            int mWifiMsgListCount = 0;
            // Break syncWifiMsg into sub parts, every part max length is 35, also add
            // part number in each part
            do {
                int subLen = 0;
                if (wifiMsgSurplusSize > SINVOICE_MAX_TOKEN_COUNT - 1) {
                    subLen = SINVOICE_MAX_TOKEN_COUNT - 1;
                    wifiSyncMsgList.add(new StringBuilder(tokens[mWifiMsgListCount]
                            + syncMsgBuilder.substring(subIdx, subIdx += subLen)));
                    wifiMsgSurplusSize -= subLen;
                } else {
                    wifiSyncMsgList.add(new StringBuilder(tokens[mWifiMsgListCount]
                            + syncMsgBuilder.substring(subIdx)));
                    subLen = syncMsgBuilder.length() - subIdx;
                    wifiMsgSurplusSize -= subLen;
                }
                mWifiMsgListCount++;
            } while (wifiMsgSurplusSize > 0);
            // Update part count
            wifiSyncMsgList.get(0).setCharAt(1, tokens[mWifiMsgListCount]);

            // By now the placeholder in part 0 holds the part count, for example '2'. Resetting
            // both steps to 0 makes the thread play part 0 first, since any value other than -1
            // starts a play.
            mSinVoiceStep = 0;
            mLastSinVoiceStep = 0;
            mSinVoiceSendThreadRun = true;
            // Create sound wave send thread
            mSinvoiceSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mSinVoiceSendThreadRun) {
                        // -1 means the current part has been handed to the player and the thread
                        // is waiting for the end callback; meanwhile it polls every 10 ms. The
                        // flag is checked once per loop, so a stop takes effect after the current
                        // iteration.
                        if (mSinVoiceStep != -1) {
                            mSinVoicePlayer.stop();
                            // Stopping first stops any sound still playing before the next part
                            // starts. mLastSinVoiceStep is played because the callback keeps the
                            // two step fields equal.
                            mSinVoicePlayer.play(wifiSyncMsgList.get(mLastSinVoiceStep).toString(),
                                    false,
                                    1000);
                            mSinVoiceStep = -1;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            mSinvoiceSendThread.start();
        } else {
            // Same part loop as the SinVoice branch, but with this player, its own end callback
            // and DataEncoder.
            mVoicePlayer = new VoicePlayer(44100);
            // Sets 19 frequencies from 4500 up to 9900 in steps of 300.
            int[] freqs = new int[19];
            for (int i = 0; i < freqs.length; i++) {
                freqs[i] = 300 * i + 4500;
            }
            mVoicePlayer.setFreqs(freqs);
            mVoicePlayer.setListener(new VoicePlayerListener() {
                @Override
                public void onPlayStart(VoicePlayer player) {

                }

                @Override
                public void onPlayEnd(VoicePlayer player) {
                    // Auto play next step
                    mLastSinVoiceStep++;
                    if (mLastSinVoiceStep >= wifiSyncMsgList.size()) {
                        mLastSinVoiceStep = 0;
                    }
                    mSinVoiceStep = mLastSinVoiceStep;
                }
            });
            char[] tokens = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\"()?'"
                    .toCharArray();

            StringBuilder syncMsgBuilder = new StringBuilder();
            syncMsgBuilder.append(tokens[0]);
            // The SSID goes in as it is, with no Base64, so its length field counts characters
            // rather than bytes.
            syncMsgBuilder.append(tokens[SSID.length()]);
            syncMsgBuilder.append(tokens[wifiPwd.length()]);
            syncMsgBuilder.append(tokens[devPwd.length()]);
            // Format: start, ssidLen, wifiPwdLen, devPwdLen, SSID, wifiPwd, devPwd
            syncMsgBuilder.append(SSID);
            syncMsgBuilder.append(wifiPwd);
            syncMsgBuilder.append(devPwd);

            wifiSyncMsgList.clear();
            int wifiMsgSurplusSize = syncMsgBuilder.length();
            int subIdx = 0;
            int mWifiMsgListCount = 0;
            // Break syncWifiMsg into sub parts, every part max length is 49, also add
            // part number in each part
            int encodeLen = 49;
            // Example: a 60-character message becomes part 0 with '0' plus 49 characters, then
            // part 1 with '1' plus 11. A part never holds more than 50 characters.
            do {
                int subLen = 0;
                if (wifiMsgSurplusSize > encodeLen) {
                    subLen = encodeLen;
                    wifiSyncMsgList.add(new StringBuilder(tokens[mWifiMsgListCount]
                            + syncMsgBuilder.substring(subIdx, subIdx += subLen)));
                    wifiMsgSurplusSize -= subLen;
                } else {
                    wifiSyncMsgList.add(new StringBuilder(tokens[mWifiMsgListCount]
                            + syncMsgBuilder.substring(subIdx)));
                    subLen = syncMsgBuilder.length() - subIdx;
                    wifiMsgSurplusSize -= subLen;
                }
                mWifiMsgListCount++;
            } while (wifiMsgSurplusSize > 0);
            // Update part count
            wifiSyncMsgList.get(0).setCharAt(1, tokens[mWifiMsgListCount]);

            mSinVoiceStep = 0;
            mLastSinVoiceStep = 0;
            mSinVoiceSendThreadRun = true;
            // Create sound wave send thread
            mSinvoiceSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mSinVoiceSendThreadRun) {
                        if (mSinVoiceStep != -1) {
                            mVoicePlayer.stop();
                            // Each part's text is turned into an int array for the player;
                            // encoding happens on every play, including repeats.
                            int[] contents = DataEncoder.encodeString(wifiSyncMsgList
                                    .get(mLastSinVoiceStep).toString());
                            mVoicePlayer.play(contents, 1, 1000);
                            mSinVoiceStep = -1;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            mSinvoiceSendThread.start();

        }
        // Returns at once; the audio thread keeps cycling through the parts until stopSmartConfig
        // clears its flag.
        return 0;
    }
    
    // Stop HiSi multi cast sync
    public void stopHisiMulticast() {
        // Shares a lock with stopSmartConfig so the two cannot both join and clear the multicast
        // thread at once. stopMulticast comes before join because the thread ends only when
        // startMulticast returns. The audio thread keeps running.
        synchronized (mHisiMulticastSyncObj) {
            if (mSmartConfigThread != null) {
                HisiLibApi.stopMulticast();
                try {
                    mSmartConfigThread.join();
                    mSmartConfigThread = null;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Join smart config thread fail");
                    e.printStackTrace();
                }
            }
        }
    }
    
    // Stop all smart configuration
    public void stopSmartConfig() {
        // Stops audio first, then multicast. If a join is interrupted, its field stays set, and
        // later starts keep failing until another stop succeeds.
        synchronized (mHisiMulticastSyncObj) {
            // Stop sound wave thread
            if (mSinvoiceSendThread != null) {
                try {
                    // Clearing the flag before join lets the loop exit. The SinVoice player is
                    // stopped even when the VoicePlayer branch is active.
                    mSinVoiceSendThreadRun = false;
                    mSinVoicePlayer.stop();
                    mSinvoiceSendThread.join();
                    mSinvoiceSendThread = null;
                    Log.d("LinkBell", "Sound wave joined");
                } catch (InterruptedException e) {
                    Log.e(TAG, "Join sinvoice send thread fail");
                    e.printStackTrace();
                }
            }
            
            // Stopped after the join, so the send thread can no longer start another part once
            // this runs.
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }

            // Stop HiSi multi cast
            if (mSmartConfigThread != null) {
                HisiLibApi.stopMulticast();
                try {
                    mSmartConfigThread.join();
                    mSmartConfigThread = null;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Join smart config thread fail");
                    e.printStackTrace();
                }
            }
        }
    }

    // AP configuration
    public void startAPConfig(final Context context,
                              final String ssid,
                              final String password,
                              final String devPassword,
                              final String bCastAddr) {
        // A repeated start is ignored until stopAPConfig has joined the running thread and cleared
        // the field.
        if (mAPConfigThread != null) {
            return;
        }

        // Set before start so the loop runs on its first check.
        mAPConfigThreadRun = true;
        mAPConfigThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Create udp socket and set it to send bcast
                DatagramSocket s;
                try {
                    s = new DatagramSocket();
                    s.setSoTimeout(3000);
                    s.setBroadcast(true);
                } catch (SocketException e) {
                    Log.e(TAG, "create udp socket fail");
                    e.printStackTrace();
                    return;
                }

                // Unlike the multicast payload, this JSON also carries the SSID, under
                // "wlan_ssid".
                JSONObject sendJObj = new JSONObject();
                try {
                    sendJObj.put("wlan_ssid", ssid);
                    sendJObj.put("wifi_pwd", password);
                    sendJObj.put("dev_pwd", devPassword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                byte[] dataContent = sendJObj.toString().getBytes();
                Inet4Address mBroadCastAddress;
                try {
                    // If the address cannot be resolved, the socket is closed and the thread ends.
                    // The field stays non-null, so stopAPConfig is still needed before a restart.
                    mBroadCastAddress = (Inet4Address)Inet4Address.getByName(bCastAddr);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    s.close();
                    return;
                }
                // The same packet, sent to port 20000 of the given address, is reused on every
                // send.
                DatagramPacket p = new DatagramPacket(dataContent, dataContent.length, mBroadCastAddress, 20000);
                int counter = 0;
                while (mAPConfigThreadRun) {
                    // Iterations 1 to 99 each send one packet, about 9.9 seconds at 100 ms apart.
                    // Iteration 100 disconnects the phone's Wi-Fi once. Later iterations only
                    // sleep until the flag is cleared.
                    if (++counter < 100) {
                        try {
                            s.send(p);
                            Log.d("LinkBell", "Send bcast packet");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (counter == 100){
                        WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                                .getSystemService(
                                        Context.WIFI_SERVICE);
                        wifiManager.disconnect();
                    }

                    // Send a packet every 100 ms
                    try {
                        // The flag is checked once per 100 ms iteration, so the join in
                        // stopAPConfig may wait about that long.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached only on a normal stop through the flag.
                s.close();
            }

        });
        mAPConfigThread.start();
    }

    public void stopAPConfig() {
        // Clears the flag and then joins, so the socket is closed before the field is cleared and
        // a new start can run.
        if (mAPConfigThread != null) {
            try {
                mAPConfigThreadRun = false;
                mAPConfigThread.join();
                mAPConfigThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        try {
            // Runs when the class is first initialized; a load failure is only logged, and class
            // setup continues.
            System.loadLibrary("sinvoice");
            System.loadLibrary("voiceRecog");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("EC_SDK", "Load libsinvoice.so/libvoiceReco.so fail:" + ule.getMessage());
        }
    }
}
