/*
 * Maps one row of the mail queue onto the notifications list. It marks every instance as type 0,
 * so a list of NotificationItem can tell it apart from the other kind of row.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.Date;

/**
 * A mail sent to the account (a row of the mail queue, read by Gson): subject, recipient, state
 * ("0" sent) and time.
 */
public class Notification extends NotificationItem {

    private String asunto;
    private String destino;
    private String estado;
    private Date fecha;

    @Override
    public int getNotificationType() { return 0; }

    public String getAsunto() { return asunto; }
    public String getDestino() { return destino; }
    public String getEstado() { return estado; }
    public Date getFecha() { return fecha; }
}
