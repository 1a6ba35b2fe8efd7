/*
 * Read-only Gson holder with name and phone as text, both null when the row omits them.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A doctor of an account's medical information (a row of the doctors query, read by Gson): name
 * and phone.
 */
public class Doctor {

    private String nombre;
    private String telefono;

    public String getNombre() { return nombre; }
    public String getTelefono() { return telefono; }
}
