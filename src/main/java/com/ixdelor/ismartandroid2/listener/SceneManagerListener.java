/*
 * Callbacks for changes to scenes and to the actions inside a scene; each passes the scene and,
 * for actions, the action too.
 */
package com.ixdelor.ismartandroid2.listener;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;

/**
 * Told by SceneManagerImp when scenes or their actions change.
 */
public interface SceneManagerListener {
    void didAddScene(Scene scene);

    void didUpdateScene(Scene scene);

    void didRemoveScene(Scene scene);

    void didAddSceneAction(Scene scene, SceneAction action);

    void didRemoveSceneAction(Scene scene, SceneAction action);
}
