/*
 * Maps rows of the custom table to CustomModel, reading id, deviceId, tag, x, y and type as
 * integers and name as a string, each looked up by column name. Querying, inserting and updating
 * come from AbstractDao, whose select * queries return every column parseItem reads.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.CustomModel;

public class CustomBaseDao extends AbstractDao<CustomModel> {

    public CustomBaseDao() {
        tableName = "custom";
    }

    @Override public CustomModel parseItem(Cursor cursor) {
        CustomModel model = new CustomModel();

        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setName(cursor.getString(cursor.getColumnIndex("name")));
        model.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        model.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
        model.setX(cursor.getInt(cursor.getColumnIndex("x")));
        model.setY(cursor.getInt(cursor.getColumnIndex("y")));
        model.setType(cursor.getInt(cursor.getColumnIndex("type")));

        return model;
    }
}
