/*
 * Reads rows of the "room" table into Room models. Unlike the other DAOs in this package, it seeds
 * its table in initData through RoomDataHelper.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.sdk.db.RoomDataHelper;

public class RoomDao extends AbstractDao<Room> {
	/**
	 * Kept because initData needs the Context to pass to RoomDataHelper.insertRoom.
	 */
	private Context context;

	public RoomDao(Context context) {
		super(context);
		this.context = context;
		tableName = "room";
	}

	@Override
	public Room parseItem(Cursor cursor) {
		Room r = new Room();
		// id and orders are read as strings and parsed with Integer.valueOf. A NULL or non-numeric
		// value therefore throws NumberFormatException instead of becoming 0.
		r.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
		r.setBoxId(cursor.getInt(cursor.getColumnIndex("devId")));
		r.setName(cursor.getString(cursor.getColumnIndex("name")));
		r.setOrders(Integer.valueOf(cursor.getString(cursor
				.getColumnIndex("orders"))));
		r.setImg(cursor.getString(cursor.getColumnIndex("img")));
		return r;
	}
	@Override
	public void initData() {
		// Opens a writable database into the inherited db field before handing it, with the value
		// 1, to RoomDataHelper.insertRoom.
		db = helper.getWritableDatabase();
		RoomDataHelper.insertRoom(context,db, 1);
	}

}
