/*
 * DAO of the constantTemperature table: AbstractDao with each cursor row read back into a
 * ConstantTemperature.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantTemperature;

public class ConstantTemperatureDao extends AbstractDao<ConstantTemperature> {

	public ConstantTemperatureDao(Context context) {
		super(context);
		// Set after super, since the base constructor only opens the database.
		tableName = "constantTemperature";
	}

	@Override
	public ConstantTemperature parseItem(Cursor cursor) {
		ConstantTemperature item = new ConstantTemperature();
		// Columns are found by name, so any query handed to parseItem must return all ten of them.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setTemperature(cursor.getInt(cursor.getColumnIndex("temperature")));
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
	 * No default rows; the constantTemperature table starts empty.
	 */
	@Override
	public void initData() {

	}

}
