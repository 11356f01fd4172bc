/*
 * Maps rows of the camera table to CameraModel, reading the id, cameraId, loginName, loginPwd and
 * reserve columns by name, while all querying and writing comes from AbstractDao; parseItem relies
 * on each of these columns being present, as the select * queries of the base class provide.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.CameraModel;

public class CameraBaseDao extends AbstractDao<CameraModel> {

    public CameraBaseDao() {
        tableName = "camera";
    }

    @Override public CameraModel parseItem(Cursor cursor) {
        CameraModel model = new CameraModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setCameraID(cursor.getString(cursor.getColumnIndex("cameraId")));
        model.setLoginName(cursor.getString(cursor.getColumnIndex("loginName")));
        model.setLoginPwd(cursor.getString(cursor.getColumnIndex("loginPwd")));
        model.setReserve(cursor.getString(cursor.getColumnIndex("reserve")));

        return model;
    }
}
