/*
 * Gson fills the fields from a server row using the serialized key names. The Parcel constructor
 * and writeToParcel copy the same eleven strings in the same order, so the record survives being
 * passed between screens.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One reported event of the environment ("I am here" and the like; a row of
 * rest/search/getEventosMiEntorno, read by Gson): its id, account and user, time, alarm, text and
 * position. It travels to IamHereDetailFragment in a Parcel (EXTRA_EVENTO).
 */
public class EventRecord implements Parcelable {

    /**
     * Each field is matched to the JSON key named in its annotation, not to the field's name. A
     * key missing from a row leaves that field null.
     */
    @SerializedName("rec_iid")
    private String eventId;
    @SerializedName("rec_iidcuenta")
    private String recIidcuenta;
    @SerializedName("usui_iid")
    private String recIusuario;
    @SerializedName("rec_tfechahora")
    private String date;
    @SerializedName("rec_calarma")
    private String alarm;
    @SerializedName("cod_cdescripcion")
    private String description;
    @SerializedName("rec_cmensaje")
    private String message;
    @SerializedName("rec_rlatitud")
    private String latitude;
    @SerializedName("rec_rlongitud")
    private String longitude;
    @SerializedName("rec_rprecision")
    private String radius;
    @SerializedName("usu_cnombre")
    private String usuarioCnombre;

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A field added to only one
     * side, or in a different position, shifts every value after it into the wrong field.
     */
    protected EventRecord(Parcel in) {
        eventId = in.readString();
        recIidcuenta = in.readString();
        recIusuario = in.readString();
        date = in.readString();
        alarm = in.readString();
        description = in.readString();
        message = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        radius = in.readString();
        usuarioCnombre = in.readString();
    }

    public String getEventId() {
        return eventId;
    }

    public String getRecIidcuenta() {
        return recIidcuenta;
    }

    public String getRecIusuario() {
        return recIusuario;
    }

    public String getDate() {
        return date;
    }

    public String getAlarm() {
        return alarm;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /** The radius in metres around the position (the fix's accuracy); "" when unknown. */
    public String getRadius() {
        // A row without rec_rprecision returns "" here, not null.
        return radius == null ? "" : radius;
    }

    /** The reporting user's name; "" when unknown. */
    public String getUsuarioCnombre() {
        // A row without usu_cnombre returns "" here, not null.
        return usuarioCnombre == null ? "" : usuarioCnombre;
    }

    /**
     * This order is the Parcel format and must stay in step with the constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(recIidcuenta);
        dest.writeString(recIusuario);
        dest.writeString(date);
        dest.writeString(alarm);
        dest.writeString(description);
        dest.writeString(message);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(radius);
        dest.writeString(usuarioCnombre);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel.
     */
    public static final Creator<EventRecord> CREATOR = new Creator<EventRecord>() {
        @Override
        public EventRecord createFromParcel(Parcel in) {
            return new EventRecord(in);
        }

        @Override
        public EventRecord[] newArray(int size) {
            // Gives an array of nulls for Android to fill.
            return new EventRecord[size];
        }
    };
}
