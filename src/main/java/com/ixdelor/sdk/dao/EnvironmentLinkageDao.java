/*
 * Builds an EnvironmentLinkage model from one row of the "EnvironmentLinkage" table. It copies the
 * row's identity and owner, its room and scene links, the logic condition and value, the active
 * time window with time zone, the status and the server settings. initData adds no seed rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;

public class EnvironmentLinkageDao extends AbstractDao<EnvironmentLinkage> {

    public EnvironmentLinkageDao(Context context) {
        super(context);
        tableName = "EnvironmentLinkage";
    }

    @Override
    public EnvironmentLinkage parseItem(Cursor cursor) {
        EnvironmentLinkage item = new EnvironmentLinkage();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setConfigId(cursor.getInt(cursor.getColumnIndex("configId")));
        item.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        item.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));

        item.setSceneId(cursor.getInt(cursor.getColumnIndex("sceneId")));
        item.setScheme(cursor.getInt(cursor.getColumnIndex("scheme")));
        // logic and logicValue are both read as text, while scheme is read as an int. Any
        // evaluation of the condition happens outside this mapping.
        item.setLogic(cursor.getString(cursor.getColumnIndex("logic")));
        item.setLogicValue(cursor.getString(cursor.getColumnIndex("logicValue")));

        // startTime, endTime and timeZone are copied as raw strings with no parsing, so no format
        // check happens when a row is loaded.
        item.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        item.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        item.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        // The server text and serverType int are read side by side; both columns must exist in the
        // result or the lookup fails.
        item.setServer(cursor.getString(cursor.getColumnIndex("server")));
        item.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
        return item;
    }

    @Override
    public void initData() {

    }
}
