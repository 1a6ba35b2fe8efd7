/*
 * Shows the app's stored contacts as rows and lets the user add one picked from the device's phone
 * contacts. onCreate draws rows from the global contact list. The button opens the system phone
 * picker, and onActivityResult reads the picked name and number. addContact then stores the
 * contact through the application instance and passes the number and a notice text to
 * ToastHelper.sendSms before appending a row. Each row's callback clears the layout and redraws it
 * from the global list.
 */
package com.renvatro.android.smartpanicsNG.features.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import base.BaseActivity;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import permissions.ToastHelper;
import app.alarm.widgets.ContactRowView;
import app.alarm.widgets.ResultCallback;

public class ContactosActivity extends BaseActivity {
    static final String TAG = ContactosActivity.class.getSimpleName();
    private LinearLayout contactsLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactos);
        Log.d(TAG, "onCreate");
        initBaseViews();
        // initViews must run before populateContacts, because populateContacts adds rows into
        // contactsLayout, which stays null until initViews looks it up.
        initViews();
        populateContacts();
    }

    protected void initViews() {
        contactsLayout=findViewById(R.id.contactsLayout);

        AppCompatButton btnSelectContacts = findViewById(R.id.btnSelectContacts);
        btnSelectContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                // Filtering the picker to phone entries makes it return a phone data URI, so the
                // later query can read NUMBER directly; the request code 1 is not checked on
                // return.
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void addContact(String name,String phoneNumber){
        // Any exception, including one thrown while storing the contact, is swallowed here, so the
        // user sees nothing and no row is added.
        try {
            Contact contact=new Contact(name,phoneNumber,0,1,0,0,0,0);
            // The id returned by the store is kept on the contact, so actions taken later from its
            // row refer to the stored record.
            contact.setId(RenvaTroApplication.getInstance().addContact(contact));
            // A failure building or sending the notice text is only printed and does not stop the
            // new row from being added.
            try {
                String s=String.format(this.getResources().getString(R.string.agregaContacto), this.getResources().getString(R.string.app_name));
                ToastHelper.sendSms(this,contact.getNumber(),s,Toast.LENGTH_SHORT);
            }catch (Exception ew){
                ew.printStackTrace();
            }
            // The new row gets the same rebuild behaviour as rows from populateContacts: on any
            // result the whole list is redrawn from global data.
            final ContactRowView viewContact=new ContactRowView(this,contact,new ResultCallback(){
                @Override
                public void onResult(Object result) {
                    contactsLayout.removeAllViews();
                    populateContacts();
                }
            });
            contactsLayout.addView(viewContact);
        }catch (Exception e){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with an intent is handled; a cancelled pick leaves the list
        // unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                // Define the projection to retrieve the phone number and display name
                String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER};
                // Execute a query to retrieve the contact details
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if(cursor != null) {
                        // Only the first row is read, and indexes 0 and 1 follow the projection
                        // order, display name then number.
                        if (cursor.moveToFirst()) {
                            // Get the contact name and phone number
                            String name = cursor.getString(0);
                            String number = cursor.getString(1);
                            addContact(name,number);
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }finally {
                    // Closing in finally releases the cursor even when the query or addContact
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        this.finish();
    }
    /**
     * Rows are appended without clearing first, so callers that rebuild must call removeAllViews
     * beforehand, as both callbacks do; a single callback instance is shared by all rows.
     */
    private void populateContacts(){
        final ResultCallback callback=new ResultCallback(){
            @Override
            public void onResult(Object result) {
                contactsLayout.removeAllViews();
                populateContacts();
            }
        };
        // The global list size is re-read on every pass, and each element is cast to Contact.
        for (int i=0;i<RenvaTroApplication.mAppGlobalData.getContacts().size();i++){
            final ContactRowView viewContact=new ContactRowView(ContactosActivity.this,(Contact) RenvaTroApplication.mAppGlobalData.getContacts().get(i),callback);
            contactsLayout.addView(viewContact);
        }
    }
}
