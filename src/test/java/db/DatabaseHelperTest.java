/*
 * Robolectric tests of DatabaseHelper against a real SQLite database: the seeded packet-id row,
 * updating by id, and the delayed events queue, each read back through select cursors. Every test
 * gets a new helper from the field and closes it afterwards.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tables as the app writes and reads them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own helper; close()
     * releases it.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void packetIdStartsAsOneRowHoldingZeroThatUpdateAllAdvances() {
        // A new database holds exactly one packetid row with the value "0"; only() fails if there
        // are more.
        assertEquals("0", only("packetid", "packetid"));
        db.updateAll("packetid", Collections.singletonList("packetid"), Collections.singletonList("7"));
        assertEquals("7", only("packetid", "packetid"));
    }

    @Test
    public void updateByIdStoresValuesAsGivenInThatRowOnly() {
        // insert takes a column list and raw SQL value text, so string values are written in
        // single quotes here.
        db.insert("destination_address", "name, latitude, longitude, address", "'Home', '1.5', '2.5', 'Main St'");
        db.insert("destination_address", "name, latitude, longitude, address", "'Work', '3.5', '4.5', 'Side St'");
        // Id "2" is the second insert, given row ids that start at 1. The values contain
        // apostrophes and must come back exactly as given, while the first row stays "Home".
        db.updateById("destination_address", "2", Arrays.asList("name", "address"), Arrays.asList("Ana's", "O'Neill St"));
        try (Cursor cursor = db.select("destination_address", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Home", cursor.getString(cursor.getColumnIndexOrThrow("name")));
            assertTrue(cursor.moveToNext());
            assertEquals("Ana's", cursor.getString(cursor.getColumnIndexOrThrow("name")));
            assertEquals("O'Neill St", cursor.getString(cursor.getColumnIndexOrThrow("address")));
        }
    }

    @Test
    public void delayedEventIsQueuedReadAndDeletedById() {
        // Type 3 with a JSON text payload. The generated _id is read back and used as the key for
        // deleteWhere.
        db.insert("delayed_events_queue", "type, data", "3, '{\"code\":\"E120\"}'");
        String id;
        try (Cursor cursor = db.select("delayed_events_queue", null, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            assertEquals("{\"code\":\"E120\"}", cursor.getString(cursor.getColumnIndexOrThrow("data")));
        }
        db.deleteWhere("delayed_events_queue", "_id", id);
        try (Cursor cursor = db.select("delayed_events_queue", null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    /**
     * Asserts the table holds exactly one row, then returns that row's column as a string.
     */
    private String only(String table, String column) {
        try (Cursor cursor = db.select(table, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }
}
