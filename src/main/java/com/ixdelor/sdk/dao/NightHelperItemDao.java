/*
 * Maps one row of the "nightHelperConfig" table to a NightHelperItem that pairs a night-helper id
 * with a device id and a number. initData adds no seed rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.NightHelperItem;

public class NightHelperItemDao extends AbstractDao<NightHelperItem> {
	public NightHelperItemDao(Context context) {
		super(context);
		tableName = "nightHelperConfig";
	}

	@Override
	public NightHelperItem parseItem(Cursor cursor) {
		NightHelperItem nh = new NightHelperItem();
		nh.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		nh.setId(cursor.getInt(cursor.getColumnIndex("id")));
		// "number" is read as an int and is not checked against any range here.
		nh.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		nh.setNightHelperId(cursor.getInt(cursor.getColumnIndex("nightHelperId")));
		return nh;
	}

    @Override
    public void initData() {
    }

}
