/*
 * Shows in a wheel picker the scenes that SceneManager returns when the adapter is constructed,
 * replacing names that begin with the resource prefix by their localized string. The list is
 * fetched only once, so a new adapter is needed to show later changes. The other methods convert
 * between wheel index, raw scene name and scene id.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.List;

public class SceneWheelAdapter extends AbstractWheelTextAdapter {
    private Context context;
    private List<Scene> mSceneList;

    public SceneWheelAdapter(Context context) {
        super(context, R.layout.item_wheel);
        this.context = context;
        mSceneList = SceneManager.getInstance(context).getScenes();
        setItemTextResource(R.id.tempValue);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return mSceneList.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        String name = mSceneList.get(index).getName();
        // Only a name that starts with the prefix is treated as a string resource name.
        if (name.startsWith("ixdelor_")) {
            name = SystemUtil.getStringByName(context,name);
        }
        return name;
    }


    /**
     * Returns the list index, not the scene id, of the scene whose raw, unlocalized name equals
     * sceneName. Null entries are skipped, the last match wins, and -1 means none.
     */
    public int getSceneId(String sceneName) {
        int id = -1;
        for (int i = 0; i < mSceneList.size(); i++) {
            Scene scene = mSceneList.get(i);
            if (scene == null) continue;
            String name = scene.getName();
            if (name.equals(sceneName)) {
                id = i;
            }
        }
        return id;
    }

    /**
     * Converts a wheel index to the scene's id, giving -1 for an index outside the list.
     */
    public int getSceneId(int index) {
        return index >= 0 && index < mSceneList.size() ? mSceneList.get(index).getId() : -1;
    }


    /**
     * Returns the raw name; a negative index gives null.
     */
    public String getSceneName(int index) {
        return index >= 0 ? mSceneList.get(index).getName() : null;
    }

}
