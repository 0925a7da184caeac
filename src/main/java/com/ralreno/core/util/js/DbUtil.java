/*
 * A singleton that runs SQL for JS pages on the database of the current session and turns the
 * outcome into fastjson text. Each call looks up the database again and returns a "no database"
 * failure when there is none. query reads every row into column-to-value objects and closes the
 * cursor in finally, whatever happens. execSQL runs a statement with or without bound values. Any
 * exception is logged and reported through fail() with its message.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

import unnamed.BackgroundTasks;
import unnamed.UserSession;

/**
 * Runs SQL sent by a JS page (Weex YXDB, web JS bridge) on the per-account database, with the
 * given values bound to its ? placeholders. Answers JSON: {"status":"1","data":[{column:value}]}
 * for a query, {"status":"1"} for a statement, {"status":"0","desc":error} on failure.
 */
public class DbUtil {
    private static final DbUtil instance = new DbUtil();

    public static DbUtil getInstance() {
        return instance;
    }

    private SQLiteDatabase database() {
        // Looked up on each call, so it follows whatever database the session names at that
        // moment.
        return BackgroundTasks.getInstance().getDatabase(UserSession.getInstance().getDatabase());
    }

    public String query(Context context, String appid, String sql, List<String> parameter) {
        JSONObject res = new JSONObject();
        Cursor c = null;
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return fail("no database");
            }
            // A null list runs the query without bound arguments. Each string binds to the next ?
            // in order.
            String[] args = parameter == null ? null : parameter.toArray(new String[0]);
            c = db.rawQuery(sql, args);
            JSONArray rows = new JSONArray();
            // Columns that share a name collapse into one key: "SELECT a.id, b.id" gives a single
            // "id" holding b's value.
            String[] columns = c.getColumnNames();
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    // Every value is read as text, so 3 becomes "3", and SQL NULL becomes "",
                    // which a page cannot tell apart from an empty string.
                    row.put(columns[i], c.isNull(i) ? "" : c.getString(i));
                }
                rows.add(row);
            }
            res.put("status", "1");
            res.put("data", rows);
            return res.toJSONString();
        } catch (Exception e) {
            Log.e(e);
            // A null exception message becomes "" in fail().
            return fail(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String execSQL(Context context, String appid, String sql, List<String> parameter) {
        try {
            SQLiteDatabase db = database();
            if (db == null) {
                return fail("no database");
            }
            // An empty list uses the form with no arguments. Otherwise the strings are bound as
            // objects in order.
            if (parameter == null || parameter.isEmpty()) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, parameter.toArray(new Object[0]));
            }
            JSONObject res = new JSONObject();
            res.put("status", "1");
            return res.toJSONString();
        } catch (Exception e) {
            Log.e(e);
            return fail(e.getMessage());
        }
    }

    private static String fail(String desc) {
        JSONObject res = new JSONObject();
        res.put("status", "0");
        res.put("desc", desc == null ? "" : desc);
        return res.toJSONString();
    }
}
