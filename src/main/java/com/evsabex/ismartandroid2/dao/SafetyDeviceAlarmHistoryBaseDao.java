/*
 * Reads rows of the alarmHistory table into SafetyDeviceAlarmHistoryModel objects; the table name
 * differs from the SafetyAlarm constant that selects this DAO.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

public class SafetyDeviceAlarmHistoryBaseDao extends AbstractDao<SafetyDeviceAlarmHistoryModel> {
    public SafetyDeviceAlarmHistoryBaseDao() {
        this.tableName = "alarmHistory";
    }

    @Override
    public SafetyDeviceAlarmHistoryModel parseItem(Cursor cursor) {
        SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
        model.setTime(cursor.getString(cursor.getColumnIndex("time")));
        model.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        model.setRead(cursor.getString(cursor.getColumnIndex("read")));
        model.setDevName(cursor.getString(cursor.getColumnIndex("devName")));
        model.setDevType(cursor.getString(cursor.getColumnIndex("devType")));
        model.setRoom(cursor.getString(cursor.getColumnIndex("room")));
        model.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return model;
    }
}
