/*
 * Gson fills the three text fields from the server. To cross a Parcel, they are written one string
 * after another and read back in the same order into a new instance.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One medical-information entry of an account (/Rest/Cuenta/{id}/MedicalInfo, read by Gson): the
 * person it belongs to (asociado), the protected person's data (protegido) and observations.
 */
public class MedicalInfoEntry implements Parcelable {

    /**
     * The fields default to empty strings when Gson finds no key.
     */
    private String asociado = "";
    private String protegido = "";
    private String observaciones = "";

    public String getAsociado() { return asociado; }
    public String getProtegido() { return protegido; }
    public String getObservaciones() { return observaciones; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel (asociado, protegido,
        // observaciones); changing one side alone mixes the fields.
        dest.writeString(asociado);
        dest.writeString(protegido);
        dest.writeString(observaciones);
    }

    public static final Creator<MedicalInfoEntry> CREATOR = new Creator<MedicalInfoEntry>() {
        @Override
        public MedicalInfoEntry createFromParcel(Parcel source) {
            // A fresh instance starts with empty strings, and each readString then replaces them;
            // a null written earlier comes back as null.
            MedicalInfoEntry entry = new MedicalInfoEntry();
            entry.asociado = source.readString();
            entry.protegido = source.readString();
            entry.observaciones = source.readString();
            return entry;
        }

        @Override
        public MedicalInfoEntry[] newArray(int size) {
            return new MedicalInfoEntry[size];
        }
    };
}
