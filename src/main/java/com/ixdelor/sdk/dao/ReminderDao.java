/*
 * Reads one row of the "reminder" table into a Reminder with its id, name, status and type. The
 * table gets no seed rows, so initData is empty.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Reminder;

public class ReminderDao extends AbstractDao<Reminder> {
    public ReminderDao(Context context){
        super(context);
        tableName = "reminder";
    }

    @Override
    public Reminder parseItem(Cursor cursor) {
        Reminder item = new Reminder();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        item.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return item ;
    }

    @Override
    public void initData() {
    }

}
