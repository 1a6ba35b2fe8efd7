/*
 * Tests the emergency contacts screen. A content provider registered under the contacts authority
 * acts as the phone's address book, and the pick intent is answered with a phone URI. The picked
 * contact is followed into the on-screen list, the contacts table and the in-memory global data.
 * Ticking the SOS flag must update all three. Deleting after the confirming question must empty
 * both the list and the table. storedContacts counts table rows straight from the database.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import db.DatabaseHelper;
import support.AppRun;

/** Emergency contacts: picked from the phone's contacts, alarm flags per contact, deleted after a question. */
@RunWith(RobolectricTestRunner.class)
public class ContactosActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** The phone's contacts: one phone row. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and the row fills them in
            // order, name first and number second. Every query gets this one row, whatever the URI
            // or selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The name is stored in lower case here; the list later shows it capitalised.
            cursor.addRow(new Object[]{"carla Vecina", "5550077"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: no URI is returned and no rows are affected.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int storedContacts() {
        // A new helper reads the same database the activity writes; try-with-resources closes the
        // cursor after counting.
        try (Cursor rows = new DatabaseHelper(RuntimeEnvironment.getApplication()).select("contacts", null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void pickedContactIsListedFlaggedAndDeleted() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // Registered under ContactsContract.AUTHORITY, so the activity's query of the picked URI
        // reaches PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        ContactosActivity contacts = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ContactosActivity.class));
        LinearLayout list = contacts.findViewById(R.id.contactsLayout);
        assertEquals(0, list.getChildCount());
        // The button's text must be fully formatted, with no leftover '%' placeholder.
        assertFalse(((TextView) contacts.findViewById(R.id.btnSelectContacts)).getText().toString().contains("%"));

        contacts.findViewById(R.id.btnSelectContacts).performClick();
        Intent pick = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        // One pick gives one list row and one table row.
        assertEquals(1, list.getChildCount());
        assertEquals("Carla Vecina", ((TextView) list.getChildAt(0).findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals(1, storedContacts());

        // After the click the checkbox, the global data and the database row must all show the SOS
        // flag as 1.
        list.getChildAt(0).findViewById(R.id.cb_sos_alarm).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_sos_alarm)).isChecked());
        assertEquals(1, RenvaTroApplication.mAppGlobalData.getContacts().get(0).getSosAlarm());
        try (Cursor row = new DatabaseHelper(contacts).select("contacts", null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("sosAlarm")));
        }

        list.getChildAt(0).findViewById(R.id.trash).performClick();
        // Nothing is deleted until the question is confirmed.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes in posted work, so the looper runs before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        assertEquals(0, storedContacts());
    }
}
