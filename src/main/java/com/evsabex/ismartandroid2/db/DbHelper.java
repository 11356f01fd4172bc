/*
 * Defines the app's single SQLite database file, the SQL that builds each of its tables, and the
 * column-name constants other code uses to query them. A lazily created shared helper is handed
 * out through two getInstance overloads. The framework then calls onCreate for a new database, or
 * onUpgrade when the stored schema version is below the version field. onCreate builds every table
 * and seeds eight rows into the colors table. onUpgrade relies on switch fall-through, so that
 * from the stored version it applies every later step in order. The nested classes hold only
 * constants: a table name, column names and CREATE statements that both callbacks reuse.
 */
package com.evsabex.ismartandroid2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsabex.ismartandroid2.iSmartApplication;

public class DbHelper extends SQLiteOpenHelper{

	/**
	 * Shared instance; volatile so the double-checked null tests in getInstance see a fully
	 * constructed helper published by another thread.
	 */
	private static volatile DbHelper mInstance= null;
	/**
	 * File name used both by the helper and by the constructor's openOrCreateDatabase call, so
	 * both refer to the same database file.
	 */
	public static String name = "iSmartDB.db";
	/**
	 * Schema version handed to the helper; a stored version lower than this triggers onUpgrade
	 * with the stored value as oldVersion, so raising it needs a matching case added to the switch
	 * there.
	 */
	private static int version = 30;
	
	
	
	/**
	 * Opening and closing the file right away makes sure it exists on disk; a file created this
	 * way has schema version 0, so the first later open through the helper still runs onCreate.
	 */
	public DbHelper(Context context) {
		super(context, name, null, version);
		SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);//如果数据库不存在，创建数据库
		db.close();
	}

	/**
	 * Lazily builds the shared helper from the application context returned by
	 * iSmartApplication.getApp; the second null check inside the lock stops two threads that both
	 * saw null from each building a helper.
	 */
	public static DbHelper getInstance(){
 		if(mInstance == null){
 			synchronized (DbHelper.class) {
				if(mInstance == null){
					mInstance = new DbHelper(iSmartApplication.getApp());
				}
			}
 		}
 		return mInstance;
 	}
	/**
	 * Same lazy construction but with the caller's context; whichever overload runs first fixes
	 * the context, and any context passed after that is ignored because the existing instance is
	 * returned.
	 */
	public static DbHelper getInstance(Context context){
 		if(mInstance == null){
 			synchronized (DbHelper.class) {
				if(mInstance == null){
					
					mInstance = new DbHelper(context);
				}
			}
 		}
 		return mInstance;
 	}
	/**
	 * Runs once for a database with no schema yet and builds every table in its current form, so a
	 * fresh install never goes through onUpgrade; for the lock user table it uses the TEXT-typed
	 * CREATE_SQL rather than CREATE_SQL_24.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CustomCollection.CREATE_SQL);
		db.execSQL(ColorsCollection.CREATE_SQL);
		// Seeds eight preset rows into colors with white 0, perc 1 and orders 0 through 7; only
		// red, green and blue differ between rows, and id is filled in by AUTOINCREMENT.
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (239,255,226,0,1,0)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (236,108,135,0,1,1)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (44,248,150,0,1,2)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (99,195,66,0,1,3)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (137,248,44,0,1,4)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (236,207,108,0,1,5)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (248,126,44,0,1,6)");
		db.execSQL("insert into "+ColorsCollection.TABLE_NAME+" ("+ColorsCollection.RED+", "+ColorsCollection.GREEN+", "+ColorsCollection.BLUE+", "+ColorsCollection.WHITE+", "+ColorsCollection.PERC+", "+ColorsCollection.ORDERS+") values (240,72,56,0,1,7)");
		db.execSQL(TimesCollection.CREATE_SQL);
		db.execSQL(CameraColelction.CREATE_SQL);
		// The two IR cache tables are built without IF NOT EXISTS, so these statements throw if
		// the tables already exist; they run only here, where the database is new.
		db.execSQL(IrCodeCacheCollection.CREATE_SQL);
		db.execSQL(IrCodesBrandCacheCollection.CREATE_SQL);
		//安防报警
		db.execSQL(SafetyDeviceAlarmHistoryCollection.CREATE_SQL);
		//智能门锁
        db.execSQL(SmartLockCollections.CREATE_SQL);
		//门锁报警历史记录
		db.execSQL(SmartLockAlarmHistoryTable.CREATE_SQL);
		//门锁userId
		db.execSQL(LockUserIDHelperCollection.CREATE_SQL);
		//智能开关
		db.execSQL(SmartWallSwitchHelperCollection.CREATE_SQL);
		//门铃
		db.execSQL(DoorBellHelperCollection.CREATE_SQL);

		//人脸识别
		db.execSQL(FaceGroupHelperCollection.CREATE_SQL);

		//网关
		db.execSQL(RouterGatewayInfoHelperCollection.CREATE_SQL);
        
        //猫眼门铃
		db.execSQL(DoorBellCatHelperCollection.CREATE_SQL);
		
	}

	/**
	 * Each case applies the changes introduced after that version and has no break, so execution
	 * falls through every later case until the break in case 30. Example: oldVersion 23 creates
	 * the lock alarm history table, then the INTEGER-typed lock user table, the wall switch and
	 * door bell tables, rebuilds the lock user table with TEXT ids, then adds the face group,
	 * gateway and door bell message tables. Stored versions below 10 match no case and reach
	 * default, which changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch(oldVersion){
		    case 10:
		    case 11:
		    case 12:
		    case 13:
		    case 14:
		    case 15:
		    case 16:
		    case 17:
		    case 18:
		    case 19:
		    case 20:
		    // Versions 10 through 21 share one step: the custom and camera tables are dropped and
		    // rebuilt, which discards every row they held.
		    case 21:
				//自定义设备
				db.execSQL("drop table IF EXISTS "+ CustomCollection.TABLE_NAME);
				db.execSQL(CustomCollection.CREATE_SQL);
				//摄像机
				db.execSQL("drop table IF EXISTS "+CameraColelction.TABLE_NAME);
				db.execSQL(CameraColelction.CREATE_SQL);
		    // Alarm history is dropped and recreated, losing stored alarms; the smart lock table
		    // uses IF NOT EXISTS, so an existing one is kept.
		    case 22:
		    	//安防报警
				db.execSQL("drop table IF EXISTS "+SafetyDeviceAlarmHistoryCollection.TABLE_NAME);
				db.execSQL(SafetyDeviceAlarmHistoryCollection.CREATE_SQL);
				//智能门锁
				db.execSQL(SmartLockCollections.CREATE_SQL);
		    case 23:
				db.execSQL(SmartLockAlarmHistoryTable.CREATE_SQL);
		    case 24:
				// Creates the lock user table with an INTEGER lockUserId; when coming from 24 or
				// earlier, case 27 below then converts it to TEXT, and IF NOT EXISTS leaves an
				// existing table in place for that conversion.
				db.execSQL(LockUserIDHelperCollection.CREATE_SQL_24);
		    case 25:
				//智能开关
				db.execSQL(SmartWallSwitchHelperCollection.CREATE_SQL);
		    case 26:
				//门铃
				db.execSQL(DoorBellHelperCollection.CREATE_SQL);
		    // SQLite cannot change a column type in place, so the table is renamed, recreated with
		    // a TEXT lockUserId, refilled with SELECT * and the copy dropped. SELECT * relies on
		    // both definitions having the same four columns in the same order, and under TEXT
		    // affinity an integer user id copied across is stored as text.
		    case 27:
					//变更锁用户id数据类型
					db.execSQL("ALTER TABLE "+LockUserIDHelperCollection.TABLE_NAME+" RENAME TO temp");
					db.execSQL(LockUserIDHelperCollection.CREATE_SQL);
					db.execSQL("INSERT INTO "+LockUserIDHelperCollection.TABLE_NAME+" SELECT * FROM temp");
					db.execSQL("DROP TABLE temp");
		    // Steps 28 to 30 only add tables with IF NOT EXISTS, so running them against a
		    // database that already has those tables leaves their data alone.
		    case 28:
					//人脸识别
					db.execSQL(FaceGroupHelperCollection.CREATE_SQL);
		    case 29:
					//路由器网关通信
					db.execSQL(RouterGatewayInfoHelperCollection.CREATE_SQL);
		    case 30:
					//猫眼门铃消息推送
					db.execSQL(DoorBellCatHelperCollection.CREATE_SQL);
					// The only break in the upgrade chain, ending the fall-through after the
					// newest step.
					break;
		    default:
					break;
		}
	}
	//猫眼门铃消息表
	public static class DoorBellCatHelperCollection{
		/**
		 * Every column is NOT NULL, so inserts must supply devName, mac, EventId, time and
		 * recordId; an omitted id is assigned by SQLite because INTEGER PRIMARY KEY aliases the
		 * rowid.
		 */
		public static final String TABLE_NAME =  "DoorBellCatMsg";
		public static final String ID        =     "id";
		public static final String DEVNAME    =    "devName";
		public static final String MAC         =   "mac";
		public static final String EVENTID     =   "EventId";
		public static final String TIME        =   "time";
		public static final String RECORDID   =   "recordId";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				DEVNAME + " TEXT NOT NULL,"+
				MAC + " TEXT NOT NULL,"+
				EVENTID+ " INTEGER NOT NULL,"+
				TIME+ " INTEGER NOT NULL,"+
				RECORDID+ " INTEGER NOT NULL)";
	}
	//人脸识别用户表
	public static class FaceGroupHelperCollection{
		/**
		 * Face group rows are keyed by the TEXT uid column, so inserting a second row with the
		 * same uid fails the primary key constraint; all four columns are required.
		 */
		public static final String TABLE_NAME =  "FaceGroupConfig";
		public static final String UUID        =     "uid";
		public static final String USER_INFO    =    "userInfo";
		public static final String PATH         =   "imagePath";
		public static final String GROUD_ID     =   "groupId";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
				UUID + " TEXT NOT NULL PRIMARY KEY," +
				USER_INFO + " TEXT NOT NULL,"+
				PATH + " TEXT NOT NULL,"+
				GROUD_ID+ " TEXT NOT NULL" +
				")";
	}
	//路由器网关信息表
	public static class RouterGatewayInfoHelperCollection{
		/**
		 * iftttEnable and isConfig are INTEGER columns, the usual way of storing flags in SQLite
		 * since it has no boolean type; every column including deviceID is required.
		 */
		public static final String TABLE_NAME =  "RouterGatewayInfo";
		public static final String ID        =     "id";
		public static final String DEVICE_ID  =     "deviceID";
		public static final String MAC         =   "mac";
		public static final String LOCAL_IP     =    "localIP";
		public static final String LAN_IP         =   "lanIP";
		public static final String WAN_IP     =   "wanIP";
		public static final String WIFI_NAME    =    "wifiName";
		public static final String IFTTT_ENABLE         =   "iftttEnable";
		public static final String IS_CONFIG =   "isConfig";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				DEVICE_ID + " INTEGER NOT NULL," +
				MAC + " TEXT NOT NULL,"+
				LOCAL_IP+ " TEXT NOT NULL,"+
				LAN_IP+ " TEXT NOT NULL,"+
				WAN_IP + " TEXT NOT NULL,"+
				WIFI_NAME + " TEXT NOT NULL,"+
				IFTTT_ENABLE+ " INTEGER NOT NULL,"+
				IS_CONFIG + " INTEGER NOT NULL)";
	}
	
	//门铃配置表
		public static class DoorBellHelperCollection{
			/**
			 * Every row's mac must match an addr value in the device table; with SQLite
			 * foreign-key enforcement switched on for the connection, deleting or changing that
			 * device row removes or updates the matching rows here.
			 */
			public static final String TABLE_NAME =  "DoorBellConfig";
			public static final String ID        =     "id";
			public static final String SERVER_ID    =    "serverId";
			public static final String DEVICE_TYPE         =   "deviceType";
			public static final String MAC     =   "mac";
			public static final String FUN         =   "fun";
			public static final String PATH        =   "path";
			public static final String TIME        =   "time";
			public static final String DATA    =    "data";
			
			public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
					ID + " INTEGER NOT NULL PRIMARY KEY," +
					SERVER_ID + " TEXT NOT NULL," +
					DEVICE_TYPE + " TEXT NOT NULL,"+
					MAC+ " TEXT NOT NULL,"+
					FUN+ " INTEGER NOT NULL,"+
					PATH + " TEXT NOT NULL,"+
					TIME + " TEXT NOT NULL,"+
					DATA+" TEXT NOT NULL,"+
					"FOREIGN KEY("+MAC+") REFERENCES device(addr) ON DELETE CASCADE ON UPDATE CASCADE)";
		}
		public static class SmartWallSwitchHelperCollection{
			/**
			 * Rows hang off device(id) through deviceId with cascading delete and update, under
			 * the same foreign-key condition as the door bell table; num and configMode are
			 * integers, value is free text.
			 */
			public static final String TABLE_NAME =  "smartWallSwitchConfig";
			public static final String ID        =     "id";
			public static final String DEVICE_ID    =    "deviceId";
			public static final String CONFIG_MODE         =   "configMode";
			public static final String NUM     =   "num";
			public static final String VALUE         =   "value";
			public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
					ID + " INTEGER NOT NULL PRIMARY KEY," +
					DEVICE_ID + " INTEGER NOT NULL," +
					CONFIG_MODE + " INTEGER NOT NULL,"+
					NUM+ " INTEGER NOT NULL,"+
					VALUE + " TEXT NOT NULL,"+
					"FOREIGN KEY("+DEVICE_ID+") REFERENCES device(id) ON DELETE CASCADE ON UPDATE CASCADE)";
		}

	/**
	 * 锁ID与锁器件的对应表
	 */
	public static class LockUserIDHelperCollection{

		/**
		 * Two definitions of the same table: CREATE_SQL_24, with an INTEGER lockUserId, is used
		 * only by the version 24 upgrade step, and CREATE_SQL, with a TEXT lockUserId, by onCreate
		 * and the version 27 rebuild, so both must keep the same column order for the SELECT *
		 * copy.
		 */
		public static final String TABLE_NAME =  "lockUserIdIdentify";
		public static final String ID          = "id";
		public static final String DEVICE_ADDR =     "deviceAddr";
		public static final String LOCK_USER_ID =   "lockUserId";
		public static final String USER_NAME    =   "userName";

		public static final String CREATE_SQL_24 = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				DEVICE_ADDR + " TEXT NOT NULL," +
				LOCK_USER_ID + " INTEGER NOT NULL," +
				USER_NAME + " TEXT NOT NULL)";


		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				DEVICE_ADDR + " TEXT NOT NULL," +
				LOCK_USER_ID + " TEXT NOT NULL," +
				USER_NAME + " TEXT NOT NULL)";
	}

	/**
	 * 门锁开锁历史记录表
	 */
	public static class SmartLockAlarmHistoryTable{
		/**
		 * Only id is required here, so rows may leave any other column null; time is stored as
		 * TEXT, while type, openMethod and read are INTEGER.
		 */
		public static final String TABLE_NAME =  "smartLockAlarmHistory";
		public static final String ID          = "id";
		public static final String USER_NAME    =    "userName";
		public static final String DEV_MAC       =   "devMac";
		public static final String TYPE          =   "type";
		public static final String TIME          =   "time";
		public static final String DEV_NAME      =   "devName";
		public static final String ROOM          =   "room";
		public static final String OPEN_METHOD   =   "openMethod";
		public static final String IS_READ       =   "read";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				USER_NAME + " TEXT,"+
				DEV_MAC+ " TEXT,"+
				TIME+ " TEXT,"+
				DEV_NAME+ " TEXT,"+
				ROOM+ " TEXT,"+
				TYPE + " INTEGER,"+
				OPEN_METHOD + " INTEGER,"+
				IS_READ + " INTEGER" +
				")";
	}

	public static class SmartLockCollections{
		/**
		 * All five columns are NOT NULL; deviceId, userId and lastTime are integers and pwd is
		 * text, so inserts must supply each of them except id, which SQLite assigns.
		 */
		public static final String TABLE_NAME =  "smartLock";
		public static final String ID          = "id";
		public static final String DEVICE_ID    =    "deviceId";
		public static final String USER_ID       =   "userId";
		public static final String PASSWORD          =   "pwd";
		public static final String LASTTIME          =   "lastTime";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				DEVICE_ID + " INTEGER NOT NULL,"+
				USER_ID+ " INTEGER NOT NULL,"+
				PASSWORD+ " TEXT NOT NULL,"+
				LASTTIME+ " INTEGER NOT NULL" +
				")";
	}
	/**
	 * 安防报警记录表
	 */
	public static class SafetyDeviceAlarmHistoryCollection{
		/**
		 * Same layout as the lock alarm history, minus openMethod and plus devType, but read is
		 * declared TEXT here rather than INTEGER, so values stored in it take text affinity.
		 */
		public static final String TABLE_NAME =  "alarmHistory";
		public static final String ID          = "id";
		public static final String USER_NAME    =    "userName";
		public static final String DEV_MAC       =   "devMac";
		public static final String DEV_TYPE      =   "devType";
		public static final String TYPE          =   "type";
		public static final String TIME          =   "time";
		public static final String DEV_NAME      =   "devName";
		public static final String ROOM          =   "room";
		public static final String IS_READ       =   "read";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
				ID + " INTEGER NOT NULL PRIMARY KEY," +
				USER_NAME + " TEXT,"+
				DEV_MAC+ " TEXT,"+
				TIME+ " TEXT,"+
				DEV_TYPE + " TEXT,"+
				DEV_NAME+ " TEXT,"+
				ROOM+ " TEXT,"+
				TYPE + " INTEGER,"+
				IS_READ + " TEXT"+
				")";
	}	
	public static class SqlCondition{
		/**
		 * SQL keywords kept as strings for building queries; and/or are lower-case, which SQLite
		 * accepts because its keywords are case-insensitive.
		 */
		public static final String DISTINCT = "DISTINCT";
		public static final String AND    =    "and";
		public static final String OR        =   "or";
	}
	
	public static class CameraColelction{
		/**
		 * id uses AUTOINCREMENT, so ids of deleted rows are not reused; reserve is the only
		 * nullable column.
		 */
		public static final String TABLE_NAME =  "camera";
		public static final String ID          = "id";
		public static final String CAMERA_ID =     "cameraId";
		public static final String LOGIN_NAME =   "loginName";
		public static final String LOGIN_PWD    =   "loginPwd";
		public static final String RESERVE      =   "reserve";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( " +
				ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
				CAMERA_ID + " TEXT NOT NULL,"+
				LOGIN_NAME + " TEXT NOT NULL," +
				LOGIN_PWD + " TEXT NOT NULL, " +
				RESERVE + " TEXT" +
				")";
	}

	public static class IrCodeCacheCollection{
		/**
		 * CodeLen is the only column with an explicit NULL default; iremoteType may also be null,
		 * and every other column is required.
		 */
		public static final String TABLE_NAME =  "IRCodesCache";
		public static final String CODE_ID          =    "CodeID";
		public static final String MODEL_ID          =    "ModelID";
		public static final String DISPLAY_NAME      =    "DisplayName";
		public static final String KEY_NAME          =    "KeyName";
		public static final String BRAND_ID          =    "brandId";
		public static final String CODE_DATA         =    "CodeData";
		public static final String ENABLE            =    "Enable";
		public static final String IR_REMOTE_TYPE    =    "iremoteType";           //红外遥控器类别
		public static final String CODE_LEN          =    "CodeLen";               //红外码长度
		public static final String DEVICE_TYPE       =    "DeviceType";            //红外遥控设备类型
		public static final String CREATE_SQL        = "CREATE TABLE IRCodesCache (" +
				CODE_ID                  +        " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"            +
				MODEL_ID                 +        " INTEGER NOT NULL,"            +
				DISPLAY_NAME             +        " TEXT NOT NULL,"               +
				KEY_NAME                 +        " INTEGER NOT NULL,"            +
				BRAND_ID                 +        " INTEGER NOT NULL,"            +
				CODE_DATA                +        " TEXT NOT NULL,"               +
				ENABLE                   +        " INTEGER NOT NULL,"            +
				IR_REMOTE_TYPE           +        " TEXT, "                       +
				CODE_LEN                 +        " INTEGER NULL DEFAULT NULL,"   +
				DEVICE_TYPE              +        " TEXT NOT NULL)";

	}
	public static class IrCodesBrandCacheCollection{
		/**
		 * language and iremoteType may be null, while DisplayName and DeviceType are required on
		 * every insert.
		 */
		public static final String TABLE_NAME =  "IRCodesBrandCache";

		public static final String CODE_ID          =    "CodeID";
		public static final String DISPLAY_NAME      =    "DisplayName";
		public static final String LANGUAGE          =    "language";       //语言编码
		public static final String IR_REMOTE_TYPE    =    "iremoteType";    //红外遥控器类别
		public static final String DEVICE_TYPE       =    "DeviceType";     //红外设备类型
		public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" (" +
				CODE_ID         + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"   +
				DISPLAY_NAME    + " TEXT NOT NULL,"     +
				LANGUAGE        + " TEXT, "             +
				IR_REMOTE_TYPE  + " TEXT, "             +
				DEVICE_TYPE     + " TEXT NOT NULL)";
	}
	public static class ColorsCollection{
		/**
		 * perc is a TEXT column, so the value 1 seeded by onCreate is stored as text; orders is
		 * the only required column besides id.
		 */
		public static final String TABLE_NAME =  "colors";
		
		public static final String ID = "id";
		public static final String RED = "red";
		public static final String GREEN = "green";
		public static final String BLUE = "blue";
		public static final String WHITE = "white";
		public static final String PERC = "perc";
		public static final String ORDERS = "orders";
		
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( " +
				ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
				RED + " INTEGER, " +
				GREEN + " INTEGER, " +
				BLUE + " INTEGER, " +
				WHITE + " INTEGER, " +
				PERC + " TEXT, " +
				ORDERS + " INTEGER NOT NULL" +
				")";
	}
	public static class TimesCollection{
		/**
		 * Open and close times are stored as TEXT per device mac, with orders required on every
		 * row.
		 */
		public static final String TABLE_NAME =  "times";
		
		public static final String ID = "id";
		public static final String DEV_MAC = "devMac";
		public static final String TIME_OPEN = "timeOpen";
		public static final String TIME_CLOSE = "timeClose";
		public static final String ORDERS = "orders";
		
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( " +
				ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
				DEV_MAC + " TEXT, " +
				TIME_OPEN + " TEXT, " +
				TIME_CLOSE + " TEXT, " +
				ORDERS + " INTEGER NOT NULL" +
				")";
	}
	public static class CustomCollection{
		/**
		 * tag, x, y and type must be set on every insert, while name and deviceId may be null.
		 */
		public static final String TABLE_NAME =  "custom";
		
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String DEVICE_ID = "deviceId";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String TAG = "tag";
		public static final String TYPE = "type";
		
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( " +
				ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
				NAME + " TEXT, " +
				DEVICE_ID + " TEXT, " +
				TAG + " INTEGER NOT NULL," +
				X + " INTEGER NOT NULL," +
				Y + " INTEGER NOT NULL," +
				TYPE + " INTEGER NOT NULL" +
				")";
	}
}
