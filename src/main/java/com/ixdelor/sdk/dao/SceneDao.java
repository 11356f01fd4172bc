/*
 * Maps rows of the scene table onto Scene objects by column name, and on initData seeds that table
 * by passing a writable database and version 1 to SceneDataHelper.insertData.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.sdk.db.SceneDataHelper;

public class SceneDao extends AbstractDao<Scene> {

	public SceneDao(Context context) {
		super(context);
		tableName = "scene";
	}
	
	@Override
	public Scene parseItem(Cursor cursor) {
		Scene item = new Scene();
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return item;
	}

	@Override
	public void initData() {
		// A writable database is opened first because the seeding step runs insert statements
		// against it.
		db = helper.getWritableDatabase();
		int ver = 1;
		SceneDataHelper.insertData(db, ver);
	}

}
