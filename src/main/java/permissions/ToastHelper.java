/*
 * Sends an SMS through SmsManager and shows the same text in a toast.
 */
package permissions;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Sends a text message from this phone and shows the sent text in a toast.
 */
public class ToastHelper {

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. Needs the SEND_SMS permission. */
    public static void sendSms(Context context, String number, String text, int duration) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text that is too long for one SMS; no sent or delivery intents are
        // passed, so nothing reports the outcome back here.
        ArrayList<String> parts = smsManager.divideMessage(text);
        smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        Toast.makeText(context, text, duration).show();
    }
}
