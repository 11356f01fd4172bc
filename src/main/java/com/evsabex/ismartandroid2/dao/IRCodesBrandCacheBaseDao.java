/*
 * Reads IRCodesBrandCache rows into IRCodesBrandCacheModel objects, one per cursor row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;

public class IRCodesBrandCacheBaseDao extends AbstractDao<IRCodesBrandCacheModel> {

    public IRCodesBrandCacheBaseDao() {
        this.tableName = "IRCodesBrandCache";
    }

    @Override
    public IRCodesBrandCacheModel parseItem(Cursor cursor) {
        IRCodesBrandCacheModel model = new IRCodesBrandCacheModel();
        model.setCodeID(cursor.getInt(cursor.getColumnIndex("CodeID")));
        model.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
        model.setDisplayName(cursor.getString(cursor.getColumnIndex("DisplayName")));
        model.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
        model.setIremoteType(cursor.getString(cursor.getColumnIndex("iremoteType")));
        return model;
    }

}
