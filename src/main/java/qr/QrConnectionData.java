/*
 * Splits a scanned QR text into address fields and optional contact fields, and checks whether the
 * address is usable. parse never fails on null or partial input; validate blanks the address in
 * place, and isValid then tests it.
 */
package qr;

/**
 * The connection data a QR code carries: "[protocol://]ip:port|name|phone|accountId|grupoId",
 * where everything after the address is optional (e.g. "http://10.0.0.5:8080|Ana|5550001").
 * Missing parts read as "".
 */
public class QrConnectionData {
    private String protocol = "";
    private String ip = "";
    private String port = "";
    private String name = "";
    private String phone = "";
    private String accountId = "";
    private String groupId = "";

    public static QrConnectionData parse(String code) {
        QrConnectionData data = new QrConnectionData();
        if (code == null) return data;
        // Limit -1 keeps trailing empty fields, so "ip:80||" gives three parts; split always
        // yields at least one part, so parts[0] exists.
        String[] parts = code.trim().split("\\|", -1);
        String address = parts[0].trim();
        int scheme = address.indexOf("://");
        if (scheme >= 0) {
            data.protocol = address.substring(0, scheme);
            address = address.substring(scheme + 3);
        }
        // The last colon is the one used: "h:8080/" gives ip "h", and port "8080" once the slash
        // is removed.
        int colon = address.lastIndexOf(':');
        if (colon >= 0) {
            data.ip = address.substring(0, colon);
            data.port = address.substring(colon + 1).replace("/", "");
        } else {
            // With no colon, the whole address becomes the ip and port stays "", so isValid is
            // false.
            data.ip = address;
        }
        if (parts.length > 1) data.name = parts[1].trim();
        if (parts.length > 2) data.phone = parts[2].trim();
        if (parts.length > 3) data.accountId = parts[3].trim();
        if (parts.length > 4) data.groupId = parts[4].trim();
        return data;
    }

    /** True when the code holds a usable address: an ip and a numeric port. */
    public static boolean isValid(String code) {
        QrConnectionData data = parse(code);
        // validate must run before the check, because parse alone keeps a port that is not a
        // number.
        data.validate();
        return data.ip.length() > 0 && data.port.length() > 0;
    }

    /** Clears the address when the port is not a number or the protocol is not http(s). */
    public void validate() {
        // An empty protocol passes, so a code without a scheme is accepted.
        boolean protocolOk = protocol.isEmpty() || protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https");
        // \d{1,5} rejects "80a" and "" but accepts "8080".
        if (!protocolOk || !port.matches("\\d{1,5}")) {
            ip = "";
            port = "";
        }
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGroupId() {
        return groupId;
    }
}
