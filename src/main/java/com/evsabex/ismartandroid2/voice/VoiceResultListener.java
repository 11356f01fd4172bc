/*
 * Callbacks through which Voice reports raw text, command starts, scene-save prompts, toasts,
 * device result text, task outcomes and vocabulary JSON for upload.
 */
package com.evsabex.ismartandroid2.voice;

import com.ixdelor.ismartandroid2.model.Room;

import java.util.List;

public interface VoiceResultListener {
    public void startCommand(final String cmd, final int type, final int deviceType);

    public void showTipDialog(String roomName, String senceName,List<Room> mList,boolean isLegalScene);

    public void postExcuteResult(String[] params);

    public void excuteDeviceResult(String result);

    public void matchResult(String world);

    public void uploadWord(String world);

    public void showToast(int res);



}
