package com.ixdelor.sdk.voicecontrol;

/**
 * Told the result of a voice command.
 */
public interface VoiceControlListener {
    void onCommandFinish(VoiceControlResult result);
}
