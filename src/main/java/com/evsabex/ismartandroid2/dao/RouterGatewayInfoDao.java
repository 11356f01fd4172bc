/*
 * Reads RouterGatewayInfo rows into RouterGatewayInfo objects, one per cursor row, copying nine
 * columns that cover ids, mac, three address strings, wifiName and two more int columns.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;

/**
 * Maps RouterGatewayInfo rows. The model comes from the ixdelor package, unlike the other DAOs
 * here.
 */
public class RouterGatewayInfoDao extends AbstractDao<RouterGatewayInfo>{
    public RouterGatewayInfoDao() {
        this.tableName = "RouterGatewayInfo";
    }

    @Override
    public RouterGatewayInfo parseItem(Cursor cursor) {
        RouterGatewayInfo item = new RouterGatewayInfo();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setDeviceID(cursor.getInt(cursor.getColumnIndex("deviceID")));
        item.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        item.setLocalIP(cursor.getString(cursor.getColumnIndex("localIP")));
        item.setLanIP(cursor.getString(cursor.getColumnIndex("lanIP")));
        item.setWanIP(cursor.getString(cursor.getColumnIndex("wanIP")));
        item.setWifiName(cursor.getString(cursor.getColumnIndex("wifiName")));
        // iftttEnable and isConfig are copied as raw ints, and nothing here limits them to
        // particular values.
        item.setIftttEnable(cursor.getInt(cursor.getColumnIndex("iftttEnable")));
        item.setIsConfig(cursor.getInt(cursor.getColumnIndex("isConfig")));
        return item;
    }

}
