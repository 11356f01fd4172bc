/*
 * Reads rows of the DoorBellCatMsg table into CatMsgItemModel objects, one object per cursor row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.CatMsgItemModel;

public class DoorBellCatDao extends AbstractDao<CatMsgItemModel> {

    /**
     * Sets the inherited tableName; this is the only table-specific state the class holds.
     */
    public DoorBellCatDao() {
        this.tableName = "DoorBellCatMsg";
    }


    @Override
    public CatMsgItemModel parseItem(Cursor cursor) {
        CatMsgItemModel model = new CatMsgItemModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        model.setDevName(cursor.getString(cursor.getColumnIndex("devName")));
        model.setEventId(cursor.getInt(cursor.getColumnIndex("EventId")));
        model.setRecordId(cursor.getInt(cursor.getColumnIndex("recordId")));
        // time is read as an int here, while DoorBellDao reads its time column as a string.
        model.setTime(cursor.getInt(cursor.getColumnIndex("time")));
        return model;
    }
}
