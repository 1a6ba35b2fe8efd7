/*
 * Read-only Gson holder mapping four server keys to text fields, each defaulting to an empty
 * string when the row omits it.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * An event of an account that has an image (a row of AWCC_ImagenesDeEventos, read by Gson): when
 * it happened, its description, and the folder and file name of the image on the server.
 */
public class AwccImageEvent {

    /**
     * fecha stays as the server's text; no date parsing happens here.
     */
    @SerializedName("rec_tfechahora")
    private String fecha = "";
    @SerializedName("cod_cdescripcion")
    private String descripcion = "";
    @SerializedName("Carpeta")
    private String carpeta = "";
    @SerializedName("Archivo")
    private String archivo = "";

    public String getFecha() { return fecha; }
    public String getDescripcion() { return descripcion; }
    public String getCarpeta() { return carpeta; }
    public String getArchivo() { return archivo; }
}
