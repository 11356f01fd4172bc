/*
 * Supplies per-language alias lists for scene names; VoiceControl.matchScene looks up a scene's
 * lowercased name here and, when the result is null or empty, matches the scene by its own name.
 * Both tables are empty, and any language other than LAN_CN reads the English one.
 */
package com.ixdelor.sdk.voicecontrol;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SceneSetting {
    private static final Map<String, List<String>> SCENE_CN = new LinkedHashMap<String, List<String>>() {
    };

    private static final Map<String, List<String>> SCENE_EN = new LinkedHashMap<String, List<String>>() {
    };

    public static Map<String, List<String>> getScenes(int lan) {
        Map<String, List<String>> scenes = null;
        switch (lan) {
            case VoiceControl.LAN_CN:
                scenes = SCENE_CN;
                break;
            case VoiceControl.LAN_EN:
                scenes = SCENE_EN;
                break;
            default:
                scenes = SCENE_EN;
                break;
        }
        return scenes;
    }
}
