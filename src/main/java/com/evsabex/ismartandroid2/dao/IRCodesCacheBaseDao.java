/*
 * Reads IRCodesCache rows into IRCodesCacheModel objects, copying ten stored columns and resetting
 * two fields that have no column.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

public class IRCodesCacheBaseDao extends AbstractDao<IRCodesCacheModel> {

    public IRCodesCacheBaseDao() {
        this.tableName = "IRCodesCache";
    }

    @Override
    public IRCodesCacheModel parseItem(Cursor cursor) {
        IRCodesCacheModel model = new IRCodesCacheModel();
        model.setCodeID(cursor.getInt(cursor.getColumnIndex("CodeID")));
        model.setCodeData(cursor.getString(cursor.getColumnIndex("CodeData")));
        model.setCodeLen(cursor.getInt(cursor.getColumnIndex("CodeLen")));
        model.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
        model.setDisplayName(cursor.getString(cursor.getColumnIndex("DisplayName")));
        model.setEnable(cursor.getInt(cursor.getColumnIndex("Enable")));
        model.setKeyName(cursor.getInt(cursor.getColumnIndex("KeyName")));
        model.setModelID(cursor.getInt(cursor.getColumnIndex("ModelID")));
        model.setBrandId(cursor.getInt(cursor.getColumnIndex("brandId")));
        model.setIremoteType(cursor.getString(cursor.getColumnIndex("iremoteType")));
        // DownloadStatu and TestStatu come from no column and are set to 0 on every parsed item,
        // so a value held only in memory is not restored from the table.
        model.DownloadStatu = 0;
        model.TestStatu = 0;
        return model;
    }
}
