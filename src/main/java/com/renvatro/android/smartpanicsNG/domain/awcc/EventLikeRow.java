/*
 * Read-only Gson holder for one mark on an event; the code that builds the like state groups these
 * rows by event and user.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * A row of /Rest/eventosinformados: who (evi_iUsuario) marked which event (evi_iRecId), whether it
 * is on (evi_iCheck 1) and how (evi_iCheckType 0 a like, above 0 a report level).
 */
public class EventLikeRow {
    /**
     * The row id is kept as text while the other keys are numbers; the user is a long so large ids
     * fit.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("evi_iRecId")
    private int iRecId;
    @SerializedName("evi_iCheck")
    private int iCheck;
    @SerializedName("evi_iCheckType")
    private int iCheckType;
    @SerializedName("evi_iUsuario")
    private long iUsuario;

    public String getId() { return id; }
    public int getiRecId() { return iRecId; }
    public int getiCheck() { return iCheck; }
    public int getiCheckType() { return iCheckType; }
    public long getiUsuario() { return iUsuario; }
}
