/*
 * Manages the app's local SQLite database through one shared SQLiteOpenHelper, which other code
 * obtains from getInstance. The constructor creates the database file if it is absent. On a fresh
 * file, Android then calls onCreate to build every table at the current schema version and seed
 * preset rows. On an older file it calls onUpgrade, which replays the schema steps between the
 * stored version and the current one. onOpen turns on foreign-key enforcement each time a
 * connection opens, so the cascade clauses declared by both paths take effect, and the Context
 * kept from construction is handed to the room seeder in onCreate.
 */
package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Each schema change appears twice: in onCreate, which describes the final layout for new
 * installs, and as a case in onUpgrade, which brings an older file to that same layout; the
 * version field ties the two together.
 */
public class DbLibHelper extends SQLiteOpenHelper {
    /**
     * Tag for GLog messages from onCreate; onUpgrade logs under its own literal tag instead.
     */
    private static final String TAG = "DbLibHelper";
    /**
     * File name passed both to the superclass and to openOrCreateDatabase in the constructor, so
     * both address the same file. It is public and not final, so a new value only affects which
     * file is opened if it is set before the first getInstance call builds the helper.
     */
    public static String name = "iSmartLibDB.db";
    // 每当修改了数据库的结构，这个版本必须+1
    private static int version = 24;
    /**
     * volatile so that a thread reading the field outside the synchronized block in getInstance
     * sees a fully constructed helper, which the double-checked locking there relies on.
     */
    private static volatile DbLibHelper mInstance = null;

    /**
     * String constants for SQL keywords that query code can join into clauses; SQLite reads
     * keywords without regard to case, so the mixed casing makes no difference.
     */
    public static class SqlCondition {
        public static final String AND = "and";
        public static final String OR = "or";
        public static final String DISTINCT = "DISTINCT";
    }

    /**
     * The superclass constructor only records the name and version; no schema work happens until a
     * readable or writable database is first requested.
     */
    public DbLibHelper(Context context) {
        super(context, name, null, version);
        // Stored here so that onCreate, which runs later on first database access, can pass it to
        // RoomDataHelper.
        this.context = context;

        // Opens the file in mode 0, creating it if absent, and closes it at once so the file
        // exists on disk. A file created this way has user_version 0, so the first
        // getWritableDatabase still treats it as new and calls onCreate rather than onUpgrade.
        SQLiteDatabase db = this.context.openOrCreateDatabase(DbLibHelper.name, 0, null);
        db.close();
    }

    /**
     * Returns the single helper, building it on the first call. The first caller's context is kept
     * for the life of the helper, and contexts passed on later calls are ignored. The outer null
     * check skips locking once the instance exists; the inner check under the class lock stops two
     * threads that both saw null from building two helpers.
     */
    public static DbLibHelper getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (DbLibHelper.class) {
                if (mInstance == null) {
                    mInstance = new DbLibHelper(mContext);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Runs once, on a file with no schema version, inside a transaction opened by
     * SQLiteOpenHelper; if any statement or seeder throws, everything is rolled back and no
     * version is written, so the next open tries again. The tables here already carry every column
     * that onUpgrade adds piecemeal, for example sceneTimer's timeZone, server and serverType,
     * which older files gain in cases 7 and 11.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        GLog.i(TAG, "onCreate database.  version:" + version);

        // Room names are unique, so inserting a room whose name already exists fails with a
        // constraint error; orders has no default, so every insert must supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL UNIQUE," +
                "img TEXT NOT NULL," +
                "devId INTEGER," +
                "orders INTEGER NOT NULL)");
        // Both name and addr are unique, so a second device with the same address is rejected. The
        // generated id is what the child tables below reference through cascading foreign keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS device (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL UNIQUE, " +
                "devicetype INTEGER NOT NULL, " +
                "rctype TEXT NOT NULL, " +
                "ver INTEGER NOT NULL," +
                "addr TEXT NOT NULL UNIQUE, " +
                "icon TEXT," +
                "roomId INTEGER, " +
                "systemid TEXT, " +
                "visible INTEGER, " +
                "orders INTEGER NOT NULL, " +
                "devAlias TEXT)");
        // Both columns reference device rows, so once foreign keys are on, deleting either the
        // main device or a member removes the group row.
        db.execSQL("CREATE TABLE IF NOT EXISTS deviceGroup ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "deviceType INTEGER NOT NULL, " +
                "mainDevId INTEGER NOT NULL, " +
                "memberDevId INTEGER NOT NULL, " +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(mainDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(memberDevId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");
        // id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted highest row; rows are removed when their device is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS IRKey ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "name INTEGER NOT NULL, " +
                "deviceid INTEGER NOT NULL, " +
                "codeType INTEGER, " +
                "cmd TEXT," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS IRKeyHXD (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "deviceid INTEGER NOT NULL," +
                "codeGroup INTEGER NOT NULL," +
                "data TEXT NOT NULL," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS gateway ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "deviceid INTEGER NOT NULL," +
                "longitude TEXT," +
                "latitude TEXT," +
                "altitude TEXT," +
                "addressCN TEXT," +
                "addressEN TEXT," +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(deviceid) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS scene (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL UNIQUE, " +
                "icon TEXT NOT NULL, " +
                "orders INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS action ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "deviceType INTEGER NOT NULL, " +
                "cmd INTEGER, " +
                "icon TEXT , " +
                "data TEXT , " +
                "orders INTEGER NOT NULL)");
        // Each row stores the action name, command, device address, type and version alongside the
        // ids. The three foreign keys remove the row when its scene, action or device is deleted,
        // and devId may be null, which leaves such a row tied to no device.
        db.execSQL("CREATE TABLE IF NOT EXISTS sceneAction ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sceneId INTEGER NOT NULL," +
                "actionId INTEGER NOT NULL, " +
                "actionName TEXT NOT NULL," +
                "cmd INTEGER NOT NULL," +
                "devId INTEGER," +
                "devMac TEXT, " +
                "devType INTEGER NOT NULL, " +
                "devVer INTEGER NOT NULL, " +
                "data TEXT, " +
                "orders INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(actionId) REFERENCES action(id) ON DELETE CASCADE ON UPDATE CASCADE," +
                "FOREIGN KEY(devId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");
        // The UNIQUE constraint on deviceId allows at most one gateway mapping per device, while
        // gatewayId carries no constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS rl_device_gateway (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "gatewayId TEXT," +
                "deviceId TEXT UNIQUE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)");

        // Seeds preset action batches. Each argument except 1 matches an onUpgrade case that
        // inserts the same batch into an older file (4, 8, 10, 13, 14, 17, 18, 19 and 22), so a
        // fresh install holds every batch an upgraded file gains. These calls must follow creation
        // of the action table.
        ActionDataHelper.insertActions(db, 1);
        ActionDataHelper.insertActions(db, 4);
        ActionDataHelper.insertActions(db, 8);
        ActionDataHelper.insertActions(db, 10);
        ActionDataHelper.insertActions(db, 13);
        ActionDataHelper.insertActions(db, 14);
        ActionDataHelper.insertActions(db, 17);
        ActionDataHelper.insertActions(db, 18);
        ActionDataHelper.insertActions(db, 19);
        ActionDataHelper.insertActions(db, 22);

        // Needs the Context stored by the constructor and runs after the room and scene tables
        // exist; both seeders receive the current version.
        RoomDataHelper.insertRoom(context, db, version);
        SceneDataHelper.insertData(db, version);

        db.execSQL("CREATE TABLE IF NOT EXISTS reminder (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "type INTEGER NOT NULL," +
                "status INTEGER NOT NULL)");
        // Cascades on both keys, so a link row goes away when either its reminder or its device is
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "reminderId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE," +
                "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS location_scene (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "gatewayId INTEGER," +
                "distance INTEGER)");
        // Rows cascade from their location_scene, but sceneId has no foreign key, so deleting a
        // scene does not touch them.
        db.execSQL("CREATE TABLE IF NOT EXISTS location_scene_config (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "locationSceneId INTEGER NOT NULL," +
                "schemaType INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "status INTEGER," +
                "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE)");

        // The first five tables of this kind (sceneTimer, constantTemperature, nightHelper,
        // constantHumidity, smartLockMagicHelper) gain timeZone, server and serverType on older
        // files only through upgrade cases 7 and 11, with defaults of '' and 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS sceneTimer (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "sceneId INTEGER NOT NULL," +
                "time TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "repeat INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS constantTemperature (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "temperature INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS nightHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "nightHelperId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidity (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "humidity INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "mainId INTEGER NOT NULL," +
                "deviceId INTEGER NOT NULL," +
                "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");

        // smartLockMagicHelper reaches this same set of 13 columns on an older file by case 5's
        // nine columns plus timeZone, server, serverType and userIds from cases 7, 11 and 16.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "serviceId INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "userName TEXT," +
                "name TEXT," +
                "SMARTLOCKId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "userIds TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE)");
        // lockScenceId carries no foreign key, so this table cascades only from its
        // smartLockMagicHelper row, matching the shape that upgrade case 6 rebuilds.
        db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "smartLockMagicHelperId INTEGER NOT NULL," +
                "lockScenceId INTEGER NOT NULL," +
                "number INTEGER," +
                "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE )");

        // Only PIRId cascades, from device; haveBodySceneId and nobodySceneId are stored without a
        // link to the scene table.
        db.execSQL("CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "PIRId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "haveBodySceneId INTEGER NOT NULL," +
                "nobodySceneId INTEGER NOT NULL," +
                "toNobodyTimeInterval INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE)");

        // Rows are removed with their room; logic and logicValue are required text values.
        db.execSQL("CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "configId INTEGER NOT NULL," +
                "userName TEXT," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "status INTEGER NOT NULL," +
                "roomId INTEGER NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "scheme INTEGER NOT NULL," +
                "logic TEXT NOT NULL," +
                "logicValue TEXT NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");

        // Rows are removed when the device named by securityId is deleted; sceneId has no foreign
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS SecurityLinkage (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "name TEXT," +
                "userName TEXT," +
                "configId INTEGER NOT NULL," +
                "securityId INTEGER NOT NULL," +
                "startTime TEXT NOT NULL," +
                "endTime TEXT NOT NULL," +
                "timeZone TEXT NOT NULL," +
                "sceneId INTEGER NOT NULL," +
                "status INTEGER NOT NULL," +
                "server TEXT NOT NULL," +
                "serverType INTEGER NOT NULL," +
                "FOREIGN KEY(securityId) REFERENCES device(id) ON DELETE CASCADE)");

        //红外指令自由学习表
        db.execSQL("CREATE TABLE IF NOT EXISTS channelConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "deviceId INTEGER NOT NULL," +
                "configId INTEGER NOT NULL," +
                "configValue TEXT NOT NULL," +
                "irValue TEXT NOT NULL," +
                "sendInterval INTEGER NOT NULL," +
                "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");
    }

    /**
     * Context from the first getInstance call, kept for the life of the singleton and read only in
     * onCreate.
     */
    private Context context;

    /**
     * Runs when the file's stored version is below the constructor's version, inside a transaction
     * that SQLiteOpenHelper commits and stamps with the new version only if every step succeeds.
     * The switch has no break, so execution enters at the case equal to verOld and falls through
     * every later case; verNew does not bound it. For verOld 16 the steps are: add userIds, insert
     * batches 17, 18 and 19, create SecurityLinkage, add devAlias, insert batch 22, then create
     * channelConfig.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int verOld, int verNew) {
        GLog.i("olife", "-----verOld=" + verOld + "----verNew=" + verNew);
        // Each case N holds the step that takes a file from version N to the next one; case 23
        // creates channelConfig to reach version 24, and case 24 is empty because it is the
        // current version.
        switch (verOld) {
            case 1:
                // Case 1 creates tables in their early column sets. For example, sceneTimer gets
                // six columns here, gains timeZone in case 7 and server and serverType in case 11,
                // and so ends with the same nine columns as in onCreate. IF NOT EXISTS keeps each
                // statement from failing on a file that already has the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS reminder (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "status INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS rl_reminder_device (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "reminderId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(reminderId) REFERENCES reminder(id) ON DELETE CASCADE)");

                db.execSQL("CREATE TABLE IF NOT EXISTS location_scene (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT NOT NULL," +
                        "gatewayId INTEGER," +
                        "distance INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS location_scene_config (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "locationSceneId INTEGER NOT NULL," +
                        "schemaType INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "status INTEGER," +
                        "FOREIGN KEY(locationSceneId) REFERENCES location_scene(id) ON DELETE CASCADE)");

                db.execSQL("CREATE TABLE IF NOT EXISTS sceneTimer (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "sceneId INTEGER NOT NULL," +
                        "time TEXT NOT NULL," +
                        "repeat INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(sceneId) REFERENCES scene(id) ON DELETE CASCADE)");

                db.execSQL("CREATE TABLE IF NOT EXISTS constantTemperature (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "temperature INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");
            // No break precedes this label, so a file at version 1 continues here and through
            // every later case.
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS nightHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE)");

                db.execSQL("CREATE TABLE IF NOT EXISTS nightHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "nightHelperId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(nightHelperId) REFERENCES nightHelper(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");

            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidity (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "humidity INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");

                db.execSQL("CREATE TABLE IF NOT EXISTS constantHumidityDevice (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "mainId INTEGER NOT NULL," +
                        "deviceId INTEGER NOT NULL," +
                        "FOREIGN KEY(mainId) REFERENCES constantHumidity(id) ON DELETE CASCADE," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");
            // Inserts the same batch that onCreate inserts, so upgraded and fresh files hold the
            // same presets.
            case 4:
                ActionDataHelper.insertActions(db, 4);
            // smartLockMagicHelper starts with nine columns here; timeZone, server, serverType and
            // userIds come in cases 7, 11 and 16.
            case 5:
                db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelper (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "serviceId INTEGER NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "userName TEXT," +
                        "name TEXT," +
                        "SMARTLOCKId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "FOREIGN KEY(SMARTLOCKId) REFERENCES device(id) ON DELETE CASCADE)");
                db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "scenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE " +
                        "FOREIGN KEY(scenceId) REFERENCES scene(id) ON DELETE CASCADE)");
            // Rebuilds smartLockMagicHelperConfig to rename scenceId to lockScenceId and drop its
            // scene foreign key, using rename, create, copy and drop, since older SQLite ALTER
            // TABLE cannot rename a column. SELECT * copies by position, which works because both
            // layouts have four columns in the same order. The rename fails if a table named temp
            // already exists.
            case 6:
                db.execSQL("ALTER TABLE smartLockMagicHelperConfig RENAME TO temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS smartLockMagicHelperConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "smartLockMagicHelperId INTEGER NOT NULL," +
                        "lockScenceId INTEGER NOT NULL," +
                        "number INTEGER," +
                        "FOREIGN KEY(smartLockMagicHelperId) REFERENCES smartLockMagicHelper(id) ON DELETE CASCADE )");
                db.execSQL("INSERT INTO smartLockMagicHelperConfig SELECT * FROM temp");
                db.execSQL("DROP TABLE temp");
            // SQLite refuses ADD COLUMN with NOT NULL unless a non-null default is given, so every
            // existing row receives '' as its timeZone.
            case 7:
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN timeZone TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN timeZone TEXT NOT NULL default ''");
            case 8:
                ActionDataHelper.insertActions(db, 8);
            case 9:
                db.execSQL("CREATE TABLE IF NOT EXISTS PIRLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "PIRId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "haveBodySceneId INTEGER NOT NULL," +
                        "nobodySceneId INTEGER NOT NULL," +
                        "toNobodyTimeInterval INTEGER NOT NULL," +
                        "FOREIGN KEY(PIRId) REFERENCES device(id) ON DELETE CASCADE)");
            case 10:
                ActionDataHelper.insertActions(db, 10);
            // All six tables exist by now, because earlier cases reached by fall-through created
            // them; existing rows receive '' for server and 0 for serverType.
            case 11:
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantTemperature ADD COLUMN serverType INTEGER NOT NULL default 0");

                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE constantHumidity ADD COLUMN serverType INTEGER NOT NULL default 0");

                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE sceneTimer ADD COLUMN serverType INTEGER NOT NULL default 0");

                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE nightHelper ADD COLUMN serverType INTEGER NOT NULL default 0");

                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN serverType INTEGER NOT NULL default 0");

                addFieldOne(db, "ALTER TABLE PIRLinkage ADD COLUMN server TEXT NOT NULL default ''");
                addFieldOne(db, "ALTER TABLE PIRLinkage ADD COLUMN serverType INTEGER NOT NULL default 0");
            // Case 12 has no statements and falls straight into case 13, so a file at version 12
            // or 13 inserts batch 13 next.
            case 12:
            case 13:
                ActionDataHelper.insertActions(db, 13);
            case 14:
                ActionDataHelper.insertActions(db, 14);
            case 15:
                db.execSQL("CREATE TABLE IF NOT EXISTS EnvironmentLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "configId INTEGER NOT NULL," +
                        "userName TEXT," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "roomId INTEGER NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "scheme INTEGER NOT NULL," +
                        "logic TEXT NOT NULL," +
                        "logicValue TEXT NOT NULL," +
                        "server TEXT NOT NULL," +
                        "serverType INTEGER NOT NULL," +
                        "FOREIGN KEY(roomId) REFERENCES room(id) ON DELETE CASCADE)");
            case 16:
                // NOT NULL needs a default for ADD COLUMN, so existing lock helpers receive '' as
                // their userIds.
                addFieldOne(db, "ALTER TABLE smartLockMagicHelper ADD COLUMN userIds TEXT NOT NULL default ''");
            case 17:
                ActionDataHelper.insertActions(db, 17);
            case 18:
                ActionDataHelper.insertActions(db, 18);
            // SecurityLinkage is created here with its full column set, so no later case alters
            // it.
            case 19:
                ActionDataHelper.insertActions(db, 19);
                db.execSQL("CREATE TABLE IF NOT EXISTS SecurityLinkage (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "name TEXT," +
                        "userName TEXT," +
                        "configId INTEGER NOT NULL," +
                        "securityId INTEGER NOT NULL," +
                        "startTime TEXT NOT NULL," +
                        "endTime TEXT NOT NULL," +
                        "timeZone TEXT NOT NULL," +
                        "sceneId INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "server TEXT NOT NULL," +
                        "serverType INTEGER NOT NULL," +
                        "FOREIGN KEY(securityId) REFERENCES device(id) ON DELETE CASCADE)");
            case 21:
                // Existing devices receive '' as their alias; onCreate declares devAlias without a
                // default, so on a fresh file a device inserted without an alias holds NULL
                // instead.
                addFieldOne(db, "ALTER TABLE device ADD COLUMN devAlias TEXT default ''");
            case 22:
                ActionDataHelper.insertActions(db, 22);
            // Final step for files at version 23; this channelConfig definition matches the one in
            // onCreate column for column.
            case 23:
                //添加红外指令自由学习配置表
                db.execSQL("CREATE TABLE IF NOT EXISTS channelConfig (" +
                        "id INTEGER NOT NULL PRIMARY KEY," +
                        "deviceId INTEGER NOT NULL," +
                        "configId INTEGER NOT NULL," +
                        "configValue TEXT NOT NULL," +
                        "irValue TEXT NOT NULL," +
                        "sendInterval INTEGER NOT NULL," +
                        "FOREIGN KEY(deviceId) REFERENCES device(id) ON DELETE CASCADE)");
            // The current version has no step; a step for the next version would go under this
            // label, followed by a new one.
            case 24:
        }
    }

    /**
     * Runs one ALTER TABLE statement exactly as given, which appends the column after the existing
     * ones and keeps every row. SQLite throws if the column already exists, and the exception
     * aborts the whole upgrade transaction.
     */
    private void addFieldOne(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Adds a column by rebuilding the table. The caller's sql must create a table with the same
     * name, the old columns in the same order and exactly one more at the end, because SELECT *,''
     * copies each row by position with '' last. Example: a row (1, 'a') from columns id, name
     * becomes (1, 'a', '') under id, name, note. The step fails if a table named temp already
     * exists.
     */
    private void addFieldOne(SQLiteDatabase db, String table, String sql) {
        db.execSQL("ALTER TABLE " + table + " RENAME TO temp");
        db.execSQL(sql);
        db.execSQL("INSERT INTO " + table + " SELECT *,'' FROM temp");
        db.execSQL("DROP TABLE temp");
    }

    /**
     * Same rebuild as above for two trailing columns. The copy appends '' and then 0, so the new
     * table must end with a column taking text and then one taking a number, as server and
     * serverType do; for example, a row (3, 'x') becomes (3, 'x', '', 0).
     */
    private void addFieldTwo(SQLiteDatabase db, String table, String sql) {
        db.execSQL("ALTER TABLE " + table + " RENAME TO temp");
        db.execSQL(sql);
        db.execSQL("INSERT INTO " + table + " SELECT *,'',0 FROM temp");
        db.execSQL("DROP TABLE temp");
    }

}
