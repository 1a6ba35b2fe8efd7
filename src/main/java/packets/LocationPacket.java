/*
 * Copies one platform Location, plus the caller's time, sequence, battery, name, device and type,
 * into exposed fields at construction, so later changes to the Location don't reach the packet.
 * getPayload serialises those fields with the shared Gson, and createBody wraps the result as a
 * UTF-8 JSON body. The packet has no listener and keeps the empty SMS list from Packet.
 */
package packets;

import android.location.Location;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One tracking position for the positions endpoint, sent as JSON. The time is written in GMT as
 * yyyyMMddHHmmss; speed is in km/h.
 */
public class LocationPacket extends Packet {
    @Expose private String time;
    @Expose private long sequence;
    @Expose private float battery;
    @Expose private String name;
    @Expose private String deviceId;
    @Expose private String type;
    @Expose private double latitude;
    @Expose private double longitude;
    @Expose private float accuracy;
    @Expose private long speed;
    @Expose private float bearing;
    @Expose private double altitude;
    @Expose private String provider;

    public LocationPacket(Location location, Date time, long sequence, float battery, String name, String deviceId,
                          String type) {
        // With no listener, PacketSender sends it without callbacks; the sequence doubles as the
        // packet id.
        super(null, String.valueOf(sequence));
        // A new formatter is made for each packet, and the US locale keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.time = format.format(time);
        this.sequence = sequence;
        this.battery = battery;
        this.name = name;
        this.deviceId = deviceId;
        this.type = type;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        // getSpeed is in metres per second; multiplying by 3.6 and rounding gives km/h, so 10 m/s
        // becomes 36.
        this.speed = Math.round(location.getSpeed() * 3.6);
        this.bearing = location.getBearing();
        this.altitude = location.getAltitude();
        this.provider = location.getProvider();
    }

    @Override
    public String getPayload() {
        return GSON.toJson(this);
    }

    @Override
    protected RequestBody createBody() {
        return RequestBody.create(getPayload(), MediaType.get("application/json; charset=utf-8"));
    }
}
