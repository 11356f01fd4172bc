/*
 * Reads one row of the "IRKey" table into an IRKey model. initData adds no rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.IRKey;

public class DeviceKeysDao extends AbstractDao<IRKey> {
	public DeviceKeysDao(Context context) {
		super(context);
		tableName = "IRKey";
	}

	@Override
	public IRKey parseItem(Cursor cursor) {
		IRKey k = new IRKey();
		k.setId(cursor.getInt(cursor.getColumnIndex("id")));
		// The "name" column is read as an int, not a string, and the "cmd" column feeds setCode.
		// These column-to-field pairings must match the table schema.
		k.setName(cursor.getInt(cursor.getColumnIndex("name")));
		k.setCode(cursor.getString(cursor.getColumnIndex("cmd")));
		k.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
		k.setCodeType(cursor.getInt(cursor.getColumnIndex("codeType")));
		return k;
	}

    @Override
    public void initData() {
    }

}
