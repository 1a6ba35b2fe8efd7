/*
 * Read-only Gson holder for one queued message; getNotificationType tags it among the
 * NotificationItem kinds.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.Date;

/**
 * An SMS sent to the account (a row of the SMS queue, read by Gson): text, recipient, state ("C"
 * delivered) and time.
 */
public class EmailNotification extends NotificationItem {

    private String cuerpo;
    private String destino;
    private String estado;
    private Date fecha;

    /**
     * The fixed value 1 is what separates this kind from other NotificationItem subclasses.
     */
    @Override
    public int getNotificationType() { return 1; }

    public String getCuerpo() { return cuerpo; }
    public String getDestino() { return destino; }
    public String getEstado() { return estado; }
    public Date getFecha() { return fecha; }
}
