/*
 * Reads smartLock rows into SmartLockModel objects, one per cursor row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartLockModel;

public class SmartLockDao extends AbstractDao<SmartLockModel> {

    public SmartLockDao() {
        this.tableName = "smartLock";
    }

    @Override
    public SmartLockModel parseItem(Cursor cursor) {
        SmartLockModel model = new SmartLockModel();
        model.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setLastTime(cursor.getLong(cursor.getColumnIndex("lastTime")));
        model.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
        model.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        return model;
    }
}
