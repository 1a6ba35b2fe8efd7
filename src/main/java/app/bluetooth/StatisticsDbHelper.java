/*
 * Opens the local SQLite statistics database at schema version 1, whose single events table keeps
 * each record as JSON text under an autoincrementing id.
 */
package app.bluetooth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class StatisticsDbHelper extends SQLiteOpenHelper {
    public StatisticsDbHelper(Context context) {
        super(context, "flic_poic_statistics", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
