package com.jalvolin.shellterminalemulator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class manage all database application.
 */
public class DBApp extends SQLiteOpenHelper {

    String sqlCreateConfig = "CREATE  TABLE config ("+
            "  idconfig INTEGER  PRIMARY KEY AUTOINCREMENT," +
            "  policy TEXT NULL);";

    String sqlInsert = "INSERT INTO config (idconfig, policy) VALUES(NULL, 'false');";

    public DBApp(Context context, String name, SQLiteDatabase.CursorFactory factory,
                 int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so the config table always starts
        // with exactly one row.
        db.execSQL(sqlCreateConfig);
        // A NULL idconfig lets AUTOINCREMENT assign the id, and the policy starts as the text
        // 'false'.
        db.execSQL(sqlInsert);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the stored rows, and the table is rebuilt with its starting
        // row, as onCreate makes it.
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL(sqlCreateConfig);
        db.execSQL(sqlInsert);
    }
}
