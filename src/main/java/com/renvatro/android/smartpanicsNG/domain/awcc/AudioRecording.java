/*
 * Read-only Gson holder for one recording row; with no setters, its values come only from parsing.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.Date;

/**
 * A recorded call of an account (a row of the recordings query, read by Gson): when it was made,
 * its length, the alarm and description it belongs to, its colour (RGB) and the audio file (name
 * and URL).
 */
public class AudioRecording {

    /**
     * fecha is a Date, so reading it depends on the date format of the Gson instance that parses
     * the row.
     */
    private Date fecha;
    private String duracion;
    private String alarma;
    private String descripcion;
    /**
     * backgroundColor is a plain int and is 0 when the row omits it.
     */
    private int backgroundColor;
    private String archivo;
    private String archivoURL;

    public Date getFecha() { return fecha; }
    public String getDuracion() { return duracion; }
    public String getAlarma() { return alarma; }
    public String getDescripcion() { return descripcion; }
    public int getBackgroundColor() { return backgroundColor; }
    public String getArchivo() { return archivo; }
    public String getArchivoURL() { return archivoURL; }
}
