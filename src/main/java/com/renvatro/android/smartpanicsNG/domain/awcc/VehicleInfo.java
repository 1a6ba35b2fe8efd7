/*
 * Maps one mobile device row that is read, changed only in its parking mode, and sent back. Every
 * field read is written back as it came, with @SerializedName keeping the server's column names.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.annotations.SerializedName;

/**
 * A row of /rest/dispositivomovil/{id}, read and written back whole by the parking switch: its id,
 * name, photo and parking mode (1 on, 0 off).
 */
public class VehicleInfo {
    @SerializedName("Id")
    private String id;
    @SerializedName("dis_cnombre")
    private String nombre;
    @SerializedName("dis_cfoto")
    private String foto;
    /**
     * The server stores this as a number; setParkingLot is the only writer.
     */
    @SerializedName("dis_nmodoestacionamiento")
    private int parkingLot;

    public String getId() { return id; }
    /**
     * true becomes 1 and false becomes 0. The other fields keep the values that were read, so the
     * write-back sends them unchanged.
     */
    public void setParkingLot(boolean parkingLot) { this.parkingLot = parkingLot ? 1 : 0; }
}
