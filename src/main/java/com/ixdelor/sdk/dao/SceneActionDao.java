/*
 * Maps one row of the "sceneAction" table to a SceneAction. It records the action id and scene id
 * it links, the target device's id, type, version and MAC text, a command code with its data
 * string, and an orders value. initData adds no rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SceneAction;

public class SceneActionDao extends AbstractDao<SceneAction> {

	public SceneActionDao(Context context) {
		super(context);
		tableName = "sceneAction";
	}

	@Override
	public SceneAction parseItem(Cursor cursor) {
		SceneAction sa = new SceneAction();
		sa.setId(cursor.getInt(cursor.getColumnIndex("id")));
		sa.setActionId(cursor.getInt(cursor.getColumnIndex("actionId")));
		sa.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
		sa.setActionName(cursor.getString(cursor.getColumnIndex("actionName")));
		sa.setDevId(cursor.getInt(cursor.getColumnIndex("devId")));
		sa.setDevType(cursor.getInt(cursor.getColumnIndex("devType")));
		sa.setDevVer(cursor.getInt(cursor.getColumnIndex("devVer")));
		// cmd is read as an int while data stays a string, so the command code and its payload
		// come from separate columns.
		sa.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
		sa.setData(cursor.getString(cursor.getColumnIndex("data")));
		sa.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
		sa.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return sa;
	}

    @Override
    public void initData() {
    }

}
