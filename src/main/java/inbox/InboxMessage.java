/*
 * Gson fills the five private fields from the JSON keys named in the SerializedName annotations.
 * The Parcel constructor and writeToParcel carry the same fields in the same order, and CREATOR
 * rebuilds the object on the receiving side. Read state stays an int so it goes back to the server
 * unchanged, while isRead and setRead turn it into a boolean.
 */
package inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One inbox message sent to this device (a row of the server's message table, read by Gson): its
 * id, title, date, HTML body and read flag (1 read). It travels to InboxMessageActivity in a
 * Parcel, and goes back to the server as JSON (PUT rest/message/{id}) once read.
 */
public class InboxMessage implements Parcelable {

    @SerializedName("Id")
    private String id;
    @SerializedName("msg_ctitulo")
    private String name;
    @SerializedName("msg_tfechahora")
    private String date;
    @SerializedName("msg_cmensaje")
    private String body;
    @SerializedName("msg_nleido")
    private int read;

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to go in at the same place
     * in both, or every later value shifts.
     */
    protected InboxMessage(Parcel in) {
        id = in.readString();
        name = in.readString();
        date = in.readString();
        body = in.readString();
        read = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    /**
     * Only 1 counts as read; 0, 2 or any other value shows as unread.
     */
    public boolean isRead() {
        return read == 1;
    }

    public void setRead(boolean read) {
        // Stores 1 or 0, so the JSON sent back after reading carries msg_nleido 1.
        this.read = read ? 1 : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(date);
        dest.writeString(body);
        dest.writeInt(read);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, hence 0.
        return 0;
    }

    public static final Creator<InboxMessage> CREATOR = new Creator<InboxMessage>() {
        @Override
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        @Override
        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };
}
