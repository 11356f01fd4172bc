/*
 * Provides a thin facade over SceneManagerImp: apart from construction, every method forwards
 * unchanged to the implementation fetched once in the constructor. Add, update and delete results
 * arrive through DataModifyHandler callbacks, and change events go to registered
 * SceneManagerListener objects. One shared instance is built lazily and keeps the context of the
 * first getInstance call.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;

import java.util.List;

public class SceneManager {

    private SceneManagerImp managerImp;

    private SceneManager(Context ctx) {
        managerImp = SceneManagerImp.getInstance(ctx);
    }

    private volatile static SceneManager mInstance;

    /**
     * The second null check inside the lock stops two racing first callers from each creating an
     * instance.
     */
    public static SceneManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (SceneManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneManager(ctx);
                }
            }
        }
        return mInstance;
    }

    public void addSceneManagerListener(SceneManagerListener listener) {
        managerImp.addSceneManagerListener(listener);
    }

    public void removeSceneManagerListener(SceneManagerListener listener) {
        managerImp.removeSceneManagerListener(listener);
    }

    public List<Action> getActionByDeviceType(int type) {
        return managerImp.getActionByDeviceType(type);
    }

    public void addScene(Scene scene, DataModifyHandler<List<Scene>> handler) {
        managerImp.addScene(scene, handler);
    }

    /**
     * The batch overload uses the same list-typed handler as the single-scene add.
     */
    public void addScene(List<Scene> scene, DataModifyHandler<List<Scene>> handler) {
        managerImp.addScene(scene, handler);
    }

    public void updateScene(Scene scene, DataModifyHandler<Scene> handler) {
        managerImp.updateScene(scene, handler);
    }

    public List<Scene> getScenes() {
        return managerImp.getAllSceneSortByOrder();
    }

    public Scene getSceneByName(String sceneName) {
        return managerImp.getSceneByName(sceneName);
    }

    public Scene getSceneById(int id) {
        return managerImp.getSceneById(id);
    }

    public void deleteScene(Scene scene, DataModifyHandler<Scene> handler) {
        managerImp.deleteSceneById(scene, handler);
    }

    /**
     * Unlike the handler-based methods, these bulk operations report failures to the caller as
     * checked exceptions.
     */
    public void deleteAllScene() throws Exception {
        managerImp.deleteAllScene();
    }

    public void reInitData() throws Exception {
        managerImp.reInitData();
    }
}
