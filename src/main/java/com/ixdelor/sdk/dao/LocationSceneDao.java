/*
 * Reads one row of the "location_scene" table into a LocationScene with its id, name, gateway id
 * and an integer distance. There is no seed data, so initData is empty.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.LocationScene;

public class LocationSceneDao extends AbstractDao<LocationScene> {
	public LocationSceneDao(Context context) {
		super(context);
		tableName = "location_scene";
	}

	@Override
	public LocationScene parseItem(Cursor cursor) {
		LocationScene g = new LocationScene();
		g.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
		g.setGatewayId(cursor.getInt(cursor.getColumnIndex("gatewayId")));
		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		g.setName(cursor.getString(cursor.getColumnIndex("name")));
		return g;
	}

    @Override
    public void initData() {
    }

}
