/*
 * Maps rows of the colors table to ColorModel, reading id, red, green, blue, white and orders as
 * integers and perc as a string, looked up by column name. All SQL building and execution is
 * inherited from AbstractDao, and the columns must be in the query result, as the select * queries
 * provide.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.ColorModel;

public class ColorsBaseDao extends AbstractDao<ColorModel> {

    public ColorsBaseDao() {
        tableName = "colors";
    }

    @Override public ColorModel parseItem(Cursor cursor) {
        ColorModel model = new ColorModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setBlue(cursor.getInt(cursor.getColumnIndex("blue")));
        model.setGreen(cursor.getInt(cursor.getColumnIndex("green")));
        model.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
        model.setPerc(cursor.getString(cursor.getColumnIndex("perc")));
        model.setRed(cursor.getInt(cursor.getColumnIndex("red")));
        model.setWhite(cursor.getInt(cursor.getColumnIndex("white")));
        return model;
    }
}
