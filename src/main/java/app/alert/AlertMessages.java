/*
 * Builds an alert message and picks the contacts to send it to, both keyed by the alarm type
 * string. SOS and ON MY WAY share the SOS path, FIRE has its own path, and any other value falls
 * through to the assistance label and the default contacts.
 */
package app.alert;

import android.content.Context;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;

import java.util.Date;
import java.util.List;

public class AlertMessages {

    public static String buildAlertMessage(String lat, String lng, String pType, Context context) {
        String pType2;
        if (pType.equals("SOS") || pType.equals("ON MY WAY")) {
            pType2 = "SOS";
        } else if (pType.equals("FIRE")) {
            pType2 = context.getResources().getString(R.string.config_fire_alarm);
            // A non-empty configured fire button label replaces the resource text; the assistance
            // label below follows the same rule.
            if (!RenvaTroApplication.mAppConfigData.getBtnFire().equals("")) {
                pType2 = RenvaTroApplication.mAppConfigData.getBtnFire();
            }
        } else {
            pType2 = context.getResources().getString(R.string.config_alarm);
            if (!RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                pType2 = RenvaTroApplication.mAppConfigData.getBtnAssistance();
            }
        }
        // Coordinates are cut to their first eight characters
        if (lat != null && lat.length() > 7) {
            // For example -34.603722 becomes -34.6037, and a value of exactly eight characters
            // stays as it is.
            lat = lat.substring(0, 8);
        }
        if (lng != null && lng.length() > 7) {
            lng = lng.substring(0, 8);
        }
        Date currentTime = new Date();
        // The three placeholders are replaced in the template and the coordinates are appended
        // after it as lat,lng. The month adds 1 and the year adds 1900 because Date counts months
        // from 0 and years from 1900. Hours and minutes are not zero-padded, so 9 hours 5 minutes
        // reads 9:5.
        return context.getResources().getString(R.string.alert_message)
                .replace("_ALARM", pType2)
                .replace("_APPNAME", context.getResources().getString(R.string.app_name))
                .replace("_DATE", currentTime.getHours() + ":" + currentTime.getMinutes() + " " + currentTime.getDate() + "/" + (currentTime.getMonth() + 1) + "/" + (currentTime.getYear() + 1900)) +
                lat + "," + lng;
    }

    public static List<Contact> getContactsForAlert(String alarmType) {
        if (alarmType.equals("SOS") || alarmType.equals("ON MY WAY")) {
            return RenvaTroApplication.mAppGlobalData.getSosContacts();
        }
        if (alarmType.equals("FIRE")) {
            return RenvaTroApplication.mAppGlobalData.getFireContacts();
        }
        return RenvaTroApplication.mAppGlobalData.getDefaultContacts();
    }
}
