/*
 * Stores users in a one-table SQLite database reached through the DbHelper singleton. save first
 * tries an update by uid and inserts only when no row changed, so each uid keeps one row. Both
 * lookups go through query, which reads the first matching row into a new User or returns null.
 */
package com.bradavan.heater.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradavan.heater.utils.Init;

/**
 * A user who logged in on this phone, kept in SQLite. type 1 is logged in, 2 logged out.
 */
public class User {
    public String uid;
    public String token;
    public int type;

    /**
     * Inserts the user, or updates the row with the same uid.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("token", token);
        values.put("type", type);
        SQLiteDatabase db = DbHelper.get().getWritableDatabase();
        // update returns the number of changed rows; 0 means the uid is new, so the row is
        // inserted.
        if (db.update("user", values, "uid = ?", new String[]{uid}) == 0) {
            db.insert("user", null, values);
        }
    }

    public static User getUserById(String uid) {
        return query("uid = ?", new String[]{uid});
    }

    public static User getLoggedInUser() {
        // If several rows have type 1, the first one the database returns wins.
        return query("type = ?", new String[]{"1"});
    }

    private static User query(String where, String[] args) {
        Cursor cursor = DbHelper.get().getReadableDatabase()
                .query("user", new String[]{"uid", "token", "type"}, where, args, null, null, null);
        try {
            // When nothing matches, the result is null rather than an empty User.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            // The column indexes follow the projection order above: uid, token, type.
            user.uid = cursor.getString(0);
            user.token = cursor.getString(1);
            user.type = cursor.getInt(2);
            return user;
        } finally {
            // The finally block closes the cursor on every path, including the null return.
            cursor.close();
        }
    }

    static class DbHelper extends SQLiteOpenHelper {
        private static DbHelper helper;

        private DbHelper(Context context) {
            // Database version 1; onUpgrade does nothing, so raising the version changes no table.
            super(context, "heater.db", null, 1);
        }

        static synchronized DbHelper get() {
            // A new application context (a restart) opens the database again.
            if (helper == null || helper.context != Init.context) {
                helper = new DbHelper(Init.context);
                helper.context = Init.context;
            }
            return helper;
        }

        private Context context;

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With uid as the primary key, a second insert of the same uid would fail; save avoids
            // this by updating first.
            db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, token TEXT, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
