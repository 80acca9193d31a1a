/*
 * Wraps a one-table SQLite database holding at most one welcome operation. The row always has _id
 * 1, so each write replaces the previous one, and a read returns that row or null. Each call opens
 * the database and closes it when done.
 */
package com.valvirex.vulture.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvirex.android.rest.model.WelcomeOperation;

/**
 * The app's database. It keeps the one welcome (splash) operation.
 */
public class DatabaseAccessor {

    private static final String WELCOME_TABLE = "welcome_operation";

    private final SQLiteOpenHelper helper;

    public DatabaseAccessor(Context context) {
        helper = new SQLiteOpenHelper(context, "nemo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only the image1 column exists, so image1 is the only value that survives a write
                // and a read.
                db.execSQL("CREATE TABLE " + WELCOME_TABLE + " (_id INTEGER PRIMARY KEY, image1 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The stored welcome operation, or null when there is none. */
    public WelcomeOperation queryWelcomeOperation() {
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor cursor = db.query(WELCOME_TABLE, new String[]{"image1"}, null, null, null, null, null)) {
            // An empty table, as before the first write, gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            WelcomeOperation operation = new WelcomeOperation();
            operation.setImage1(cursor.getString(0));
            return operation;
        }
    }

    public void createOrUpdateWelcomeOperation(WelcomeOperation operation) {
        ContentValues values = new ContentValues();
        // A fixed key combined with CONFLICT_REPLACE keeps the table at one row: a second write
        // replaces the first instead of adding a new row.
        values.put("_id", 1);
        values.put("image1", operation.getImage1());
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            db.insertWithOnConflict(WELCOME_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
