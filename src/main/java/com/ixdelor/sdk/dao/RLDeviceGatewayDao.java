/*
 * Reads one row of the "rl_device_gateway" table into an RlDeviceGateway that links a device id to
 * a gateway id under its own row id. There is no seed data.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.RlDeviceGateway;

public class RLDeviceGatewayDao extends AbstractDao<RlDeviceGateway> {
	public RLDeviceGatewayDao(Context context) {
		super(context);
		tableName = "rl_device_gateway";
	}

	@Override
	public RlDeviceGateway parseItem(Cursor cursor) {
		RlDeviceGateway g = new RlDeviceGateway();
		g.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
		g.setGatewayId(cursor.getInt(cursor.getColumnIndex("gatewayId")));
		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		return g;
	}

    @Override
    public void initData() {
    }

}
