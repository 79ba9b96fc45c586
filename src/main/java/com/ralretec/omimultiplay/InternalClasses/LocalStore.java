/*
 * Holds one SharedPreferences file, one editor for it and one SQLite database in static fields.
 * Each is created lazily from the first Context passed in and then reused, so later contexts are
 * ignored. The database creates the app_user table the first time it opens. execute runs
 * statements, and search returns a Cursor that the caller must close.
 */
package com.ralretec.omimultiplay.InternalClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * this class provides the easy to access local preference method
 */
public class LocalStore {
    private static SharedPreferences  spref;
    private static SharedPreferences.Editor editor;
    private static SQLiteDatabase sql;

    /**
     * Every caller shares this one editor, so edits stay pending until some caller commits or
     * applies them.
     */
    public static SharedPreferences.Editor getSEditor(Context con){
        if (editor==null){
            editor=con.getSharedPreferences("OnePageLocalPref",Context.MODE_PRIVATE).edit();
        }
        return editor;
    }

    public static SharedPreferences getSPreference(Context con){
        if (spref==null){
            spref=con.getSharedPreferences("OnePageLocalPref",Context.MODE_PRIVATE);
        }
        return spref;
    }

    private static SQLiteDatabase init(Context con){
        if (sql==null){
            sql=con.openOrCreateDatabase("OnePageLocalDb", Context.MODE_PRIVATE,null);
            sql.execSQL("create table if not exists app_user (u_email varchar,status int)");
        }
        return sql;
    }

    public static void execute(String query,Context con){
        init(con).execSQL(query);
    }

    public static Cursor search(String query,Context con){
        return init(con).rawQuery(query,null);
    }
}
