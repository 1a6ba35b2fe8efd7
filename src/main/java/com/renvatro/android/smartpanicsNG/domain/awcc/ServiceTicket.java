/*
 * Maps one technical-service ticket row onto Java fields. @SerializedName ties each field to the
 * server's column name, so renaming a field does not change the JSON it reads.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A technical-service ticket of an account (a row of the ServTec search, read by Gson): its id,
 * state ("1" to "6"), description and start and end dates.
 */
public class ServiceTicket {

    @SerializedName("stc_iid")
    private String id;
    @SerializedName("stc_cestado")
    private String estado;
    @SerializedName("tip_cdescripcion")
    private String descripcion;
    /**
     * The start and end times are read straight into Date by Gson, so they depend on the date
     * format that Gson instance is given.
     */
    @SerializedName("stc_dfecha_inicio")
    private Date startDate;
    @SerializedName("stc_dfecha_fin")
    private Date endDate;

    public String getId() { return id; }
    public String getEstado() { return estado; }
    public String getDescripcion() { return descripcion; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
}
