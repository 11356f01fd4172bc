// Stand-in for the voice.encoder sound-wave library (libvoiceRecog): the player's listener.
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
