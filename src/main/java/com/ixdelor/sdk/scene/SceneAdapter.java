package com.ixdelor.sdk.scene;

/**
 * The actions SceneRunner runs, by index.
 */
public interface SceneAdapter {
    int getActionCount();

    /**
     * index runs from 0 to getActionCount() minus one.
     */
    ActionData getActionData(int index);
}
