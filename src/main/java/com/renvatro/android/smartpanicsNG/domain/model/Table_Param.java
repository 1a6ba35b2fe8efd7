/*
 * Holds one parameter row as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

/** A row of t_parametros: its code, its text value and its integer value. */
public class Table_Param {
    private String codigo;
    private String valor;
    /**
     * Kept as text, unlike SettingRow's int, so a caller must parse it to get a number.
     */
    private String iValor;

    public String getCodigo() { return codigo; }
    public String getValor() { return valor; }
    public String getIValor() { return iValor; }
}
