/*
 * Gson reads a device record into the annotated fields, and only the photo can be changed before
 * the record is written back as JSON.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A mobile device record (/Rest/DispositivoMovil/{id}, read by Gson): its id, name, photo file and
 * parking mode. getJson gives it back in the same keys, for writing the record.
 */
public class BannerItem {

    @SerializedName("Id")
    private long id;
    @SerializedName("dis_cnombre")
    private String nombre;
    @SerializedName("dis_cfoto")
    private String photo;
    @SerializedName("dis_nmodoestacionamiento")
    private int modoEstacionamiento;

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    /**
     * Serialises with the same SerializedName keys it was read with, so a read, setPhoto, getJson
     * sequence sends id, name and parking mode back unchanged.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
