/*
 * Reads rows of the times table into TimesModel objects, one per cursor row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.TimesModel;

public class TimesBaseDao extends AbstractDao<TimesModel> {

    public TimesBaseDao() {
        this.tableName = "times";
    }

    @Override
    public TimesModel parseItem(Cursor cursor) {
        TimesModel model = new TimesModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setDevMac(cursor.getString(cursor.getColumnIndex("devMac")));
        model.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
        model.setTimeClose(cursor.getString(cursor.getColumnIndex("timeClose")));
        model.setTimeOpen(cursor.getString(cursor.getColumnIndex("timeOpen")));
        return model;
    }

}
