/*
 * Reads smartWallSwitchConfig rows into SmartWallSwitchConfigModel objects, one per cursor row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;

public class SmartWallSwitchConfigDao extends AbstractDao<SmartWallSwitchConfigModel>{
    public SmartWallSwitchConfigDao(){
        this.tableName = "smartWallSwitchConfig";
    }

    @Override
    public SmartWallSwitchConfigModel parseItem(Cursor cursor) {
        SmartWallSwitchConfigModel model =  new SmartWallSwitchConfigModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        model.setNum(cursor.getInt(cursor.getColumnIndex("num")));
        model.setConfigMode(cursor.getInt(cursor.getColumnIndex("configMode")));
        model.setValue(cursor.getString(cursor.getColumnIndex("value")));
        return model;
    }
}
