/*
 * Shows one contact as a list row: capitalized name, number, four checkboxes for the contact's
 * alarm flags and a delete button. Each checkbox flips a 0/1 flag on the shared Contact object and
 * saves it at once through the application's updateContact. Delete asks for confirmation, removes
 * the contact by id and then calls the callback with null. All wiring happens once, from the
 * constructor through bindViews.
 */
package app.alarm.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;

public class ContactRowView extends LinearLayout {

    private Context context;
    private Contact contact;

    /**
     * Called with null after a contact is deleted; may be null.
     */
    ResultCallback listener;

    public ContactRowView(Context context, Contact contact, ResultCallback callback) {
        super(context);
        // The layout is inflated into this row itself, so the findViewById calls in bindViews find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.contact_row_view, this);
        this.context = context;
        this.contact = contact;
        this.listener = callback;
        bindViews();
    }

    protected void bindViews() {
        /* Name View */
        TextView name = (TextView) findViewById(R.id.tv_contact_name);
        // Uppercases only the first character, so "maria" shows as "Maria"; the name needs at
        // least one character for substring(0, 1).
        name.setText(contact.getName().substring(0, 1).toUpperCase() + contact.getName().substring(1));
        /* Number View */
        TextView number = (TextView) findViewById(R.id.tv_contact_number);
        number.setText(contact.getNumber());
        /* Sos Alarm */
        CheckBox sosAlarm = (CheckBox) findViewById(R.id.cb_sos_alarm);
        // A box starts checked only when its flag is exactly 1.
        if (contact.getSosAlarm() == 1) {
            sosAlarm.setChecked(true);
        }
        // The flag is toggled on the model, then the box is set from the model instead of trusting
        // its own toggle, so box and stored value agree. Any non-zero value is turned into 0.
        sosAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.getSosAlarm() == 0) {
                    contact.setSosAlarm(1);
                } else {
                    contact.setSosAlarm(0);
                }
                sosAlarm.setChecked(contact.getSosAlarm() != 0);
                RenvaTroApplication.getInstance().updateContact(contact);
            }
        });
        /* Fire Alarm */
        CheckBox fireAlarm = (CheckBox) findViewById(R.id.cb_fire_alarm);
        // Same toggle-and-save pattern as the SOS box, for the fire flag.
        if (contact.getFireAlarm() == 1) {
            fireAlarm.setChecked(true);
        }
        fireAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.getFireAlarm() == 0) {
                    contact.setFireAlarm(1);
                } else {
                    contact.setFireAlarm(0);
                }
                fireAlarm.setChecked(contact.getFireAlarm() != 0);
                RenvaTroApplication.getInstance().updateContact(contact);
            }
        });
        /* Emergency Alarm */
        CheckBox emergencyAlarm = (CheckBox) findViewById(R.id.cb_emergency_alarm);
        // Same pattern, for the emergency flag.
        if (contact.getEmergencyAlarm() == 1) {
            emergencyAlarm.setChecked(true);
        }
        emergencyAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.getEmergencyAlarm() == 0) {
                    contact.setEmergencyAlarm(1);
                } else {
                    contact.setEmergencyAlarm(0);
                }
                emergencyAlarm.setChecked(contact.getEmergencyAlarm() != 0);
                RenvaTroApplication.getInstance().updateContact(contact);
            }
        });
        /* On My Way Alarm */
        CheckBox assitanceAlarm = (CheckBox) findViewById(R.id.cb_on_my_way_alarm);
        // This box is bound to the on-my-way flag and id.
        if (contact.getOnMyWayAlarm() == 1) {
            assitanceAlarm.setChecked(true);
        }
        assitanceAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contact.getOnMyWayAlarm() == 0) {
                    contact.setOnMyWayAlarm(1);
                } else {
                    contact.setOnMyWayAlarm(0);
                }
                assitanceAlarm.setChecked(contact.getOnMyWayAlarm() != 0);
                RenvaTroApplication.getInstance().updateContact(contact);
            }
        });
        /* Trash */
        ImageButton trash = (ImageButton) findViewById(R.id.trash);
        // The confirmation cannot be dismissed by touching outside, so it closes only through its
        // two buttons. Cancel just closes it, and Yes deletes before notifying the owner.
        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.alerts_delete_contact));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.yes_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RenvaTroApplication.getInstance().deleteContact(contact.getId());
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Dialog alert = builder.create();
                // A failing show is only logged, so no dialog appears and nothing is deleted.
                try {
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
