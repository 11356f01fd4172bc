/*
 * Maps one row of the "rl_reminder_device" table to a ReminderItem that links a reminder id to a
 * device id. This is the class DaoFactory returns for RL_REMINDER_DEVICE.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.ReminderItem;

public class ReminderItemDao extends AbstractDao<ReminderItem> {
    public ReminderItemDao(Context context){
        super(context);
        tableName = "rl_reminder_device";
    }

    @Override
    public ReminderItem parseItem(Cursor cursor) {
        ReminderItem item = new ReminderItem();
        item.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setReminderId(cursor.getInt(cursor.getColumnIndex("reminderId")));
        return item;
    }

    @Override
    public void initData() {
    }

}
