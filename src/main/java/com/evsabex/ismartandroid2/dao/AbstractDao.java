/*
 * Base for table DAOs that build SQL text from condition strings and model field maps and run it
 * on the shared SQLite database from DbHelper. Each subclass sets tableName in its constructor and
 * supplies parseItem to turn a cursor row into a model. The query helpers assemble where and in
 * clauses and pass the SQL to selectQuery, selectSingle or excute. Each database access
 * synchronizes on the DbHelper, reopens the writable database if an earlier call closed it, closes
 * it again in finally, and prints then rethrows any error.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.db.DbHelper;
import com.evsabex.ismartandroid2.service.DaoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDao<T extends BaseModel> implements DaoInterface<T> {

    private static final String TAG = "AbstractDao";
    private SQLiteDatabase db;
    private DbHelper helper = null;
    /**
     * Set by the subclass constructor, which runs after this constructor has opened the database.
     */
    protected String tableName;

    public AbstractDao() {
        helper = DbHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    public abstract T parseItem(Cursor cursor);

    @Override
    public List<T> getItemInFeiled(String field, List<String> value, String order) {
        // For field "name" and values ["a","b"], this gives " where name in ('a','b' ) COLLATE
        // NOCASE"; a null or empty list yields no clause, so every row is returned.
        String sql = "select * from " + tableName + rebuildInCondotion(field, value);
        if (value != null && value.size() != 0) {
            sql += " COLLATE NOCASE";
        }
        if (order != null) {
            sql += " order by " + order;
        }
        GLog.v(TAG, "excuteSql:" + sql);
        return selectQuery(sql);
    }

    @Override
    public List<T> getItemByFeiled(List<String> con, String conJoin, String order) {
        // Conditions are raw SQL fragments joined by conJoin; for example, ["a=1","b=2"] with
        // "and" gives " where a=1 and b=2".
        String sql = "select * from " + tableName + rebuildingCondition(con, conJoin);
        if (con != null && con.size() != 0) {
            sql += " COLLATE NOCASE";
        }
        if (order != null) {
            sql += " order by " + order;
        }
        GLog.v(TAG, "excuteSql:" + sql);
        return selectQuery(sql);
    }

    @Override
    public boolean deleteItemByFeiled(List<String> con, String conJoin) {
        String sql = "delete from " + tableName + rebuildingCondition(con, conJoin);
        if (con != null && con.size() != 0) {
            sql += " COLLATE NOCASE";
        }
        GLog.v(TAG, "excuteSql:" + sql);
        // Returns true whenever excute does not throw; errors propagate to the caller.
        excute(sql);
        return true;
    }

    public List<String> getSingleColByField(String field, List<String> con, String conJoin,
            String order) {
        String sql =
                "select " + field + " from " + tableName + rebuildingCondition(con, conJoin);
        if (con != null && con.size() != 0) {
            sql += " COLLATE NOCASE";
        }

        if (order != null) {
            sql += " order by " + order;
        }
        GLog.v(TAG, "excuteSql:" + sql);
        // Each row's first column comes back as a string, in query order.
        return selectSingle(sql);
    }

    @Override
    public int insertItem(T object) {
        // Yields the new row id, because the built SQL contains "insert".
        int id = excute(rebuildInsertSql(object));
        return id;

    }

    protected String rebuildInsertSql(T object) {

        // Columns come from keySet and values from values() of the same map. Strings are quoted
        // with their single quotes stripped; other values use toString, so a null value throws
        // NullPointerException. For example, name=Bob's and x=3 produce "insert into
        // custom(name,x)  values('Bobs',3)".
        Map<String, Object> params = object.getDBMap();
        Set<String> fields = params.keySet();
        Collection<Object> values = params.values();
        StringBuilder sqlField = new StringBuilder(tableName + "(");
        Iterator<String> ite = fields.iterator();
        Object obj;
        while (ite.hasNext()) {
            sqlField.append(ite.next());
            if (ite.hasNext()) {
                sqlField.append(",");
            }
        }
        sqlField.append(") ");

        StringBuilder sqlValue = new StringBuilder(" values(");
        Iterator<Object> value = values.iterator();
        while (value.hasNext()) {
            obj = value.next();
            if (obj instanceof String) {
                sqlValue.append("'" + replaceSpecialCharacter(obj.toString()) + "'");
            } else {
                sqlValue.append(obj.toString());
            }
            if (value.hasNext()) {
                sqlValue.append(",");
            }
        }
        sqlValue.append(")");
        return "insert into " + sqlField.toString() + sqlValue.toString();
    }

    @Override
    public boolean insertItemByTransaction(List<T> objs) {

        // All statements are built before the lock is taken, so a bad model fails before the
        // transaction starts.
        List<String> sqls = new ArrayList<String>();

        for (T item : objs) {
            sqls.add(rebuildInsertSql(item));
        }

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.v(TAG, "insertIrCodeCache Exception:" + ex.toString());
                // Leaving without setTransactionSuccessful makes endTransaction roll back every
                // insert of the batch.
                throw ex;
            } finally {
                db.endTransaction();
                db.close();
            }

            return true;
        }
    }

    @Override
    public boolean updateItemByFeiled(T object, List<String> con, String conJoin) {

        StringBuilder sql = new StringBuilder("update " + tableName + " set ");
        Map<String, Object> params = object.getDBMap();
        Set<String> fields = params.keySet();
        // Removing from keySet also removes the entry from the map getDBMap returned, so the id
        // column is never part of the SET list.
        fields.remove("id");
        Iterator<String> field = fields.iterator();
        String fieldName;
        Object obj;
        while (field.hasNext()) {
            fieldName = field.next();
            obj = params.get(fieldName);

            sql.append(fieldName + "=");
            if (obj instanceof String) {
                sql.append("'" + replaceSpecialCharacter(obj.toString()) + "'");
            } else {
                sql.append(obj.toString());
            }
            if (field.hasNext()) {
                sql.append(",");
            }
        }

        if (con != null && con.size() != 0) {

            sql.append(" where ");
            for (int i = 0; i < con.size(); i++) {

                sql.append(con.get(i));
                if (i < con.size() - 1) {
                    sql.append(" " + conJoin + " ");
                }
            }
            sql.append(" COLLATE NOCASE");
        }

        excute(sql.toString());
        return true;
    }

    @Override
    public String getMax(String field, List<String> con, String conJoin) {
        // An empty table yields one row holding NULL, so the result is null both then and when no
        // row comes back.
        List<String> res = selectSingle(
                "select max(" + field + ") from " + tableName + rebuildingCondition(con, conJoin));
        if (res.size() > 0) {
            return res.get(0);
        }
        return null;
    }

    /**
     * Only column 0 of each row is read, so the query should select the wanted column first.
     */
    protected List<String> selectSingle(String sql) {
        GLog.v(TAG, "select single:" + sql);
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        synchronized (helper) {
            try {
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            } catch (Exception e) {
                // 捕获异常日志
                e.printStackTrace();
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }

    @Override
    public List<T> selectQuery(String sql) {

        GLog.v(TAG, "selectQuery:" + sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        synchronized (helper) {
            try {
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    T item = null;
                    item = parseItem(cursor);
                    list.add(item);
                }
            } catch (Exception e) {
                // 捕获异常日志
                e.printStackTrace();
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }

    /**
     * 插入语句执行后返回新行ID，其他语句返回0
     */
    @Override
    public int excute(String sql) {
        int id = 0;
        Cursor cursor = null;
        synchronized (helper) {
            try {
                GLog.v(TAG, "excuteSql:" + sql);
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                db.execSQL(sql);
                // The check is a case-sensitive search anywhere in the text, not just at the
                // start. last_insert_rowid() gives the same value on every returned row, and the
                // first row is taken.
                if (sql.indexOf("insert") != -1) {
                    cursor = db.rawQuery("select last_insert_rowid() from " + tableName, null);
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                // 捕获异常日志
                e.printStackTrace();
                throw e;
            } finally {
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return id;
        }
    }

    /**
     * 用conJoin连接各条件，拼接where子句
     */
    protected String rebuildingCondition(List<String> con, String conJoin) {
        // A null conJoin joins the conditions with no separator; a null or empty list returns "".
        StringBuilder sql = new StringBuilder("");
        if (con != null && con.size() != 0) {

            sql.append(" where ");
            for (int i = 0; i < con.size(); i++) {

                sql.append(con.get(i));
                GLog.v(TAG, "conJoin:" + conJoin + " con:" + con.size());
                if (conJoin != null && i != con.size() - 1) {
                    sql.append(" " + conJoin + " ");
                }
            }

            return sql.toString();
        }
        return sql.toString();
    }

    /**
     * 拼接 field in (...) 条件
     */
    protected String rebuildInCondotion(String field, List<String> value) {
        String sql = "";
        if (value != null && value.size() != 0) {
            for (int i = 0; i < value.size(); i++) {
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside
                // it, so values cannot end the literal early.
                String literal = DatabaseUtils.sqlEscapeString(String.valueOf(value.get(i)));
                if (sql != "") {
                    sql += "," + literal;
                } else {
                    sql = literal;
                }
            }
            if (field != null) {
                sql = " where " + field + " in (" + sql;
            }
            sql += " )";
        }
        return sql;
    }

    private String replaceSpecialCharacter(String str) {
        // Quotes are deleted rather than escaped, so "it's" is stored as "its".
        return str.replace("'", "");
    }
}
