/*
 * Gson fills the fields from the server, and only the photo can be changed afterwards. To cross a
 * Parcel, the whole object is written as one JSON string and read back with Gson. It is also
 * Serializable, so the same fields can travel through Java serialisation.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * A mobile device of an account (a vehicle or a pet tracker), read by Gson: its ids, name, plate,
 * photo and push token, and its last report (position as text, speed, heading, GPS time and last
 * alarm time). It travels in a Parcel as its JSON text.
 */
public class Device implements Parcelable, Serializable {

    private String movilId;
    private int cuentaId;
    private String nombre;
    private String patente;
    private String photo;
    private String pushToken;
    /**
     * Coordinates are text and start empty rather than null, while the other strings start null.
     */
    private String latitud = "";
    private String longitud = "";
    private double velocidad;
    private double rumbo;
    private Date fechaHoraGPS;
    private Date fechaHoraUltimaAlarma;

    public String getMovilId() { return movilId; }
    public int getCuentaId() { return cuentaId; }
    public String getNombre() { return nombre; }
    public String getPatente() { return patente; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getPushToken() { return pushToken; }
    public String getLatitud() { return latitud; }
    public String getLongitud() { return longitud; }
    public double getVelocidad() { return velocidad; }
    public double getRumbo() { return rumbo; }
    public Date getFechaHoraGPS() { return fechaHoraGPS; }
    public Date getFechaHoraUltimaAlarma() { return fechaHoraUltimaAlarma; }

    @Override
    public int describeContents() {
        // The parcel holds only a string, with no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toJson uses the runtime class, so a subclass such as Movil writes its extra fields too,
        // while the dates are written in Gson's default format.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            // Always builds a plain Device, so fields that a subclass wrote are dropped on the way
            // back.
            return new Gson().fromJson(source.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
