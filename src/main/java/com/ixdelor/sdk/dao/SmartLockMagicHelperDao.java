/*
 * Reads rows of the smartLockMagicHelper table into SmartLockMagicHelper objects, one row per
 * parseItem call, taken from the cursor's current position; initData leaves the table empty.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;

public class SmartLockMagicHelperDao extends AbstractDao<SmartLockMagicHelper> {


	public SmartLockMagicHelperDao(Context context) {
		super(context);
		tableName = "smartLockMagicHelper";
	}

	@Override
	public SmartLockMagicHelper parseItem(Cursor cursor) {
		SmartLockMagicHelper item = new SmartLockMagicHelper();
		item.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setServiceId(cursor.getInt(cursor.getColumnIndex("serviceId")));
		item.setType(cursor.getInt(cursor.getColumnIndex("type")));
		item.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		// The column name is written partly in capitals; Android's cursor column lookup compares
		// names ignoring case, so it matches a column with these letters in any case.
		item.setSmartLockId(cursor.getInt(cursor.getColumnIndex("SMARTLOCKId")));
		item.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
		item.setTimeZone(cursor.getString(cursor
				.getColumnIndex("timeZone")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		// userIds is kept as the raw stored string, and nothing here splits it into separate ids.
		item.setUserIds(cursor.getString(cursor
				.getColumnIndex("userIds")));
		item.setServer(cursor.getString(cursor.getColumnIndex("server")));
		item.setServerType(cursor.getInt(cursor
				.getColumnIndex("serverType")));
		return item;
	}

	@Override
	public void initData() {

	}

}
