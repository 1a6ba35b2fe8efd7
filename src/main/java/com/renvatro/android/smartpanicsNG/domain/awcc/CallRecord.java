/*
 * Read-only Gson holder; fecha is a Date whose parsing depends on the Gson instance's date format,
 * and absent text fields stay null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.Date;

/**
 * A call the monitoring centre made for an account (a row of the calls query, read by Gson): when,
 * to whom (destino), the number and the operator.
 */
public class CallRecord {

    private Date fecha;
    private String destino;
    private String telefono;
    private String operador;

    public Date getFecha() { return fecha; }
    public String getDestino() { return destino; }
    public String getTelefono() { return telefono; }
    public String getOperador() { return operador; }
}
