package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;

import java.util.List;

/**
 * 场景信息Bean
 * 
 *
 */
public class Scene extends SceneInfo {

	private static final long serialVersionUID = -6234773755318212149L;

	/**
	 * 为场景添加一个场景动作
	 * @param context
	 * @param action:待添加的场景动作
	 * @param handler:添加结果反馈
	 */
	public void addAction(Context context, SceneAction action, DataModifyHandler<SceneAction> handler) {
		// The scene is passed along with the action so the action can be linked to this scene's
		// id.
		SceneManagerImp.getInstance(context).addSceneAction(this, action,
                handler);
	}

	/**
	 * 更新场景动作
	 * @param context
	 * @param action:待更新的场景动作
	 * @param handler:更新结果反馈
	 */
	public void updateAction(Context context, SceneAction action,
			DataModifyHandler<SceneAction> handler) {
		// Only the action is passed, so this scene is not used to check that the action belongs to
		// it.
		SceneManagerImp.getInstance(context).updateSceneAction(action,
                handler);
	}

	/**
	 * 从场景中移除指定的场景动作
	 * @param context
	 * @param action:待移除的场景动作
	 * @param handler:移除结果反馈
	 */
	public void removeAction(Context context, SceneAction action, DataModifyHandler<SceneAction> handler) {
		// Removes one action; this scene is passed along with it.
		SceneManagerImp.getInstance(context).deleteSceneActionById(this, action, handler);
	}

	/**
	 * 删除所以有的场景动作
	 * @param context
	 * @param handler:删除结果反馈
	 */
	public void removeAllAction(Context context, DataModifyHandler<List<SceneAction>> handler){
		// Removes all actions of this scene; the handler gets the list of removed actions.
		SceneManagerImp.getInstance(context).deleteSceneActionBySceneId(this, handler);
	}

	/**
	 * 获取场景包含的所有动作
	 * @param context
	 * @return
	 */
	public List<SceneAction> getActions(Context context) {
		// Reads actions by this scene's id, so the scene must already be saved.
		return SceneManagerImp.getInstance(context).getSceneActionBySceneId(id);
	}

	/**
	 * 更新场景信息
	 * @param context
	 * @param handler:更新结果反馈
	 */
	public void update(Context context, DataModifyHandler<Scene> handler) {
		SceneManagerImp.getInstance(context).updateScene(this, handler);
	}
}
