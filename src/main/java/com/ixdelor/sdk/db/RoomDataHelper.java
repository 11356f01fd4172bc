/*
 * Inserts a default list of rooms into the room table for version 1, choosing one of three fixed
 * sets by the running app's package name. insertRoom checks the version, insertRoomsByApp picks
 * the set, and each row gives a name, an image and an order value.
 */
package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelor.ismartandroid2.utils.SmartPackageManager;

public class RoomDataHelper {

	public static void insertRoom(Context ctx, SQLiteDatabase db, int ver) {
		// Only ver 1 adds rooms. Case 1 falls into default, which just breaks, and any other ver
		// inserts nothing.
		switch (ver) {
		case 1:
			insertRoomsByApp(ctx, db);
		default:
			break;
		}
	}

	// Default rooms depend on which app package is running
	private static void insertRoomsByApp(Context context, SQLiteDatabase db) {
		// The package name is fetched again for each comparison. Because equalsIgnoreCase is
		// called on the literal, a null name matches nothing and leads to the normal set.
		if ("com.RLNet.ismartandroid2".equalsIgnoreCase(SmartPackageManager
				.getApplicationName(context))) {
			v1_RL_NET(db);
		} else if ("com.guogulite.ismartandroid2".equalsIgnoreCase(SmartPackageManager
				.getApplicationName(context))
				|| "com.guogumini.ismartandroid2".equalsIgnoreCase(SmartPackageManager
						.getApplicationName(context))
				|| "com.Millinkmini.ismartandroid2".equalsIgnoreCase(SmartPackageManager.getApplicationName(context))
				|| "com.miniFactoryTest.ismartandroid2".equalsIgnoreCase(SmartPackageManager.getApplicationName(context))) {
			// These four package names all get the single-room set.
			v1_IxdelorLite(db);
		} else {
			v1_normal(db);
		}

	}

	/**
	 * In each set, orders count up from 0 in insert order.
	 */
	private static void v1_normal(SQLiteDatabase db) {
		db.execSQL("insert into room (name, img, orders) values ('ixdelor_parlor','zq_house_setting_skin0',0)");
		db.execSQL("insert into room (name, img, orders) values ('ixdelor_bedroom','zq_house_setting_skin4',1)");
		db.execSQL("insert into room (name, img, orders) values ('ixdelor_kitchen','zq_house_setting_skin5',2)");
		db.execSQL("insert into room (name, img, orders) values ('ixdelor_toilet','zq_house_setting_skin8',3)");
	}

	private static void v1_RL_NET(SQLiteDatabase db) {
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_main','zq_room_main_entries',0)");
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_entries1','zq_room_other_ertries1',1)");
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_entries2','zq_room_other_ertries2',2)");
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_storage','zq_room_storage',3)");
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_office','zq_room_office',4)");
	}

	private static void v1_IxdelorLite(SQLiteDatabase db) {
		db.execSQL("insert into room (name,  img, orders) values ('ixdelor_devices','zq_room_mydevices',0)");
	}

}
