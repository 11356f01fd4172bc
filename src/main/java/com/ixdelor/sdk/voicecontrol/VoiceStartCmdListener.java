/*
 * Callback VoiceControl calls on an action's pre-execution event, passing device address, road and
 * command.
 */
package com.ixdelor.sdk.voicecontrol;

public interface VoiceStartCmdListener {
    void onStartCommand(String devMac, int road, int cmd);
}
