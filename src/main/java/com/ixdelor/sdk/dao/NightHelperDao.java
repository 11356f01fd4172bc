/*
 * Maps one row of the "nightHelper" table to a NightHelper model. It copies the name, PIR device
 * id, start and end times with time zone, status and server settings. initData adds no rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.NightHelper;

public class NightHelperDao extends AbstractDao<NightHelper> {
	public NightHelperDao(Context context) {
		super(context);
		tableName = "nightHelper";
	}

	@Override
	public NightHelper parseItem(Cursor cursor) {
		NightHelper nh = new NightHelper();
		// The times and time zone are copied as text without parsing, so their format is whatever
		// was stored.
		nh.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
		nh.setId(cursor.getInt(cursor.getColumnIndex("id")));
		nh.setName(cursor.getString(cursor.getColumnIndex("name")));
		nh.setPIRId(cursor.getInt(cursor.getColumnIndex("PIRId")));
		nh.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		nh.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
		nh.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		nh.setServer(cursor.getString(cursor.getColumnIndex("server")));
		nh.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
		return nh;
	}

    @Override
    public void initData() {
    }

}
