/*
 * Unit tests of ServerUrl, built from the host text and the port text, checking what getUrl and
 * getPort return.
 */
package app.alert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The server address the user types: scheme from the text or the port, port from the text or the scheme. */
public class ServerUrlTest {

    @Test
    public void schemeComesFromThePortWhenTheHostHasNone() {
        // With a host that has no scheme, port 443 gives https and port 8080 gives http. The port
        // comes back as it was given.
        ServerUrl secure = new ServerUrl("monitor.example", "443");
        assertEquals("https://monitor.example", secure.getUrl());
        assertEquals("443", secure.getPort());
        ServerUrl plain = new ServerUrl("127.0.0.1", "8080");
        assertEquals("http://127.0.0.1", plain.getUrl());
        assertEquals("8080", plain.getPort());
    }

    @Test
    public void portComesFromTheSchemeWhenNoneIsGiven() {
        // An empty port and a null port are treated the same. https gives 443, http gives 80, and
        // a host with neither a scheme nor a port gets http on 80.
        ServerUrl secure = new ServerUrl("https://monitor.example", "");
        assertEquals("https://monitor.example", secure.getUrl());
        assertEquals("443", secure.getPort());
        assertEquals("80", new ServerUrl("http://monitor.example", null).getPort());
        ServerUrl bare = new ServerUrl("monitor.example", null);
        assertEquals("http://monitor.example", bare.getUrl());
        assertEquals("80", bare.getPort());
    }
}
