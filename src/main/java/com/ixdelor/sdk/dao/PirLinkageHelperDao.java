/*
 * Builds a PirLinkageHelper from one row of the "PIRLinkage" table. It copies the identity and
 * owner, the PIR device id, and an active time window with time zone and status. It also reads the
 * scene ids for the have-body and no-body cases, a to-no-body time interval, and the server
 * settings.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.PirLinkageHelper;

public class PirLinkageHelperDao extends AbstractDao<PirLinkageHelper> {

    public PirLinkageHelperDao(Context context) {
        super(context);
        tableName = "PIRLinkage";
    }

    @Override
    public PirLinkageHelper parseItem(Cursor cursor) {
        PirLinkageHelper nh = new PirLinkageHelper();
        nh.setId(cursor.getInt(cursor.getColumnIndex("id")));
        nh.setName(cursor.getString(cursor.getColumnIndex("name")));
        nh.setConfigId(cursor.getInt(cursor.getColumnIndex("configId")));
        nh.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        nh.setPIRId(cursor.getInt(cursor.getColumnIndex("PIRId")));

        nh.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        nh.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        nh.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        nh.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        // Column and setter spellings differ in case. "nobodySceneId" feeds setNoBodySceneId and
        // "toNobodyTimeInterval" feeds setToNoBodyTimeInterval, so a schema rename must update
        // these string literals, not the setter names.
        nh.setHaveBodySceneId(cursor.getInt(cursor.getColumnIndex("haveBodySceneId")));
        nh.setNoBodySceneId(cursor.getInt(cursor.getColumnIndex("nobodySceneId")));
        nh.setToNoBodyTimeInterval(cursor.getInt(cursor.getColumnIndex("toNobodyTimeInterval")));

        nh.setServer(cursor.getString(cursor.getColumnIndex("server")));
        nh.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
        return nh;
    }

    @Override
    public void initData() {
    }
}
