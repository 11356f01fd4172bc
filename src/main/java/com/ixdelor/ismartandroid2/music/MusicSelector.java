/*
 * Lazily created singleton that cleans recognised speech and classifies it with
 * MusicFilterSetting.filterKeyword. On a usable match it forwards the cleaned text and the stored
 * user name to RemoteDeviceControlService, sending front-desk requests as hotel messages and
 * everything else as music text control. The user name is read on every send, so setUserName
 * belongs before matching.
 */
package com.ixdelor.ismartandroid2.music;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;

public class MusicSelector {

    private static final String TAG = "MusicSelector";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static MusicSelector instance = null;

    private String userName;

    private MusicSelector() {

    }

    public static MusicSelector getInstance() {
        if (instance == null) {
            synchronized (MusicSelector.class) {
                if (instance == null) {
                    instance = new MusicSelector();
                }
            }
        }
        return instance;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Writes the static MusicFilterSetting.LAN, which is shared by every user of that class.
     */
    public void setLan(int lan) {
        MusicFilterSetting.LAN = lan;
    }

    /**
     * 匹配音乐内容，匹配成功则发送控制命令
     */
    public boolean mactchMusic(String voice) {
        // Strips everything except ASCII letters, digits, underscore, spaces and the basic CJK
        // range, so punctuation from speech recognition does not break the anchored patterns; the
        // spaces stay for the English patterns. For example "下一首。" becomes "下一首" and
        // "Next song." becomes "Next song".
        String temp = voice.replaceAll("[^a-zA-Z0-9_ \u4E00-\u9FA5]", "");
        GLog.i(TAG, " --temp:" + temp);
        MusicFilterSetting.ControlKeyword keyword = MusicFilterSetting.filterKeyword(temp);
        // A match whose action is empty, such as a bare "播放", counts as no match, so nothing is
        // sent.
        if (keyword != null && keyword.action != null && !keyword.action.isEmpty()) {
            GLog.i(TAG, " --keyword:" + temp);
            // The remote service receives the cleaned text, not the extracted action.
            if (keyword.type == MusicFilterSetting.ACTION_TYPE_CONTROL_HOTEL_MESSAGE) {
                RemoteDeviceControlService.getinstance().sendHotelMessage(userName, temp, null);
            } else {
                RemoteDeviceControlService.getinstance().musicTextControl1(userName, temp, null);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 匹配音乐内容，匹配成功则发送控制命令
     */
    public MusicFilterSetting.ControlKeyword mactchMusic(String voice, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Uses the same cleaning and dispatch as the boolean overload. The caller's handler is
        // passed to the service call, and the matched entry is returned in place of true, or null
        // in place of false.
        String temp = voice.replaceAll("[^a-zA-Z0-9_ \u4E00-\u9FA5]", "");
        GLog.i(TAG, " --temp:" + temp);
        MusicFilterSetting.ControlKeyword keyword = MusicFilterSetting.filterKeyword(temp);
        if (keyword != null && keyword.action != null && !keyword.action.isEmpty()) {
            GLog.i(TAG, " --keyword:" + temp);
            if (keyword.type == MusicFilterSetting.ACTION_TYPE_CONTROL_HOTEL_MESSAGE) {
                RemoteDeviceControlService.getinstance().sendHotelMessage(userName, temp, asyncHttpResponseHandler);
            } else {
                RemoteDeviceControlService.getinstance().musicTextControl1(userName, temp, asyncHttpResponseHandler);
            }
            return keyword;
        } else {
            return null;
        }
    }
}
