/*
 * Reads and writes single columns of the stored server row through a DatabaseHelper that
 * ServerPrefsStore opens for each call and that is closed before returning. Every getter goes
 * through read, which scans the whole table, and every setter goes through write, so
 * ServerPrefsStore.init must have run before any call.
 */
package serverprefs;

import android.database.Cursor;

import java.util.Collections;

import db.DatabaseHelper;

/**
 * The stored server: the row of the "server" table that saveServer writes (ip, port, name,
 * phone). Getters give "" when no server is stored; setters update the stored row.
 */
public class ServerPrefs {

    public static String getIp() {
        return read("ip");
    }

    public static String getName() {
        return read("name");
    }

    public static String getPhone() {
        return read("phone");
    }

    public static void setIp(String ip) {
        write("ip", ip);
    }

    public static void setPort(String port) {
        write("port", port);
    }

    private static String read(String column) {
        DatabaseHelper dbHelper = ServerPrefsStore.open();
        String value = "";
        // A null selection reads every row; with no rows the loop never runs and the initial value
        // is returned.
        Cursor cursor = dbHelper.select("server", null, null);
        // The last row wins, as in the Application's startup load.
        while (cursor.moveToNext()) {
            String stored = cursor.getString(cursor.getColumnIndexOrThrow(column));
            // A null column reads as empty, so callers never get null.
            value = stored != null ? stored : "";
        }
        cursor.close();
        dbHelper.close();
        return value;
    }

    private static void write(String column, String value) {
        DatabaseHelper dbHelper = ServerPrefsStore.open();
        dbHelper.updateAll("server", Collections.singletonList(column), Collections.singletonList(value));
        dbHelper.close();
    }
}
