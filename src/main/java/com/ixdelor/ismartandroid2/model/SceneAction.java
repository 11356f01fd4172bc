/*
 * Adds to SceneActionInfo an update that saves this action through
 * SceneManagerImp.updateSceneAction, the same call Scene.updateAction makes for a given action.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;

/**
 * 场景动作Bean
 * 
 *
 */
public class SceneAction extends SceneActionInfo {

	private static final long serialVersionUID = 7283559725861718717L;

	/**
	 * 更新场景动作状态信息
	 * @param context
	 * @param handler
	 */
	public void update(Context context, DataModifyHandler<SceneAction> handler) {
		SceneManagerImp.getInstance(context).updateSceneAction(this, handler);
	}
}
