/*
 * Maps one row of the "location_scene_config" table to a LocationSceneConfig that ties a location
 * scene id to a scene id, with a schema type and a status.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.LocationSceneConfig;

public class LocationSceneConfigDao extends AbstractDao<LocationSceneConfig> {
	public LocationSceneConfigDao(Context context) {
		super(context);
		tableName = "location_scene_config";
	}

	@Override
	public LocationSceneConfig parseItem(Cursor cursor) {
		LocationSceneConfig g = new LocationSceneConfig();
		g.setId(cursor.getInt(cursor.getColumnIndex("id")));
		// All five columns are read as ints. The cursor must include each of them, because a
		// missing column makes getColumnIndex return -1.
		g.setLocationSceneId(cursor.getInt(cursor
				.getColumnIndex("locationSceneId")));
		g.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
		g.setSchemaType(cursor.getInt(cursor.getColumnIndex("schemaType")));
		g.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return g;
	}

    @Override
    public void initData() {
    }
}
