/*
 * Reads smartLockAlarmHistory rows into SmartLockHistory objects, copying nine columns per cursor
 * row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartLockHistory;

public class SmartLockHistoryDao extends AbstractDao<SmartLockHistory> {

    public SmartLockHistoryDao(){
        // The table name smartLockAlarmHistory differs from the SmartLockHistory constant that
        // selects this DAO.
        tableName ="smartLockAlarmHistory";
    }

    @Override
    public SmartLockHistory parseItem(Cursor cursor) {

        SmartLockHistory sLH = new SmartLockHistory();
        sLH.setTime(cursor.getString(cursor.getColumnIndex("time")));
        sLH.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
        sLH.setDevName(cursor.getString(cursor.getColumnIndex("devName")));
        sLH.setId(cursor.getInt(cursor.getColumnIndex("id")));
        sLH.setOpenMethod(cursor.getInt(cursor.getColumnIndex("openMethod")));
        sLH.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        sLH.setRoom(cursor.getString(cursor.getColumnIndex("room")));
        sLH.setType(cursor.getInt(cursor.getColumnIndex("type")));
        sLH.setUserName(cursor.getString(cursor.getColumnIndex("userName")));

        return sLH;
    }
}
