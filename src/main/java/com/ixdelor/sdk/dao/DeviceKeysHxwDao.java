/*
 * Reads one row of the "IRKeyHXD" table into an IRLib model carrying its owning device id, a code
 * group number and a data string. There is no seed data, so initData is empty.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.IRLib;

public class DeviceKeysHxwDao extends AbstractDao<IRLib> {
	public DeviceKeysHxwDao(Context context) {
		super(context);
		tableName = "IRKeyHXD";
	}

	@Override
	public IRLib parseItem(Cursor cursor) {
		IRLib k = new IRLib();
		k.setId(cursor.getInt(cursor.getColumnIndex("id")));
		k.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
		k.setCodeGroup(cursor.getInt(cursor.getColumnIndex("codeGroup")));
		k.setData(cursor.getString(cursor.getColumnIndex("data")));
		return k;
	}

    @Override
    public void initData() {
    }

}
