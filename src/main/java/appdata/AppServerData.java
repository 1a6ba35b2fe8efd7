/*
 * Four strings that stay null until their setters run. Nothing checks or parses them; the port is
 * kept as text.
 */
package appdata;

/**
 * In-memory copy of the server row: the server address (with its http:// or https:// prefix),
 * its port, and the name and phone the user connected with. RenvaTroApplication loads it from
 * the server table at start and keeps it in step with saveServer, changeServer and clearServer.
 */
public class AppServerData {
    private String ip;
    private String port;
    private String name;
    private String phone;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
