/*
 * Gson reads the position columns as text. The two date getters turn the timestamps into Date
 * values, so callers can compare report ages with timeouts.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A vehicle position of /Rest/Search/TGPosicionesGPS: coordinates, heading and speed as text, the
 * address, the GPS time and raw receive time ("yyyy-MM-dd'T'HH:mm:ss") and the last alarm time.
 */
public class GpsPosition {
    @SerializedName("gps_rLatitud")
    private String latitud;
    @SerializedName("gps_rLongitud")
    private String longitud;
    /**
     * Heading and speed default to "0" when the row omits them, so numeric parsing of them does
     * not meet null.
     */
    @SerializedName("gps_rrumbo")
    private String rumbo = "0";
    @SerializedName("gps_rvelocidad")
    private String velocidad = "0";
    @SerializedName("gps_cdireccion")
    private String direccion;
    @SerializedName("gps_tfechahora")
    private String fechaHoraGPS;
    @SerializedName("gps_tRawfechahora")
    private String rawFechaHoraGPS;
    @SerializedName("gps_tfechahoraultimaalarma")
    private String fechaHoraUltimaAlarma;

    public String getLatitud() { return latitud; }
    public String getLongitud() { return longitud; }
    public String getRumbo() { return rumbo; }
    public String getVelocidad() { return velocidad; }
    public String getDireccion() { return direccion; }
    public String getFechaHoraGPS() { return fechaHoraGPS; }
    public String getRawFechaHoraGPS() { return rawFechaHoraGPS; }
    public String getFechaHoraUltimaAlarma() { return fechaHoraUltimaAlarma; }

    /**
     * Both date getters parse again on every call; they never return null.
     */
    public Date getDateFechaHoraGPS() { return parse(fechaHoraGPS); }
    public Date getDateFechaHoraUltimaAlarma() { return parse(fechaHoraUltimaAlarma); }

    /** An unreadable time counts as the epoch, so its age exceeds any timeout. */
    private static Date parse(String text) {
        try {
            // A new formatter is built per call; the pattern has no zone, so the text is read in
            // the device's default time zone, and null or malformed text throws and gives the
            // epoch.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text);
        } catch (Exception e) {
            return new Date(0);
        }
    }
}
