/*
 * A plain holder for one contact, built with or without its row id and read back through getters,
 * two of which repeat name and number under other names.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * An emergency contact (a row of the contacts table): name, phone number, and per alarm type
 * whether the contact is told (1) or not (0). phoneCall and sms are stored as 0.
 */
public class Contact {

    private int id;
    private String name;
    private String number;
    private int phoneCall;
    private int sms;
    /**
     * Each alarm flag has its own getter and setter, so one alarm type can be switched without
     * rebuilding the contact.
     */
    private int sosAlarm;
    private int fireAlarm;
    private int emergencyAlarm;
    private int onMyWayAlarm;

    /**
     * Delegates to the id-less constructor and sets id afterwards, because the this(...) call must
     * come first.
     */
    public Contact(int id, String name, String number, int phoneCall, int sms, int sosAlarm, int fireAlarm,
                   int emergencyAlarm, int onMyWayAlarm) {
        this(name, number, phoneCall, sms, sosAlarm, fireAlarm, emergencyAlarm, onMyWayAlarm);
        this.id = id;
    }

    /**
     * Leaves id at 0 until setId assigns one.
     */
    public Contact(String name, String number, int phoneCall, int sms, int sosAlarm, int fireAlarm,
                   int emergencyAlarm, int onMyWayAlarm) {
        this.name = name;
        this.number = number;
        this.phoneCall = phoneCall;
        this.sms = sms;
        this.sosAlarm = sosAlarm;
        this.fireAlarm = fireAlarm;
        this.emergencyAlarm = emergencyAlarm;
        this.onMyWayAlarm = onMyWayAlarm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName, under the name Account uses for its own name getter.
     */
    public String getNombre() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns the same value as getNumber, matching Account's getTelefono.
     */
    public String getTelefono() {
        return number;
    }

    public int getSosAlarm() {
        return sosAlarm;
    }

    public void setSosAlarm(int sosAlarm) {
        this.sosAlarm = sosAlarm;
    }

    public int getFireAlarm() {
        return fireAlarm;
    }

    public void setFireAlarm(int fireAlarm) {
        this.fireAlarm = fireAlarm;
    }

    public int getEmergencyAlarm() {
        return emergencyAlarm;
    }

    public void setEmergencyAlarm(int emergencyAlarm) {
        this.emergencyAlarm = emergencyAlarm;
    }

    public int getOnMyWayAlarm() {
        return onMyWayAlarm;
    }

    public void setOnMyWayAlarm(int onMyWayAlarm) {
        this.onMyWayAlarm = onMyWayAlarm;
    }
}
