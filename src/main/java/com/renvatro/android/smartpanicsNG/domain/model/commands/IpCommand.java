/*
 * Is written by Gson as the body of a command sent to a panel, then read back from the answer to
 * learn the id the server assigned. The annotated fields use the table's column names; the others
 * go out under their own names.
 */
package com.renvatro.android.smartpanicsNG.domain.model.commands;

import com.google.gson.annotations.SerializedName;

/**
 * A remote command sent to an account's panel (a p_comandos_ip row, written and read by Gson): the
 * account, the command, its name, when it was sent and its state. The server gives it an id.
 */
public class IpCommand {

    @SerializedName("Id")
    private String id;
    /**
     * Serialized as a number, unlike comandoId, which goes out as text.
     */
    @SerializedName("cmd_iidcuenta")
    private int cuentaId;
    @SerializedName("cmd_iidcomando")
    private String comandoId;
    @SerializedName("cmd_tfechahora")
    private String fechaHoraOrden;
    private String nombre;
    private String fechaHora;
    private String estado;

    public IpCommand(int cuentaId, String comandoId, String nombre, String fechaHora, String estado) {
        this.cuentaId = cuentaId;
        this.comandoId = comandoId;
        this.nombre = nombre;
        this.fechaHora = fechaHora;
        // The same time is sent twice, under cmd_tfechahora and under fechaHora.
        this.fechaHoraOrden = fechaHora;
        this.estado = estado;
    }

    /**
     * Null on an instance built by the constructor; only a copy that Gson reads from the server's
     * answer carries it.
     */
    public String getId() { return id; }
}
