/*
 * Reads rows of the sceneTimer table into SceneTimer objects: parseItem copies the row at the
 * cursor's current position column by column, and initData adds no seed rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SceneTimer;

public class SceneTimerDao extends AbstractDao<SceneTimer> {

	public SceneTimerDao(Context context) {
		super(context);
		tableName = "sceneTimer";
	}

	@Override
	public SceneTimer parseItem(Cursor cursor) {
		SceneTimer item = new SceneTimer();
		// getColumnIndex returns -1 for a name that is not in the result set, so each name here
		// must match a column the query actually returned.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setRepeat(cursor.getInt(cursor.getColumnIndex("repeat")));
		item.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		item.setTime(cursor.getString(cursor.getColumnIndex("time")));
		item.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
		item.setServer(cursor.getString(cursor.getColumnIndex("server")));
		item.setServerType(cursor.getInt(cursor
				.getColumnIndex("serverType")));
		return item;
	}

	@Override
	public void initData() {

	}

}
