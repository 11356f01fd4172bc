/*
 * DAO of the action table: AbstractDao with each cursor row read back into an Action.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Action;

public class ActionDao extends AbstractDao<Action> {

	public ActionDao(Context context) {
		super(context);
		// Set after super, since the base constructor does not know the table.
		tableName = "action";
	}

	@Override
	public Action parseItem(Cursor cursor) {
		Action item = new Action();
		// Columns are looked up by name, so a query must return every column read here, as select
		// * does.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
		item.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
		item.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		item.setData(cursor.getString(cursor.getColumnIndex("data")));
		item.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return item;
	}

	/**
	 * The action rows are seeded by DbLibHelper when the database is created or upgraded.
	 */
	@Override
	public void initData() {

	}

}
