/*
 * Reads lockUserIdIdentify rows into UserIdNameModel objects, each holding a deviceAddr,
 * lockUserId and userName.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.UserIdNameModel;

public class SmartLockUserIdNameDao extends AbstractDao<UserIdNameModel> {
    public SmartLockUserIdNameDao(){
        tableName = "lockUserIdIdentify";
    }

    @Override
    public UserIdNameModel parseItem(Cursor cursor) {
        UserIdNameModel model = new UserIdNameModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setDeviceAddr(cursor.getString(cursor.getColumnIndex("deviceAddr")));
        model.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        model.setLockUserId(cursor.getString(cursor.getColumnIndex("lockUserId")));

        return model;
    }
}
