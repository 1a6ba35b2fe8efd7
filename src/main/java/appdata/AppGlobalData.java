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
    private final ArrayList<Contact> contacts = new ArrayList<>();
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
    private TimerAlarmConfiguration timerAlarmConfiguration;

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public ArrayList<GeocercaDealer> getGeocercaDealers() {
        return geocercaDealers;
    }

    /**
     * The dealer geofence is a single entry; a new one replaces the previous.
     */
    public void setGeocercaDealer(String name, int dispersion, String coords) {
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
        packetId++;
        return packetId;
    }

    public TimerAlarmConfiguration getTimerAlarmConfiguration() {
        return timerAlarmConfiguration;
    }

    public void setTimerAlarmConfiguration(TimerAlarmConfiguration timerAlarmConfiguration) {
        this.timerAlarmConfiguration = timerAlarmConfiguration;
    }
}
