/*
 * A SQLiteOpenHelper fixed at schema version 1 whose create and upgrade hooks do nothing, so
 * opening simply returns the database file already stored under the given name.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a mesh database that MeshLoader copied out of the assets. The tables come with the file,
 * so there is nothing to create or upgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
