/*
 * Gson reads the server columns into the annotated fields. The like fields, status and distance
 * are then set by the code that combines these events with informed-event rows and the user's
 * position. Coordinates and ids stay as the text the server sent.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * An event near the user (/rest/search/getEventosMiEntorno): record id, account, alarm code and
 * description, time, observations, position and reporting user, with its status (0 shown) and the
 * like state worked out from the informed-event rows (record id, own like, count) and its distance.
 */
public class AlarmItem {
    @SerializedName("rec_iid")
    private String recIid;
    @SerializedName("rec_iidcuenta")
    private String cueIId;
    @SerializedName("rec_calarma")
    private String recAlarma;
    @SerializedName("cod_cdescripcion")
    private String codDescripcion;
    @SerializedName("rec_tfechahora")
    private String recFechaHora;
    /**
     * recObservaciones defaults to an empty string when the row has no message.
     */
    @SerializedName("rec_cmensaje")
    private String recObservaciones = "";
    /**
     * Latitude and longitude are kept as strings, so anything that measures distance has to parse
     * them first.
     */
    @SerializedName("rec_rlatitud")
    private String gpsLatitud;
    @SerializedName("rec_rlongitud")
    private String gpsLongitud;
    @SerializedName("usu_cnombre")
    private String usuNombre;
    /**
     * A row without a status keeps "0".
     */
    @SerializedName("evi_iStatus")
    private String eviIStatus = "0";
    /**
     * idLike and countLike start at "0", statusLike at false and distance at 0 until their setters
     * run.
     */
    private String idLike = "0";
    private boolean statusLike;
    private String countLike = "0";
    private double distance;

    public String getRecIid() { return recIid; }
    public String getCueIId() { return cueIId; }
    public String getRecAlarma() { return recAlarma; }
    public String getCodDescripcion() { return codDescripcion; }
    public String getRecFechaHora() { return recFechaHora; }
    public String getRecObservaciones() { return recObservaciones; }
    public String getGpsLatitud() { return gpsLatitud; }
    public String getGpsLongitud() { return gpsLongitud; }
    public String getUsuNombre() { return usuNombre; }
    public String getEviIStatus() { return eviIStatus; }
    public String getIdLike() { return idLike; }
    public void setIdLike(String idLike) { this.idLike = idLike; }
    public boolean isStatusLike() { return statusLike; }
    public void setStatusLike(boolean statusLike) { this.statusLike = statusLike; }
    public String getCountLike() { return countLike; }
    public void setCountLike(String countLike) { this.countLike = countLike; }
    /**
     * The primitive is boxed on the way out; setDistance unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Double getDistance() { return distance; }
    public void setDistance(Double distance) { this.distance = distance; }
}
