/*
 * DAO of the channelConfig table: AbstractDao with each cursor row read back into a ChannelConfig.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ChannelConfig;

public class ChannelConfigDao extends AbstractDao<ChannelConfig> {

	public ChannelConfigDao(Context context) {
		super(context);
		// Set after super, since the base constructor only opens the database.
		tableName = "channelConfig";
	}

	@Override
	public ChannelConfig parseItem(Cursor cursor) {
		ChannelConfig item = new ChannelConfig();
		// Columns are found by name, so a query must return all six of them.
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		item.setConfigId(cursor.getInt(cursor.getColumnIndex("configId")));
		item.setConfigValue(cursor.getString(cursor.getColumnIndex("configValue")));
		item.setIrValue(cursor.getString(cursor.getColumnIndex("irValue")));
		item.setSendInterval(cursor.getInt(cursor.getColumnIndex("sendInterval")));
		return item;
	}

	/**
	 * No default rows; the channelConfig table starts empty.
	 */
	@Override
	public void initData() {

	}

}
