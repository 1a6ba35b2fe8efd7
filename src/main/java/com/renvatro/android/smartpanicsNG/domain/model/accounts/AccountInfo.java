/*
 * Holds one monitored-account row as Gson reads it. Every text field except id defaults to "", so
 * a missing key never gives null. getFechaAlarmaDate turns the alarm time text into a Date on
 * demand.
 */
package com.renvatro.android.smartpanicsNG.domain.model.accounts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A monitored account of the user (a row of the accounts search, read by Gson): id, name, line
 * and account number, address, type, state ("0" or "1") and its last alarm (alarma, with its time
 * in fechaAlarma as "MM/dd/yyyy hh:mm:ss a"; both "" when none).
 */
public class AccountInfo {

    private String id;
    private String nombre = "";
    private String linea = "";
    private String numeroCuenta = "";
    private String calle = "";
    private String localidad = "";
    private String provincia = "";
    private String codigoPostal = "";
    private String tipo = "";
    private String estado = "";
    private String alarma = "";
    private String fechaAlarma = "";

    public String getId() { return id; }
    public String getNombre() { return nombre; }
    public String getLinea() { return linea; }
    public String getNumeroCuenta() { return numeroCuenta; }
    public String getCalle() { return calle; }
    public String getLocalidad() { return localidad; }
    public String getProvincia() { return provincia; }
    public String getCodigoPostal() { return codigoPostal; }
    public String getTipo() { return tipo; }
    public String getEstado() { return estado; }
    public String getAlarma() { return alarma; }
    public String getFechaAlarma() { return fechaAlarma; }

    /** fechaAlarma as a date, or null when it does not parse. */
    public Date getFechaAlarmaDate() {
        try {
            // Locale.US lets the AM/PM marker parse whatever the device language is. hh runs from
            // 1 to 12 and needs that marker to tell morning from afternoon. With no alarm,
            // fechaAlarma is "", which does not parse, so this returns null.
            return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(fechaAlarma);
        } catch (ParseException e) {
            return null;
        }
    }
}
