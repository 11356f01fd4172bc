/*
 * Seeds and adjusts the action table, which holds named actions keyed by device type, each with a
 * cmd or data value, a sort order and an icon. insertActions chooses a step by version number, and
 * each vN method runs fixed insert or update statements on the database it is given. The steps
 * share no state besides that database, and none of them opens a transaction or checks for rows
 * that already exist. The caller must pass a database that accepts writes.
 */
package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

public class ActionDataHelper {

	public static void insertActions(SQLiteDatabase db, int ver) {
		// Only a ver equal to one of the case labels does any work; a value such as 5 or 23
		// matches no case, and the method returns without touching db.
		System.out.println("   ver:" + ver);
		// Cases fall through so a known version runs its own step and every later one
		switch (ver) {
		// Each case re-checks ver against its own label. For ver 13, control enters case 13 and
		// runs v13, then falls into case 14 and the cases after it, where ver >= 14 and each later
		// test is false, so only v13 runs.
		case 1:
			if (ver >= 1) {
				v1(db);
			}
		case 4:
			if (ver >= 4) {
				v4(db);
			}
		case 8:
			if (ver >= 8) {
				v8(db);
			}
		case 10:
			if (ver >= 10) {
				v10(db);
			}
		case 13:
			if (ver >= 13) {
				v13(db);
			}
		case 14:
			if (ver >= 14) {
				v14(db);
			}
		case 17:
			if (ver >= 17) {
				v17(db);
			}
		case 18:
			if (ver >= 18) {
				v18(db);
			}
		case 19:
			if (ver >= 19) {
				v19(db);
			}
		case 22:
			if (ver >= 22) {
				v22(db);
			}
		}
	}

	/**
	 * Adds open and close actions for device type 20 as ids 95 and 96, with cmd 1 and 2 and orders
	 * equal to the id, the same pattern that v19, v13 and v8 follow.
	 */
	public static void v22(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (95,'open',20,'1',95,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (96,'close',20,'2',96,'zq_scene_control_close')");
	}

	/**
	 * Adds the open/close pair for device type 144 under ids 93 and 94. Ids rise from one step to
	 * the next (77 in v1, 78 in v4, up to 96 in v22), so rows from different steps never share an
	 * id.
	 */
	public static void v19(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (93,'open',144,'1',93,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (94,'close',144,'2',94,'zq_scene_control_close')");
	}

	/**
	 * Adds six actions for device type 73 with ids 87 to 92. Their cmd values do not follow id
	 * order: up is 1, open 3, close 4, down 5, and the two light actions are 7 and 8. Each row
	 * sets data to '0'.
	 */
	public static void v18(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (87,'open',73,'3',87,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (88,'close',73,'4',88,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (89,'up',73,'1',89,'zq_scene_control_up','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (90,'down',73,'5',90,'zq_scene_control_down','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (91,'turn_on_light',73,'7',91,'zq_scene_control_turn_on_light','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (92,'turn_off_light',73,'8',92,'zq_scene_control_turn_off_light','0')");
	}

	/**
	 * Device type 21 gets open with cmd 20 and close with cmd 4, not the 1 and 2 that the pairs in
	 * v22, v19, v13 and v8 use.
	 */
	public static void v17(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (85,'open',21,'20',85,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (86,'close',21,'4',86,'zq_scene_control_close','0')");
	}

	/**
	 * Adds play and pause for device type 63616 as ids 83 and 84, with no icon name given.
	 */
	public static void v14(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (83,'play',63616,'1',83,'')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (84,'pause',63616,'2',84,'')");
	}

	/**
	 * Adds the open/close pair for device type 70 as ids 81 and 82, with cmd 1 and 2.
	 */
	public static void v13(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (81,'open',70,'1',81,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (82,'close',70,'2',82,'zq_scene_control_close')");
	}

	/**
	 * Rewrites ten rows that v1 first inserted. name, deviceType, data and orders are set to the
	 * values v1 already gave them, so the only visible change is the icon. Row 16, inserted with
	 * zq_scene_control_close, ends up with zq_scene_control_open, and so do rows 18, 20, 23 and
	 * 61, while rows 15, 17, 19, 22 and 60 keep their existing icon. If an id is absent, its
	 * update matches no row and changes nothing.
	 */
	public static void v10(SQLiteDatabase db) {
		db.execSQL("update action set name='power',deviceType=62752,data='100',orders=15,icon='zq_scene_control_open' where id=15");
		db.execSQL("update action set name='power',deviceType=62752,data='100',orders=16,icon='zq_scene_control_open' where id=16");

		db.execSQL("update action set name='power',deviceType=62496,data='100',orders=17,icon='zq_scene_control_open' where id=17");
		db.execSQL("update action set name='power',deviceType=62496,data='100',orders=18,icon='zq_scene_control_open' where id=18");

		db.execSQL("update action set name='power',deviceType=62240,data='100',orders=20,icon='zq_scene_control_open' where id=19");
		db.execSQL("update action set name='power',deviceType=62240,data='100',orders=21,icon='zq_scene_control_open' where id=20");

		db.execSQL("update action set name='power',deviceType=61728,data='100',orders=23,icon='zq_scene_control_open' where id=22");
		db.execSQL("update action set name='power',deviceType=61728,data='100',orders=24,icon='zq_scene_control_open' where id=23");

		db.execSQL("update action set name='power',deviceType=64032,data='100',orders=63,icon='zq_scene_control_open' where id=60");
		db.execSQL("update action set name='power',deviceType=64032,data='100',orders=64,icon='zq_scene_control_open' where id=61");
	}

	/**
	 * Adds the open/close pair for device type 67 as ids 79 and 80, with cmd 1 and 2.
	 */
	public static void v8(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (79,'open',67,'1',79,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (80,'close',67,'2',80,'zq_scene_control_close')");
	}

	/**
	 * Adds a single open action for device type 112 with id 78. Its orders value of 44 is the same
	 * one v1 gives row 76, so the two rows share a sort position.
	 */
	public static void v4(SQLiteDatabase db) {
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (78,'open',112,'1',44,'zq_scene_control_open')");

	}

	/**
	 * Builds the base set of actions for version 1, grouped by device type. Most rows put the
	 * command in cmd, but ids 15 to 26 and 58 to 61 give no cmd and carry their value in data
	 * instead.
	 */
	public static void v1(SQLiteDatabase db) {
		// Ids 76 and 77 use device type 0 and set data to 32, whereas the other type 0 rows, ids
		// 64 to 67, set it to 16.
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (76,'open',0,'1',44,'zq_scene_control_open','32')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (77,'close',0,'2',45,'zq_scene_control_close','32')");

		// Types 29, 30, 31 and 28 use orders 30 to 43, the same values that types 24 to 27 use
		// below, so pairs such as ids 27 and 68 both sort at 30.
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (27,'open',29,'1',30,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (28,'close',29,'2',31,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (29,'open',30,'1',32,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (30,'close',30,'2',33,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (33,'open',31,'1',36,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (34,'close',31,'2',37,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (39,'open',28,'1',42,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (40,'close',28,'2',43,'zq_scene_control_close','0')");

		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (68,'open',24,'1',30,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (69,'close',24,'2',31,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (70,'open',25,'1',32,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (71,'close',25,'2',33,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (72,'open',26,'1',36,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (73,'close',26,'2',37,'zq_scene_control_close','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (74,'open',27,'1',42,'zq_scene_control_open','0')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (75,'close',27,'2',43,'zq_scene_control_close','0')");

		// From here on, cmd is given as a bare number, while the rows above quote it. How the
		// value is stored then depends on the column's declared type in SQLite.
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (50,'open',61986,1,53,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (51,'close',61986,2,54,'zq_scene_control_close')");

		// Device type 61985 also carries data, 38 for open and 34 for close, unlike the type 61986
		// pair above it.
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (52,'open',61985,1,55,'zq_scene_control_open','38')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (53,'close',61985,2,56,'zq_scene_control_close','34')");

		db.execSQL("insert into action(id,name,deviceType,cmd,orders,icon) values (54,'open',66,1,57,'zq_scene_control_open')");
		db.execSQL("insert into action(id,name,deviceType,cmd,orders,icon) values (55,'close',66,2,58,'zq_scene_control_close')");

		db.execSQL("insert into action(id,name,deviceType,cmd,orders,icon) values (56,'set_up_defence',62322,1,59,'zq_scene_control_open')");
		db.execSQL("insert into action(id,name,deviceType,cmd,orders,icon) values (57,'remove_defence',62322,2,60,'zq_scene_control_close')");

		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (58,'open',63776,'100',61,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (59,'close',63776,'100',62,'zq_scene_control_close')");

		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (60,'power',64032,'100',63,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (61,'power',64032,'100',64,'zq_scene_control_close')");

		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (62,'open',69,1,65,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (63,'close',69,2,66,'zq_scene_control_close')");

		// Master and branch switching for device type 0 use cmd 1/2 and 35/36 respectively, all
		// with data 16.
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (64,'open_master',0,1,67,'zq_scene_control_open','16')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (65,'close_master',0,2,68,'zq_scene_control_close','16')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (66,'open_branch',0,35,69,'zq_scene_control_open','16')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (67,'close_branch',0,36,70,'zq_scene_control_close','16')");

		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (1,'open',16,1,1,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (2,'close',16,2,2,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon,data) values (3,'color1',16,3,3,'zq_light_currentcolor-mask','00-00-00-00-00-00-ff-ff')");

		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (11,'open',64,1,11,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (12,'close',64,2,12,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (13,'open',65,1,13,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,cmd,orders,icon) values (14,'close',65,2,14,'zq_scene_control_close')");

		// Ids 15 to 23 give each device type two power entries, one with the open icon and one
		// with the close icon, and both send data 100. Types 62240 and 61728 also get a mute entry
		// with data 101.
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (15,'power',62752,'100',15,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (16,'power',62752,'100',16,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (17,'power',62496,'100',17,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (18,'power',62496,'100',18,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (19,'power',62240,'100',20,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (20,'power',62240,'100',21,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (21,'mute',62240,'101',22,'zq_scene_control_btn2')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (22,'power',61728,'100',23,'zq_scene_control_open')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (23,'power',61728,'100',24,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (24,'mute',61728,'101',25,'zq_scene_control_btn2')");
		// Device type 61984 gets a close action with data 22 and a custom action with data 100,
		// but no power entry.
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (25,'close',61984,'22',28,'zq_scene_control_close')");
		db.execSQL("insert into action (id,name,deviceType,data,orders,icon) values (26,'custom',61984,'100',29,'zq_scene_control_blank')");
	}
}
