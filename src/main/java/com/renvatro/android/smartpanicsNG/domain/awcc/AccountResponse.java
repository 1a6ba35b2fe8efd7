/*
 * Gson holder; both fields default to empty strings when the answer omits them, and have no
 * setters.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * An account as /rest/cuenta/{id} returns it (read by Gson): its code and its phone.
 */
public class AccountResponse {

    private String accountName = "";
    private String telefono = "";

    public String getAccountName() { return accountName; }
    public String getTelefono() { return telefono; }
}
