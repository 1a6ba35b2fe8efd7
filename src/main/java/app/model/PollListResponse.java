/*
 * Wraps a list response: a success flag, a total count and the rows as EnrollmentRecord objects,
 * filled by Gson and copied through a Parcel in a fixed field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PollListResponse implements Parcelable {

    @SerializedName("success")
    private boolean success;

    @SerializedName("total")
    private int total;

    @SerializedName("rows")
    private ArrayList<EnrollmentRecord> polls;

    protected PollListResponse(Parcel in) {
        // The boolean is carried as one byte, 1 for true and 0 for false, to match writeToParcel.
        success = in.readByte() != 0;
        total = in.readInt();
        // Rows are rebuilt with EnrollmentRecord.CREATOR; a null list written by writeTypedList
        // comes back as null.
        polls = in.createTypedArrayList(EnrollmentRecord.CREATOR);
    }

    public static final Creator<PollListResponse> CREATOR = new Creator<PollListResponse>() {
        @Override
        public PollListResponse createFromParcel(Parcel in) {
            return new PollListResponse(in);
        }

        @Override
        public PollListResponse[] newArray(int size) {
            return new PollListResponse[size];
        }
    };

    public ArrayList<EnrollmentRecord> getPolls() {
        return polls;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(total);
        dest.writeTypedList(polls);
    }
}
