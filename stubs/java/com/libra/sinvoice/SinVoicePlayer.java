// Stand-in for the SinVoice sound-wave player (libsinvoice, sends Wi-Fi credentials as audio
// tones): it plays nothing and so reports no playback events.
package com.libra.sinvoice;

import android.content.Context;

public class SinVoicePlayer {
    public interface Listener {
        void onSinVoicePlayStart();

        void onSinVoicePlayEnd();

        void onSinToken(int[] tokens);
    }

    public SinVoicePlayer(int sampleRate, int bufferCount) {
    }

    public void init(Context context) {
    }

    public void setListener(Listener listener) {
    }

    public void play(String text, boolean repeat, int muteInterval) {
    }

    public void stop() {
    }
}
