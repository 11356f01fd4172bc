/*
 * DAO of the constantHumidity table: AbstractDao with each cursor row read back into a
 * ConstantHumidity.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantHumidity;

public class ConstantHumidityDao extends AbstractDao<ConstantHumidity> {

	public ConstantHumidityDao(Context context) {
		super(context);
		// Set after super, since the base constructor only opens the database.
		tableName = "constantHumidity";
	}

	@Override
	public ConstantHumidity parseItem(Cursor cursor) {
		ConstantHumidity item = new ConstantHumidity();
		// Columns are found by name, so any query handed to parseItem must return all ten of them.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setHumidity(cursor.getInt(cursor.getColumnIndex("humidity")));
		// Start time, end time and time zone are copied as text, with no parsing or checking here.
		item.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		item.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
		item.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
		item.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		item.setServer(cursor.getString(cursor.getColumnIndex("server")));
		item.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
		return item;
	}

	/**
	 * No default rows; the constantHumidity table starts empty.
	 */
	@Override
	public void initData() {

	}

}
