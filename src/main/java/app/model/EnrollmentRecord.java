/*
 * Holds one enrollment row that Gson fills through the SerializedName keys and that Android passes
 * between components as a Parcelable. The Parcel constructor reads the six strings in the same
 * order writeToParcel writes them, and getEnrollmentDate turns the stored text date into a Date.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EnrollmentRecord implements Parcelable {

    @SerializedName("enr_idkey")
    private String enrIdKey;

    @SerializedName("enr_encidkey")
    private String enrEncIdKey;

    @SerializedName("enr_encname")
    private String enrEncName;

    @SerializedName("enr_fechaAlta")
    private String enrFechaAlta;

    @SerializedName("enc_descripcion")
    private String enrDescripcion;

    @SerializedName("enr_estado")
    private String enrEstado;

    /**
     * The read order must match writeToParcel field for field; swapping two lines would silently
     * move values into the wrong fields.
     */
    protected EnrollmentRecord(Parcel in) {
        enrIdKey = in.readString();
        enrEncIdKey = in.readString();
        enrEncName = in.readString();
        enrFechaAlta = in.readString();
        enrDescripcion = in.readString();
        enrEstado = in.readString();
    }

    public static final Creator<EnrollmentRecord> CREATOR = new Creator<EnrollmentRecord>() {
        @Override
        public EnrollmentRecord createFromParcel(Parcel in) {
            return new EnrollmentRecord(in);
        }

        @Override
        public EnrollmentRecord[] newArray(int size) {
            return new EnrollmentRecord[size];
        }
    };

    public String getEncryptedId() {
        return enrEncIdKey;
    }

    public String getEncryptedName() {
        return enrEncName;
    }

    /**
     * Parses the text with a US-locale, 12-hour pattern that ends in an AM/PM marker. A null field
     * yields the current time. Text that fails to parse is logged, and the Date created before the
     * try, which also holds the call time, is returned, so the result is never null.
     */
    public Date getEnrollmentDate() {

        DateFormat isoDate = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);

        Date d = new Date();
        try {
            if (enrFechaAlta == null) {
                d = Calendar.getInstance().getTime();
            } else {
                d = isoDate.parse(enrFechaAlta);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enrIdKey);
        dest.writeString(enrEncIdKey);
        dest.writeString(enrEncName);
        dest.writeString(enrFechaAlta);
        dest.writeString(enrDescripcion);
        dest.writeString(enrEstado);
    }
}
