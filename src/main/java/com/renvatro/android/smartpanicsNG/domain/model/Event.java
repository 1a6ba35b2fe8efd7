/*
 * Represents either a history event that Gson reads or a date header built in code. The two are
 * told apart by isHeader. getDay turns either one into a day key, so a list can see where one day
 * ends and the next begins.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event of an account's history (a row of the event pages, read by Gson), or a date header
 * that the history list inserts before the first event of each day. webCliente 1 marks events
 * shown to the client; backgroundColorMod is the event's colour (RGB, no alpha); cObservaciones
 * the operators' observations on it.
 */
public class Event {

    private Date fechaHora;
    private String descripcion = "";
    private String cnombreOrUsuarioNombre;
    private String zona;
    private String zonaAlt;
    private String origen;
    private String puerto;
    private int webCliente;
    private int backgroundColorMod;
    private String cObservaciones;
    /**
     * Transient, so rows read by Gson are never headers. Only the public constructor sets it.
     */
    private transient boolean header;

    /** For Gson, so absent fields keep their defaults. */
    private Event() {
    }

    /** A date header for the day of the given time. */
    public Event(long time, boolean header) {
        // A header carries only a time, so every text field is null except descripcion, which
        // keeps its "" default.
        this.fechaHora = new Date(time);
        this.header = header;
    }

    public Date getFechaHora() { return fechaHora; }
    public String getDescripcion() { return descripcion; }
    public String getCnombreOrUsuarioNombre() { return cnombreOrUsuarioNombre; }
    public String getZona() { return zona; }
    public String getZonaAlt() { return zonaAlt; }
    public String getOrigen() { return origen; }
    public String getPuerto() { return puerto; }
    public int getWebCliente() { return webCliente; }
    public int getBackgroundColorMod() { return backgroundColorMod; }
    public String getCObservaciones() { return cObservaciones; }
    public boolean isHeader() { return header; }

    /** The day of the event, "yyyyMMdd", or null without a time. */
    public String getDay() {
        // The formatter is built on each call and uses the default time zone, so two times on the
        // same local day give equal strings. Locale.US keeps the digits ASCII on every device.
        return fechaHora != null ? new SimpleDateFormat("yyyyMMdd", Locale.US).format(fechaHora) : null;
    }
}
