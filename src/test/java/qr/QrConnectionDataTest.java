/*
 * Checks QrConnectionData.parse, which reads the address part and the pipe-separated fields that
 * follow it, and isValid, which judges a whole scanned string.
 */
package qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A QR code reads "[protocol://]ip:port|name|phone|accountId|grupoId"; only http(s) and a numeric port are valid. */
public class QrConnectionDataTest {

    @Test
    public void partsAreReadInOrderAndMissingOnesAreEmpty() {
        // The trailing slash after 8443 does not end up in getPort.
        QrConnectionData full = QrConnectionData.parse("https://10.0.0.5:8443/|Ana|5550001|A7|G2");
        assertEquals("https", full.getProtocol());
        assertEquals("10.0.0.5", full.getIp());
        assertEquals("8443", full.getPort());
        assertEquals("Ana", full.getName());
        assertEquals("5550001", full.getPhone());
        assertEquals("A7", full.getAccountId());
        assertEquals("G2", full.getGroupId());
        // With no protocol and no pipe fields, the absent parts read as empty strings, not null.
        QrConnectionData bare = QrConnectionData.parse("10.0.0.5:8080");
        assertEquals("", bare.getProtocol());
        assertEquals("8080", bare.getPort());
        assertEquals("", bare.getName());
    }

    @Test
    public void onlyHttpAndANumericPortAreValid() {
        assertTrue(QrConnectionData.isValid("http://10.0.0.5:8080|Ana"));
        assertFalse(QrConnectionData.isValid("ftp://10.0.0.5:21"));
        // A port with letters and an address with no port at all are both rejected.
        assertFalse(QrConnectionData.isValid("10.0.0.5:web"));
        assertFalse(QrConnectionData.isValid("10.0.0.5"));
    }
}
