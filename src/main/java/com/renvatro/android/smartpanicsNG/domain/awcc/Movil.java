/*
 * Extends Device with the vehicle search's extra fields, and through inheritance it also travels
 * in a Parcel as JSON. calculateState must run before getState gives anything but 0, because state
 * is never read from the answer. It uses the inherited alarm time, GPS time and speed, compared
 * against the current clock.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A vehicle of the AWCC vehicle search (/Rest/search/vehicle): a Device with its dispositivomovil
 * id, account line and number, device type, position accuracy, parking flag and the map state
 * (0 moving, 1 stopped, 2 stolen, 3 disabled) that calculateState works out.
 */
public class Movil extends Device {

    private String id;
    private String linea;
    private String numeroCuenta;
    @SerializedName("tip_nTipo")
    private String tipnTipo;
    /**
     * accuracy defaults to "0" when the row omits it.
     */
    private String accuracy = "0";
    private boolean parkingLot;
    private int state;

    public String getId() { return id; }
    public String getLinea() { return linea; }
    public String getNumeroCuenta() { return numeroCuenta; }
    public String getTipnTipo() { return tipnTipo; }
    public String getAccuracy() { return accuracy; }
    public boolean getParkingLot() { return parkingLot; }
    public void setParkingLot(boolean parkingLot) { this.parkingLot = parkingLot; }
    public int getState() { return state; }

    /** The time of the last GPS report, as the server stamped it. */
    public Date getRawFechaHora() { return getFechaHoraGPS(); }

    /**
     * An alarm younger than alarmLifeTime minutes makes it stolen; else a GPS report older than
     * gpsTimeout minutes (or none) makes it disabled; else it is moving with speed, stopped without.
     */
    public void calculateState(int gpsTimeout, int alarmLifeTime) {
        // Example with gpsTimeout 10 and alarmLifeTime 5: an alarm 3 minutes ago gives 2; with the
        // alarm 7 minutes ago and GPS 12 minutes ago it gives 3; with GPS 4 minutes ago and speed
        // 0 it gives 1.
        long now = System.currentTimeMillis();
        Date alarm = getFechaHoraUltimaAlarma();
        Date gps = getFechaHoraGPS();
        // The alarm is checked first, so a recent alarm wins over stale GPS; integer division
        // truncates, so 4 minutes 59 seconds counts as 4.
        if (alarm != null && (now - alarm.getTime()) / 60000L < alarmLifeTime) {
            state = 2;
        } else if (gps == null || (now - gps.getTime()) / 60000L > gpsTimeout) {
            state = 3;
        } else {
            // Any positive speed means moving; zero or a negative speed means stopped.
            state = getVelocidad() > 0 ? 0 : 1;
        }
    }
}
