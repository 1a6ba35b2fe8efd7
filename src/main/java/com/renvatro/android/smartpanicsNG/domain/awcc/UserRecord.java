/*
 * Holds one panel user as Gson reads it, plus a header flag that the list sets itself.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * A user of an account's alarm panel (/Rest/Cuenta/{id}/Usuario, read by Gson): its id, name, code
 * and type; header marks the first row of a section in the list.
 */
public class UserRecord {

    private int id;
    private String name;
    private String codigo;
    private int tipo;
    /**
     * It is transient, so Gson never reads or writes it. It is false on every freshly read row
     * until setHeader is called.
     */
    private transient boolean header;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getCodigo() { return codigo; }
    public int getTipo() { return tipo; }
    public boolean getHeader() { return header; }
    public void setHeader(boolean header) { this.header = header; }
}
