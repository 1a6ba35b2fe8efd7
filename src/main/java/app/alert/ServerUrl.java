/*
 * Splits a server address into scheme, host and port and fills in whichever is missing. With no
 * scheme it uses AlarmConstants.HTTP, or HTTPS when the given port is 443; with no port it uses
 * 443 when the scheme equals HTTPS and 80 otherwise. For example, host srv:8080 with no port has
 * no scheme separator, so srv:8080 stays whole as the host, with HTTP and port 80. getUrl joins
 * the scheme and host but leaves out the port.
 */
package app.alert;

import permissions.AlarmConstants;

public class ServerUrl {

    private String scheme;
    private String host;
    private String port;

    public ServerUrl(String host, String defaultPort) {
        host = host.trim();

        boolean missingScheme = host.isEmpty() || !host.contains("://");
        boolean missingPort = (defaultPort == null || defaultPort.isEmpty());

        if (missingScheme && missingPort) {
            scheme = AlarmConstants.HTTP;
            port = "80";
            this.host = host;
        } else if (missingScheme) {
            this.host = host;
            port = defaultPort;
            scheme = defaultPort.equals("443") ? AlarmConstants.HTTPS : AlarmConstants.HTTP;
        } else {
            String[] parts = host.split("://");

            scheme = parts[0];
            this.host = parts[1];

            if (missingPort) {
                port = scheme.equals(AlarmConstants.HTTPS) ? "443" : "80";
            } else {
                port = defaultPort;
            }
        }
    }

    public String getUrl() {
        return scheme + "://" + host;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
