/*
 * Holds one row of the sent-commands history as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model.commands;

/**
 * A command already sent from an account (a row of the sent-commands history, read by Gson): its
 * name, when it was sent and its state.
 */
public class SentCommand {

    private String nombre;
    private String fechaHora;
    private String estado;

    public String getNombre() { return nombre; }
    public String getFechaHora() { return fechaHora; }
    public String getEstado() { return estado; }
}
