/*
 * Holds one Voice built from the application context and forwards text, vocabulary uploads and
 * running checks to it. The listener is kept here too, so a Voice rebuilt by initVoice gets it
 * again.
 */
package com.evsabex.ismartandroid2.voice;

import android.content.Context;

public class VoiceManager {

    private Voice voiceControl;
    private static volatile VoiceManager mInstance;
    private Context context;
    private VoiceResultListener listener;
    public VoiceManager(Context context) {
        this.context = context.getApplicationContext();
        // Builds the Voice right away, so rooms, scenes and vocabulary are read at construction.
        initVoice();
    }

    public void initVoice() {
        // Builds a new Voice, which reloads rooms, scenes and devices, and reattaches the stored
        // listener.
        voiceControl = new Voice(context);
        voiceControl.setListener(listener);
    }
    public void voiceMsg(String text){
        if(voiceControl != null){
            voiceControl.voiceMsg(text);
        }
    }

    public void getDataAndUploadWords(){
        voiceControl.getDataAndUploadWords();
    }

    public boolean isRunning(){
        return voiceControl.isRunning();
    }

    public void setVoiceResultListener(VoiceResultListener listener){
        this.listener = listener;
        if(voiceControl != null){
            voiceControl.setListener(listener);
        }
    }


}
