/*
 * Reads FaceGroupConfig rows into FaceModel objects, copying four string columns per row.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.FaceModel;

public class FaceGroupDao extends AbstractDao<FaceModel> {

    public FaceGroupDao() {
        this.tableName = "FaceGroupConfig";
    }

    @Override
    public FaceModel parseItem(Cursor cursor) {
        FaceModel model=new FaceModel();
        model.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        model.setUserInfo(cursor.getString(cursor.getColumnIndex("userInfo")));
        model.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
        model.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        return model;
    }
}
