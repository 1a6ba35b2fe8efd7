/*
 * A Gson-read record for one provider.
 */
package model;

/**
 * A monitoring provider from the provider directory (read by Gson): its id, name, the server
 * address (ip and port, 0 when not set) and the dealer it belongs to.
 */
public class Provider {

    private long id;
    private String nombre = "";
    private String ip;
    /**
     * The field initializers run through the implicit constructor, so a missing nombre stays ""
     * and a missing puerto stays 0. ip and dealer stay null.
     */
    private Integer puerto = 0;
    private String dealer;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPuerto() {
        return puerto;
    }

    public String getDealer() {
        return dealer;
    }
}
