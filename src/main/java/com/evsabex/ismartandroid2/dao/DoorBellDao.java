/*
 * Reads DoorBellConfig rows into DoorBell objects, one per cursor row, copying eight columns.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.DoorBell;

public class DoorBellDao extends AbstractDao<DoorBell> {

    public DoorBellDao() {
        this.tableName = "DoorBellConfig";
    }

    @Override
    public DoorBell parseItem(Cursor cursor) {
        DoorBell item = new DoorBell();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
        item.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
        item.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        item.setFun(cursor.getInt(cursor.getColumnIndex("fun")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setTime(cursor.getString(cursor.getColumnIndex("time")));
        item.setData(cursor.getString(cursor.getColumnIndex("data")));
        return item;
    }
}
