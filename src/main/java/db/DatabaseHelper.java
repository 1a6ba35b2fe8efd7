/*
 * Creates the whole schema in one onCreate at version 1 and offers thin wrappers over query,
 * execSQL, delete and update that take the table name as a parameter. Every call fetches the
 * writable database through SQLiteOpenHelper, which keeps the open connection, so callers never
 * hold a SQLiteDatabase of their own. select hands back an open Cursor that the caller reads and
 * closes. The update helpers turn parallel column and value lists into ContentValues, index by
 * index.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's SQLite database. The single-row tables (server, configuration, language, reader,
 * alerts, packetid, timerAlarm, home_configuration) are kept at one row by their callers;
 * packetid starts with one row holding 0, so updateAll can advance it.
 * insert runs the caller's column and value lists as given; the other writes pass values as
 * parameters.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file lives in the app's private databases directory, and a different name here would
     * open a fresh, empty database.
     */
    private static final String DATABASE_NAME = "app.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and onCreate runs only
     * for a new file. Edits to onCreate therefore reach existing installs only through onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file is first created. The tables have no foreign keys between them, so
     * their order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, "
                + "phoneCall INTEGER, sms INTEGER, sosAlarm INTEGER, fireAlarm INTEGER, emergencyAlarm INTEGER, "
                + "onMyWayAlarm INTEGER)");
        db.execSQL("CREATE TABLE server (_id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, port INTEGER, name TEXT, "
                + "phone TEXT)");
        db.execSQL("CREATE TABLE configuration (_id INTEGER PRIMARY KEY AUTOINCREMENT, pin TEXT, timer INTEGER, "
                + "background INTEGER, sound INTEGER, sosOnPowerButton INTEGER, repeatSound INTEGER)");
        db.execSQL("CREATE TABLE language (_id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT, code TEXT)");
        db.execSQL("CREATE TABLE reader (_id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, port INTEGER, "
                + "messagePhone TEXT, callPhone TEXT, email TEXT, sosAlarmCode TEXT, sosCancelAlarmCode TEXT, "
                + "assistanceAlarmCode TEXT, assistanceCancelAlarmCode TEXT, fireAlarmCode TEXT, "
                + "fireCancelAlarmCode TEXT, testAlarmCode TEXT, btnFire TEXT, btnAssistance TEXT, "
                + "sosDelayedTimerStartCode TEXT, sosDelayedTimerCancelCode TEXT, sosDelayedRestorationCode TEXT, "
                + "sosDelayedCode TEXT, sosDelayedNowCode TEXT, sosDelayedMinCode TEXT, accountId TEXT, "
                + "grupoId TEXT, envioAudioAuto TEXT, envioVideoAuto TEXT)");
        // The alerts table gets four columns per button for buttons 1 to 12. For example, i = 3
        // adds btn_nombre_3, btn_formato_3, btn_url_3 and btn_target_3, so the table ends up with
        // 1 + 48 columns.
        StringBuilder alerts = new StringBuilder("CREATE TABLE alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i <= 12; i++) {
            alerts.append(", btn_nombre_").append(i).append(" TEXT")
                    .append(", btn_formato_").append(i).append(" TEXT")
                    .append(", btn_url_").append(i).append(" TEXT")
                    .append(", btn_target_").append(i).append(" INTEGER");
        }
        db.execSQL(alerts.append(")").toString());
        db.execSQL("CREATE TABLE packetid (_id INTEGER PRIMARY KEY AUTOINCREMENT, packetid INTEGER)");
        // This seed row gives packetid a row for updateAll to overwrite, because an update on an
        // empty table writes nothing.
        db.execSQL("INSERT INTO packetid (packetid) VALUES (0)");
        db.execSQL("CREATE TABLE timerAlarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, sound TEXT, "
                + "background INTEGER)");
        // Here _id is TEXT with no primary key, so the caller supplies the ids and SQLite does not
        // reject duplicates.
        db.execSQL("CREATE TABLE geocerca (_id TEXT, nombre TEXT, latitud TEXT, longitud TEXT, radio INTEGER, "
                + "enabled INTEGER, tipo TEXT, ultimoRecibido TEXT)");
        db.execSQL("CREATE TABLE geocercaDealer (_id INTEGER PRIMARY KEY AUTOINCREMENT, geocercaName TEXT, "
                + "geocercaDispersion INTEGER, geocercaCoords TEXT)");
        db.execSQL("CREATE TABLE destination_address (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "latitude TEXT, longitude TEXT, address TEXT)");
        db.execSQL("CREATE TABLE delayed_events_queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "data TEXT)");
        db.execSQL("CREATE TABLE home_configuration (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sosButtonVisible INTEGER, fireButtonVisible INTEGER, emergencyButtonVisible INTEGER, "
                + "onMyWayButtonVisible INTEGER, iAmHereButtonVisible INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the same connection the helpers below use. The first call creates or opens the file,
     * which may run onCreate.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * All columns of the rows matching selection (null selects every row), in storage order.
     */
    public Cursor select(String table, String selection, String[] selectionArgs) {
        // The returned Cursor is open, and the caller must close it after reading.
        return getWritableDatabase().query(table, null, selection, selectionArgs, null, null, null);
    }

    /**
     * columns is a comma-separated column list and values the matching SQL value list, both as the
     * caller wrote them (quoting included).
     */
    public void insert(String table, String columns, String values) {
        // The pieces are joined verbatim, so text values must carry their own quotes, e.g. columns
        // "language, code" with values "'English', 'en'".
        getWritableDatabase().execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")");
    }

    public void clearTable(String table) {
        // A null where clause deletes every row. The table and its AUTOINCREMENT counter remain,
        // so new ids keep counting up from where they were.
        getWritableDatabase().delete(table, null, null);
    }

    public void deleteWhere(String table, String column, String value) {
        // The column name is joined into the clause while the value is bound as a string. When no
        // row matches, nothing is deleted.
        getWritableDatabase().delete(table, column + " = ?", new String[]{value});
    }

    /**
     * Sets columns[i] to values[i] in every row of the table; a null value stores SQL NULL.
     */
    public void updateAll(String table, List<String> columns, List<String> values) {
        // The null where clause changes every row, which on the single-row tables means their one
        // row. On an empty table nothing is written.
        getWritableDatabase().update(table, toValues(columns, values), null, null);
    }

    public void updateById(String table, String id, List<String> columns, List<String> values) {
        // The id is bound as a string; the INTEGER affinity of _id lets "5" match row 5.
        getWritableDatabase().update(table, toValues(columns, values), "_id = ?", new String[]{id});
    }

    /**
     * Works like updateById but puts Integer values, so they are stored as integers rather than
     * text.
     */
    public void updateByIdInts(String table, String id, List<String> columns, List<Integer> values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.size(); i++) {
            contentValues.put(columns.get(i), values.get(i));
        }
        getWritableDatabase().update(table, contentValues, "_id = ?", new String[]{id});
    }

    /**
     * Pairs lists by index, so values must be at least as long as columns, and any extra values
     * are ignored. If a column repeats, its last value wins.
     */
    private static ContentValues toValues(List<String> columns, List<String> values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.size(); i++) {
            contentValues.put(columns.get(i), values.get(i));
        }
        return contentValues;
    }
}
