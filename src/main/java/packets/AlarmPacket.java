/*
 * Every alarm field is passed in at construction, and the protocol name is read from the
 * application instance at that time. getPayload serialises the object with the shared Gson, and
 * createBody wraps that text as a UTF-8 JSON body. getSmsMessages builds the single text used when
 * PacketSender falls back to SMS. PacketSender also reads isPersistent, getAlarm and getCode to
 * write the event log after a send.
 */
package packets;

import com.google.gson.annotations.Expose;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * An alarm or event for the alarm handler, sent as JSON. The four media slots (audio, photo,
 * message, video) carry file names or text that go with the event; empty slots are "".
 */
public class AlarmPacket extends Packet {
    @Expose private String protocol;
    @Expose private long time;
    @Expose private String alarm;
    @Expose private int number;
    @Expose private int account;
    @Expose private String code;
    @Expose private String deviceId;
    @Expose private String latitude;
    @Expose private String longitude;
    @Expose private String accuracy;
    @Expose private String method;
    @Expose private int battery;
    @Expose private int bearing;
    @Expose private String alarmType;
    @Expose private String audio;
    @Expose private String photo;
    @Expose private String message;
    @Expose private String video;
    @Expose private String geofence;
    /**
     * Stays 0 until setPriority is called, and it is serialised either way.
     */
    @Expose private int priority;
    private transient boolean encrypted;
    private transient boolean persistent;

    public AlarmPacket(PacketListener listener, long time, String alarm, int number, int account, String code,
                       String deviceId, String latitude, String longitude, String accuracy, String method,
                       int battery, int bearing, String alarmType, String audio, String photo, String message,
                       String video, String geofence) {
        // The packet id is the alarm number as text, so packets that share a number report the
        // same id to their listeners.
        super(listener, String.valueOf(number));
        this.protocol = RenvaTroApplication.getInstance().getProtocolName();
        this.time = time;
        this.alarm = alarm;
        this.number = number;
        this.account = account;
        this.code = code;
        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.method = method;
        this.battery = battery;
        this.bearing = bearing;
        this.alarmType = alarmType;
        this.audio = audio;
        this.photo = photo;
        this.message = message;
        this.video = video;
        this.geofence = geofence;
    }

    public String getAlarm() {
        return alarm;
    }

    public String getCode() {
        return code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** No cipher is defined for packets, so every payload goes out as plain JSON either way. */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /** A persistent packet is written to the event log (with its JSON) once its send ends. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public String getPayload() {
        // Reflects the fields at call time. A setPriority made after prepare therefore shows in
        // this payload but not in the body already prepared.
        return GSON.toJson(this);
    }

    @Override
    protected RequestBody createBody() {
        return RequestBody.create(getPayload(), MediaType.get("application/json; charset=utf-8"));
    }

    /** One SMS: protocol, number, code, device, position, battery and alarm name, comma separated. */
    @Override
    public List<String> getSmsMessages() {
        // For example, protocol P, number 5, code 1, then device, position, accuracy, battery 80
        // and alarm SOS give "P,5,1,dev,lat,lon,acc,80,SOS", and a non-empty message appends
        // ",msg". A null field prints as "null".
        String text = protocol + "," + number + "," + code + "," + deviceId + "," + latitude + "," + longitude + ","
                + accuracy + "," + battery + "," + alarm + (message == null || message.isEmpty() ? "" : "," + message);
        return Collections.singletonList(text);
    }
}
