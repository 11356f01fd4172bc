package com.ixdelor.sdk.scene;

/**
 * Told by SceneRunner as each action of a scene is sent or completes.
 */
public interface ActionListener {
    /**
     * Called twice per action: once when it is sent, once when it completes.
     */
    void onActionStateChange(ActionData data);
}
