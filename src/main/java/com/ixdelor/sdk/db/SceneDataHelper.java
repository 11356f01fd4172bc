/*
 * Seeds the scene table with its default rows, but only when the database is at version 1. For any
 * other version number nothing is written. The twelve inserts run one after another on the given
 * database. Each gives a fixed name, an icon key and an orders value that rises from 0 to 11, so
 * the default scenes sort in insertion order.
 */
package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

public class SceneDataHelper {

    /**
     * Only version 1 triggers seeding. Nothing here checks for scene rows already present before
     * inserting.
     */
    public static void insertData(SQLiteDatabase db, int currentVersion) {
        if (currentVersion == 1) {
            insertDefaultScenes(db);
        }
    }

    private static void insertDefaultScenes(SQLiteDatabase db) {
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_home','zq_scene_icon1',0)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_party','zq_scene_icon2',1)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_out','zq_scene_icon3',2)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_sleep','zq_scene_icon4',3)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_read','zq_scene_icon5',4)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_romantic','zq_scene_icon6',5)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_eat','zq_scene_icon7',6)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_rest','zq_scene_icon8',7)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_movie','zq_scene_icon9',8)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_shower','zq_scene_icon10',9)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_music','zq_scene_icon11',10)");
        db.execSQL("insert into scene (name, icon, orders) values ('ixdelor_game','zq_scene_icon12',11)");
    }
}
