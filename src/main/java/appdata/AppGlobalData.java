/*
 * Keeps one set of fields behind plain getters and setters. Contacts sit in a single list. The
 * SOS, fire and default getters each filter that list by one alarm flag into a new list on every
 * call. The dealer geofence list is held at one entry by setGeocercaDealer. The packet counter is
 * seeded with setPacketId and then advanced by nextPacketId.
 */
package appdata;

import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;

import java.util.ArrayList;

import geofence.GeocercaDealer;

/**
 * In-memory state RenvaTroApplication loads from SQLite at start: contacts, the PIN and alarm
 * configuration row, the packet counter, the timer alarm and the dealer geofence.
 */
public class AppGlobalData {
    /**
     * The list itself is returned by getContacts, so a caller that adds or removes contacts
     * changes what the three filter methods see on their next call.
     */
    private final ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Holds zero entries until setGeocercaDealer first runs, then exactly one; getGeocercaDealers
     * hands out this live list.
     */
    private final ArrayList<GeocercaDealer> geocercaDealers = new ArrayList<>();
    /** "true" when a PIN is set, "false" otherwise (a raw PIN is kept as given). */
    private String pin = "false";
    /** Countdown before an alarm is sent, in milliseconds; 5000 as after a configuration reset. */
    private int timer = 5000;
    private int background;
    private int sound;
    private int sosOnPowerButton;
    private int repeatSound;
    private int packetId;
    /**
     * Null until setTimerAlarmConfiguration runs, so readers must allow for null.
     */
    private TimerAlarmConfiguration timerAlarmConfiguration;
    private boolean modulesLoaded;
    private boolean mailsLoaded;
    private boolean geofencesLoaded;
    private String usuiId = "";
    /** True while the panic-button test screen is open: a button press is then a test press. */
    private boolean batteryFlag;
    private int alertCounter;
    private int packetCounter;
    private int silentMode;
    private int viewHeight;
    private long lastLoginTime;
    private long licenseCheckTime;
    private boolean alarmFromWidget;

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    /** Contacts that receive SOS (and ON MY WAY) alerts. */
    public ArrayList<Contact> getSosContacts() {
        // Only a flag of exactly 1 counts, so 0 or any other value leaves the contact out.
        // Example: contacts A (sos 1) and B (sos 0) give [A]. The result is a new list, so
        // changing it leaves the contacts unchanged.
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getSosAlarm() == 1) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * Same filter on the fire flag; a contact with both the SOS and fire flags at 1 appears in
     * both lists.
     */
    public ArrayList<Contact> getFireContacts() {
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getFireAlarm() == 1) {
                result.add(contact);
            }
        }
        return result;
    }

    /** Contacts for any other alarm: the assistance (emergency) contacts. */
    public ArrayList<Contact> getDefaultContacts() {
        // With no contact flagged, the result is an empty list, never null.
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getEmergencyAlarm() == 1) {
                result.add(contact);
            }
        }
        return result;
    }

    public ArrayList<GeocercaDealer> getGeocercaDealers() {
        return geocercaDealers;
    }

    /**
     * The dealer geofence is a single entry; a new one replaces the previous.
     */
    public void setGeocercaDealer(String name, int dispersion, String coords) {
        // Clearing first drops the previous geofence even when the new one has the same name, so
        // the list never holds two.
        geocercaDealers.clear();
        geocercaDealers.add(new GeocercaDealer(name, dispersion, coords));
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getSosOnPowerButton() {
        return sosOnPowerButton;
    }

    public void setSosOnPowerButton(int sosOnPowerButton) {
        this.sosOnPowerButton = sosOnPowerButton;
    }

    public int getRepeatSound() {
        return repeatSound;
    }

    public void setRepeatSound(int repeatSound) {
        this.repeatSound = repeatSound;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    /**
     * Advances the packet counter and returns the new value.
     */
    public int nextPacketId() {
        // Increments before returning. After setPacketId(41) the first call returns 42 and the
        // next 43. Past Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
        packetId++;
        return packetId;
    }

    public TimerAlarmConfiguration getTimerAlarmConfiguration() {
        return timerAlarmConfiguration;
    }

    public void setTimerAlarmConfiguration(TimerAlarmConfiguration timerAlarmConfiguration) {
        this.timerAlarmConfiguration = timerAlarmConfiguration;
    }

    /** Set by the home screen once its modules loader has finished. */
    public boolean isModulesLoaded() {
        return modulesLoaded;
    }

    public void setModulesLoaded(boolean modulesLoaded) {
        this.modulesLoaded = modulesLoaded;
    }

    public void setMailsLoaded(boolean mailsLoaded) {
        this.mailsLoaded = mailsLoaded;
    }

    public void setGeofencesLoaded(boolean geofencesLoaded) {
        this.geofencesLoaded = geofencesLoaded;
    }

    /** The server user id of this device's tracking account, found by matching its IMEI. */
    public String getUsuiId() {
        return usuiId;
    }

    public void setUsuiId(String usuiId) {
        this.usuiId = usuiId;
    }

    public boolean isBatteryFlagSet() {
        return batteryFlag;
    }

    public void setBatteryFlag(boolean batteryFlag) {
        this.batteryFlag = batteryFlag;
    }

    public void setAlertCounter(int alertCounter) {
        this.alertCounter = alertCounter;
    }

    public void setPacketCounter(int packetCounter) {
        this.packetCounter = packetCounter;
    }

    public int getSilentMode() {
        return silentMode;
    }

    public void setSilentMode(int silentMode) {
        this.silentMode = silentMode;
    }

    /** Last measured height of the alarm buttons panel, reused so the grid is sized at once. */
    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /** When the last login response was applied (ms since the epoch); 0 before any login. */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLicenseCheckTime(long licenseCheckTime) {
        this.licenseCheckTime = licenseCheckTime;
    }

    public void setAlarmFromWidget(boolean alarmFromWidget) {
        this.alarmFromWidget = alarmFromWidget;
    }
}
