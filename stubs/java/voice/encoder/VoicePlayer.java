// Stand-in for the voice.encoder sound-wave player (libvoiceRecog, sends Wi-Fi credentials as audio
// tones): it plays nothing and so reports no playback events.
package voice.encoder;

public class VoicePlayer {
    public VoicePlayer(int sampleRate) {
    }

    public void setFreqs(int[] freqs) {
    }

    public void setListener(VoicePlayerListener listener) {
    }

    public void play(int[] tokens, int playCount, int muteInterval) {
    }

    public void stop() {
    }
}
