package com.ixdelor.ismartandroid2.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.db.DbLibHelper;

import java.util.Map;

/**
 * Backs up the shared tables (rooms, devices, scenes, rules ...) as JSON for the cloud, one array
 * of row objects per table name, and restores them from such JSON.
 */
public class DataSync {
    private static final String TAG = "DataSync";
    /**
     * Data version sent along with the backup; SysData restores its own tables from version 35,
     * 39 and 40 on.
     */
    public static int ver = 40;

    /**
     * Parents before children, so the rows are inserted in this order and deleted in the reverse.
     */
    private static final String[] TABLES = {"room", "device", "deviceGroup", "IRKey", "IRKeyHXD",
            "gateway", "scene", "action", "sceneAction", "rl_device_gateway", "reminder",
            "rl_reminder_device", "location_scene", "location_scene_config", "sceneTimer",
            "constantTemperature", "nightHelper", "nightHelperConfig", "constantHumidity",
            "constantHumidityDevice", "smartLockMagicHelper", "smartLockMagicHelperConfig",
            "PIRLinkage", "EnvironmentLinkage", "SecurityLinkage", "channelConfig"};

    private Context context;

    public DataSync(Context context) {
        this.context = context;
    }

    public Map<String, Object> getAllData() {
        SQLiteDatabase db = DbLibHelper.getInstance(context).getWritableDatabase();
        JSONObject data = new JSONObject();
        for (String table : TABLES) {
            JSONArray rows = new JSONArray();
            // All rows and all columns of the table.
            Cursor c = db.query(table, null, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        switch (c.getType(i)) {
                            // Integers go out as long, so 64-bit values survive.
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(c.getColumnName(i), c.getLong(i));
                                break;
                            // NULL columns are left out of the row, so on restore they take the
                            // column default.
                            case Cursor.FIELD_TYPE_NULL:
                                break;
                            // Other values go out as strings; SQLite converts numeric text back by
                            // column affinity on insert.
                            default:
                                row.put(c.getColumnName(i), c.getString(i));
                        }
                    }
                    rows.add(row);
                }
            } finally {
                c.close();
            }
            // Every table is present, even empty, so restoring this backup replaces every table.
            data.put(table, rows);
        }
        return data;
    }

    /**
     * Replaces each table the data holds with its rows, in one transaction, then reloads the
     * room and scene managers. Tables the data lacks are left as they are.
     */
    public void updateDataBase(JSONObject data, int MDB) throws Exception {
        GLog.i(TAG, "updateDataBase ver:" + MDB);
        SQLiteDatabase db = DbLibHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Children are deleted before their parents, the reverse of TABLES.
            for (int t = TABLES.length - 1; t >= 0; t--) {
                // Only tables in the data are cleared; an empty array still clears its table.
                if (data.containsKey(TABLES[t])) {
                    db.delete(TABLES[t], null, null);
                }
            }
            for (String table : TABLES) {
                // Null when the table is missing from the data.
                JSONArray rows = data.getJSONArray(table);
                if (rows == null) {
                    continue;
                }
                for (int i = 0; i < rows.size(); i++) {
                    ContentValues cv = new ContentValues();
                    for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                        Object v = e.getValue();
                        // Only Integer and Long are stored as numbers; any other value goes in as
                        // its text.
                        if (v instanceof Integer || v instanceof Long) {
                            cv.put(e.getKey(), ((Number) v).longValue());
                        } else {
                            // A JSON null becomes SQL NULL.
                            cv.put(e.getKey(), v == null ? null : v.toString());
                        }
                    }
                    // A failing row throws, and ending without success rolls back all deletes and
                    // inserts.
                    db.insertOrThrow(table, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after a commit; the managers reload so their data matches the new tables.
        RoomManagerImp.getInstance(context).loadData();
        SceneManagerImp.getInstance(context).loadData();
    }
}
