/*
 * Sends inserts, deletes, updates and queries for named tables to one of two places: a local
 * database from e_2.a(context).a(), or, when b_2.c() is true, a cached binder proxy of type g that
 * gets a Uri built from d_2.b, a fixed db path and the table name. Every operation first locks an
 * object shared by all callers using that table name, so work on one table runs one call at a time
 * in this process. Exceptions are caught and end as 0, null or no effect.
 */
package com.bytedance.sdk.openadsdk.multipro.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.component.e.a.g;
import com.bytedance.sdk.openadsdk.core.e_2;
import com.bytedance.sdk.openadsdk.core.m;
import com.bytedance.sdk.openadsdk.l.y;
import com.bytedance.sdk.openadsdk.multipro.aidl.a.f;
import com.bytedance.sdk.openadsdk.multipro.d_2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
    /**
     * Per-table lock objects, created on demand by a(String) and never removed.
     */
    private static final ConcurrentHashMap<String, Object> b = new ConcurrentHashMap<>();

    /**
     * Cached proxy shared by all calls; it stays null until a lookup returns a value, so a null or
     * failed lookup is tried again on the next call.
     */
    public static g a;

    /**
     * A null context is replaced with m.a(). b_2.c() chooses between the two lookups only while
     * the cache is empty, and any Throwable is logged and leaves the cache unchanged.
     */
    public static g a(Context context) {
        try {
            if (context == null) {
                context = m.a();
            }

            if (a == null) {
                // 获取主进程Binder代理
                if (com.bytedance.sdk.openadsdk.multipro.b_2.c()) {
                    a = f.a(com.bytedance.sdk.openadsdk.multipro.aidl.a_2.a(context).a(5));
                } else {
                    a = f.b();
                }
            }
        } catch (Throwable e) {
            y.h("binder error");
        }

        return a;
    }

    /**
     * For table "events" the data methods parse d_2.b + "/t_db/ttopensdk.db/events".
     */
    private static String a() {
        return d_2.b + "/t_db/ttopensdk.db/";
    }

    /**
     * @param tableName 表名
     * @param values    key-value类型，类似于map类型
     */
    public static void a(Context context, String tableName, ContentValues values) {
        // Null values or an empty table name make this a no-op; on the proxied path a null proxy
        // also drops the insert without any signal.
        if (values != null && !TextUtils.isEmpty(tableName)) {
            synchronized (a(tableName)) {
                try {
                    if (!com.bytedance.sdk.openadsdk.multipro.b_2.c()) {
                        e_2.a(context).a().a(tableName, null, values);
                        return;
                    }

                    g binderProxy = a(context);
                    if (binderProxy != null) {
                        Uri uri = Uri.parse(a() + tableName);
                        binderProxy.a(uri, values);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * @param whereClause where子句，例如是“id=?”
     * @param whereArgs   "id=?"中“？”的值，是可变的，有多个。
     */
    public static int a(Context context, String tableName, String whereClause, String[] whereArgs) {
        // Returns the deleted row count; an empty table name, a null proxy or an exception all
        // give 0, the same result as deleting nothing.
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }

        // The lock is held across the binder call too, so a slow remote call delays other work on
        // this table.
        synchronized (a(tableName)) {
            try {
                if (!com.bytedance.sdk.openadsdk.multipro.b_2.c()) {
                    return e_2.a(context).a().a(tableName, whereClause, whereArgs);
                }

                g binderProxy = a(context);
                if (binderProxy == null) {
                    return 0;
                }

                Uri uri = Uri.parse(a() + tableName);
                return binderProxy.a(uri, whereClause, whereArgs);
            } catch (Throwable e) {
            }
        }

        return 0;
    }

    /**
     * @param whereClause where子句，例如是“id=?”
     * @param whereArgs   "id=?"中“？”的值，是可变的，有多个。
     */
    public static int a(Context context, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Same contract as delete, but null values also give 0.
        if (values != null && !TextUtils.isEmpty(tableName)) {
            synchronized (a(tableName)) {
                try {
                    if (!com.bytedance.sdk.openadsdk.multipro.b_2.c()) {
                        return e_2.a(context).a().a(tableName, values, whereClause, whereArgs);
                    }


                    g binderProxy = a(context);
                    if (binderProxy == null) {
                        return 0;
                    }

                    Uri uri = Uri.parse(a() + tableName);
                    return binderProxy.a(uri, values, whereClause, whereArgs);
                } catch (Throwable e) {
                }
            }
        }

        return 0;
    }

    /**
     * @param selection     where子句，例如是“id=?”
     * @param selectionArgs "id=?"中“？”的值，是可变的，有多个。
     */
    public static Map<String, List<String>> a(Context context, String tableName, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // Returns each column name mapped to that column's values in row order, or null for an
        // empty table name, a null proxy or an exception.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        synchronized (a(tableName)) {
            try {
                if (!com.bytedance.sdk.openadsdk.multipro.b_2.c()) {
                    Cursor query = e_2.a(context).a().a(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
                    return a(query);
                }


                g binderProxy = a(context);
                if (binderProxy == null) {
                    return null;
                }

                Uri uri = Uri.parse(a() + tableName);
                // Only columns, selection, selectionArgs and orderBy are passed to the proxy,
                // which returns the map already built.
                return binderProxy.a(uri, columns, selection, selectionArgs, orderBy);
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * Turns each row into per-column string lists and then closes the cursor. Rows (1, "a") and
     * (2, "b") under columns id and name give {id=[1, 2], name=[a, b]}. A null or empty cursor
     * gives an empty map with no keys, because a list is only made when a row is read.
     */
    public static Map<String, List<String>> a(Cursor cursor) {
        Map<String, List<String>> map = new HashMap<>();
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                for (String columnName : columnNames) {
                    if (!map.containsKey(columnName)) {
                        map.put(columnName, new LinkedList<String>());
                    }
                    map.get(columnName).add(cursor.getString(cursor.getColumnIndex(columnName)));
                }
            }
            cursor.close();
        }
        return map;
    }


    /**
     * 获取不同表的锁
     */
    private static Object a(String tableName) {
        // Double-checked creation: the lock-free get serves known tables, and the re-check under
        // the class lock stops two threads asking for a new table from getting different lock
        // objects.
        Object lock = b.get(tableName);
        if (lock == null) {
            synchronized (a_2.class) {
                lock = b.get(tableName);
                if (lock == null) {
                    lock = new Object();
                    b.put(tableName, lock);
                }
            }
        }

        return lock;
    }

}
