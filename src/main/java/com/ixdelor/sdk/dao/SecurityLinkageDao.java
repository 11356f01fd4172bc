/*
 * Reads rows of the SecurityLinkage table into SecurityLinkage objects, fetching every column by
 * name so the query's column order does not matter; initData seeds nothing. The cursor must
 * already be on a row before parseItem is called, because parseItem reads without moving the
 * cursor.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SecurityLinkage;

public class SecurityLinkageDao extends AbstractDao<SecurityLinkage> {

    public SecurityLinkageDao(Context context) {
        super(context);
        // SQLite matches table names without regard to case, so this capitalised name still finds
        // the table whatever case it was created with.
        tableName = "SecurityLinkage";
    }

    @Override
    public SecurityLinkage parseItem(Cursor cursor) {
        SecurityLinkage item = new SecurityLinkage();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        item.setConfigId(cursor.getInt(cursor.getColumnIndex("configId")));
        item.setSecurityId(cursor.getInt(cursor.getColumnIndex("securityId")));
        item.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        item.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        item.setTimeZone(cursor.getString(cursor
                .getColumnIndex("timeZone")));
        item.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        item.setServer(cursor.getString(cursor.getColumnIndex("server")));
        item.setServerType(cursor.getInt(cursor
                .getColumnIndex("serverType")));
        return item;
    }

    @Override
    public void initData() {

    }

}
