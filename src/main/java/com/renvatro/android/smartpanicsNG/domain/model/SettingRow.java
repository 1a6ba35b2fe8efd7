/*
 * Holds one server setting as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

/**
 * One server setting (read by Gson): its code, its text value and its number value.
 */
public class SettingRow {

    private String codigo = "";
    private String valor = "";
    /**
     * A primitive, so a row without it reads as 0. The two text fields read as "".
     */
    private int iValor;

    public String getCodigo() { return codigo; }
    public String getValor() { return valor; }
    public int getIValor() { return iValor; }
}
