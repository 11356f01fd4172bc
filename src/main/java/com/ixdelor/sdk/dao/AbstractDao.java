/*
 * Subclasses set tableName and implement parseItem. The base supplies the DaoInterface operations
 * over the writable database from DbLibHelper, reopening it whenever it has been closed. Reads
 * build SQL from the table name and the caller's column conditions, run it through rawQuery and
 * turn each row into a model with parseItem. The list insert and update run inside one
 * transaction, so an exception on any item rolls back the whole list.
 */
package com.ixdelor.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.db.DbLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the DAOs over iSmartLibDB.db. A row is written from the model's getDBMap (field names are
 * the column names), with its values bound as parameters; where clauses are the callers' own SQL,
 * joined by mode (and when null).
 */
public abstract class AbstractDao<T extends BaseModel> implements DaoInterface<T> {
    private static final String TAG = "AbstractDao";
    /**
     * Null until the subclass constructor sets it after super.
     */
    protected String tableName;
    protected SQLiteDatabase db;
    protected DbLibHelper helper;

    public AbstractDao(Context context) {
        helper = DbLibHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public abstract T parseItem(Cursor cursor);

    private SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    @Override
    public void beginTransaction() {
        open().beginTransaction();
    }

    @Override
    public void commitTransaction() {
        // Uses db directly, so it must follow beginTransaction on the same DAO; endTransaction
        // without setTransactionSuccessful rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void rollbakcTransaction() {
        db.endTransaction();
    }

    @Override
    public List<T> selectQuery(String sql) throws Exception {
        return query(sql, null);
    }

    private List<T> query(String sql, String[] args) {
        GLog.v(TAG, "selectQuery:" + sql);
        List<T> list = new ArrayList<T>();
        // A null args array binds no parameters.
        Cursor cursor = open().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(parseItem(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public int insertItem(T t) throws Exception {
        // insertOrThrow throws on failure instead of returning -1; the long row id is cast to int.
        return (int) open().insertOrThrow(tableName, null, toValues(t.getDBMap()));
    }

    @Override
    public int[] insertItem(List<T> list) throws Exception {
        int[] ids = new int[list.size()];
        SQLiteDatabase d = open();
        d.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                // insertItem calls open(), which returns the same database while it is open, so
                // every insert joins this transaction.
                ids[i] = insertItem(list.get(i));
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return ids;
    }

    /**
     * Updates the row with the model's id; false when the model has no id or no row has it.
     */
    @Override
    public boolean updateItem(T t) throws Exception {
        Map<String, Object> map = t.getDBMap();
        // Taken out of the map so the id is only used in the where clause and is not also written
        // as a column: id 7 updates "id=?" with "7".
        Object id = map.remove("id");
        if (id == null) {
            return false;
        }
        return open().update(tableName, toValues(map), "id=?", new String[]{id.toString()}) > 0;
    }

    @Override
    public boolean updateItemById(List<T> list) throws Exception {
        boolean ret = true;
        SQLiteDatabase d = open();
        d.beginTransaction();
        try {
            for (T t : list) {
                // &= does not short-circuit, so every item is still updated after one returns
                // false; the result is true only if all of them matched a row.
                ret &= updateItem(t);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return ret;
    }

    /**
     * The third argument is the order-by column (callers pass "orders").
     */
    @Override
    public List<T> getItemByFeiled(List<String> fileds, String mode, String order) throws Exception {
        String sql = "select * from " + tableName + where(fileds, mode);
        if (order != null) {
            sql += " order by " + order;
        }
        return query(sql, null);
    }

    /**
     * Rows whose column field holds one of values (bound as parameters), ordered by order.
     */
    @Override
    public List<T> getItemInFeiled(String field, List<String> values, String order) throws Exception {
        StringBuilder sql = new StringBuilder("select * from " + tableName);
        String[] args = null;
        // Null or empty values give no where clause, so every row comes back; ["3", "5"] gives "
        // where field in (?,?)" with both values bound.
        if (values != null && values.size() > 0) {
            args = values.toArray(new String[0]);
            sql.append(" where ").append(field).append(" in (");
            for (int i = 0; i < args.length; i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(")");
        }
        if (order != null) {
            sql.append(" order by ").append(order);
        }
        return query(sql.toString(), args);
    }

    @Override
    public boolean deleteItemByFeiled(List<String> fileds, String mode) throws Exception {
        String sql = "delete from " + tableName + where(fileds, mode);
        GLog.v(TAG, "excuteSql:" + sql);
        // Returns true whenever execSQL does not throw, whether or not any row was deleted.
        open().execSQL(sql);
        return true;
    }

    @Override
    public String getMax(String field, List<String> fileds, String mode) throws Exception {
        Cursor cursor = open().rawQuery("select max(" + field + ") from " + tableName + where(fileds, mode), null);
        try {
            // max over no rows still gives one row holding NULL, so the result is null in that
            // case too.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * One result per statement: the new row id for an insert, else the number of rows changed.
     */
    @Override
    public int[] excute(List<String> sqls) throws Exception {
        int[] ret = new int[sqls.size()];
        SQLiteDatabase d = open();
        for (int i = 0; i < ret.length; i++) {
            String sql = sqls.get(i);
            GLog.v(TAG, "excuteSql:" + sql);
            SQLiteStatement st = d.compileStatement(sql);
            try {
                // Chosen by the text's first word, ignoring leading spaces and case: an insert
                // yields its row id, any other statement the number of rows it changed.
                ret[i] = sql.trim().toLowerCase().startsWith("insert")
                        ? (int) st.executeInsert() : st.executeUpdateDelete();
            } finally {
                st.close();
            }
        }
        return ret;
    }

    private String where(List<String> fileds, String mode) {
        if (fileds == null || fileds.isEmpty()) {
            return "";
        }
        // A null mode falls back to DbLibHelper.SqlCondition.AND; ["a=1", "b=2"] with "or" gives "
        // where a=1 or b=2".
        String join = " " + (mode == null ? DbLibHelper.SqlCondition.AND : mode) + " ";
        StringBuilder sb = new StringBuilder(" where ");
        for (int i = 0; i < fileds.size(); i++) {
            sb.append(i == 0 ? "" : join).append(fileds.get(i));
        }
        return sb.toString();
    }

    private static ContentValues toValues(Map<String, Object> map) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            // Each value is stored with its own type where ContentValues has one; Float is widened
            // to double, anything else is stored as its toString, and a null value throws
            // NullPointerException.
            if (v instanceof Integer) {
                values.put(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                values.put(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                values.put(e.getKey(), (Boolean) v);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(e.getKey(), ((Number) v).doubleValue());
            } else {
                values.put(e.getKey(), v.toString());
            }
        }
        return values;
    }
}
