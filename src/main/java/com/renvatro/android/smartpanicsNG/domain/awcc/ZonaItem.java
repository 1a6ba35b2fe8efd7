/*
 * Holds one zone row of an alarm panel as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A zone of an alarm panel (a row of the zones query, read by Gson): its code, description and
 * list ("001" marks an entry zone).
 */
public class ZonaItem {

    private String codigo;
    private String descripcion;
    /**
     * The list code is kept as text, so a check for "001" must compare strings.
     */
    private String lista;

    public String getCodigo() { return codigo; }
    public String getDescripcion() { return descripcion; }
    public String getLista() { return lista; }
}
