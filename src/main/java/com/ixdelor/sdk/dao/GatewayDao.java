/*
 * Reads one row of the "gateway" table into a GatewayAttribute holding two address strings
 * (addressCN and addressEN), position coordinates, the owning device id and an order value.
 * initData adds no rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.GatewayAttribute;

public class GatewayDao extends AbstractDao<GatewayAttribute> {

	public GatewayDao(Context context) {
		super(context);
		tableName = "gateway";
	}

	@Override
	public GatewayAttribute parseItem(Cursor cursor) {
		GatewayAttribute g = new GatewayAttribute();
		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		g.setAddressCN(cursor.getString(cursor.getColumnIndex("addressCN")));
		g.setAddressEN(cursor.getString(cursor.getColumnIndex("addressEN")));
		// Altitude, latitude and longitude are kept as strings, so no numeric conversion or range
		// check happens when a row is read.
		g.setAltitude(cursor.getString(cursor.getColumnIndex("altitude")));
		g.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
		g.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		g.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
		g.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		return g;
	}

    @Override
    public void initData() {
    }
}
