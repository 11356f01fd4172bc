/*
 * DAO of the constantHumidityDevice table, each row tying a device id to a mainId.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;

public class ConstantHumidityDeviceDao extends AbstractDao<ConstantHumidityDevice> {

	public ConstantHumidityDeviceDao(Context context) {
		super(context);
		// Set after super, since the base constructor only opens the database.
		tableName = "constantHumidityDevice";
	}

	@Override
	public ConstantHumidityDevice parseItem(Cursor cursor) {
		ConstantHumidityDevice item = new ConstantHumidityDevice();
		// Only these three columns are read; a query must return each of them by name.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setMainId(cursor.getInt(cursor.getColumnIndex("mainId")));
		item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		return item;
	}

	/**
	 * No default rows; the constantHumidityDevice table starts empty.
	 */
	@Override
	public void initData() {

	}

}
