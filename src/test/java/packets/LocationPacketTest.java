/*
 * Builds a LocationPacket while the default time zone is Tokyo and checks the payload's JSON
 * fields and the request body made from it.
 */
package packets;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Date;
import java.util.TimeZone;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The position JSON the server gets: time in GMT as yyyyMMddHHmmss, speed in km/h. */
@RunWith(RobolectricTestRunner.class)
public class LocationPacketTest {

    @Test
    public void payloadIsTheServersJson() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(-34.6);
        location.setLongitude(-58.4);
        location.setSpeed(10f);
        TimeZone zone = TimeZone.getDefault();
        // A non-GMT default zone shows that the time is formatted in GMT: Date(0) has to give
        // 19700101000000 and not 09:00. The default is restored in finally even if the constructor
        // throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        LocationPacket packet;
        try {
            packet = new LocationPacket(location, new Date(0), 42, 80f, "Ana", "dev1", "T");
        } finally {
            TimeZone.setDefault(zone);
        }
        JsonObject json = JsonParser.parseString(packet.getPayload()).getAsJsonObject();
        assertEquals("19700101000000", json.get("time").getAsString());
        // Speed 10 m/s × 3.6 = 36 km/h.
        assertEquals(36, json.get("speed").getAsLong());
        assertEquals(42, json.get("sequence").getAsLong());
        assertEquals("dev1", json.get("deviceId").getAsString());
        assertEquals(-34.6, json.get("latitude").getAsDouble(), 0);
        assertEquals("gps", json.get("provider").getAsString());
        // The request body must carry exactly the payload text, labelled as JSON in UTF-8.
        Buffer body = new Buffer();
        packet.body().writeTo(body);
        assertEquals(packet.getPayload(), body.readUtf8());
        assertEquals("application/json; charset=utf-8", packet.body().contentType().toString());
    }
}
