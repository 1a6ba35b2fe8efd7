/*
 * Mutable holder for one account shown on the environment map, filled field by field through
 * setters. groupEnabled is the exception: it has no setter and is only set by parseConfig from the
 * account's Config text. Until parseConfig runs, groupEnabled stays 0.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONObject;

/**
 * An account of the user's group on the environment map: image name, IMEI, phone, user name, last
 * event time, position and the group-enabled flag read from the account's Config JSON.
 */
public class GalleryImage {
    /**
     * imgName starts as an empty string rather than null, while the other text fields start null.
     */
    private String imgName = "";
    private String imei;
    private String tel;
    private String user;
    private String lastEvent;
    private double latitud;
    private double longitud;
    private int groupEnabled;

    public String getImgName() { return imgName; }
    public void setImgName(String imgName) { this.imgName = imgName; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getLastEvent() { return lastEvent; }
    public void setLastEvent(String lastEvent) { this.lastEvent = lastEvent; }
    public double getLatitud() { return latitud; }
    public void setLatitud(double latitud) { this.latitud = latitud; }
    public double getLongitud() { return longitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }
    public int getGroupEnabled() { return groupEnabled; }

    /** Reads groupEnabled from the Config JSON text; unreadable text leaves it 0. */
    public void parseConfig(String config) {
        try {
            // optInt gives 0 when the key is missing or its value cannot be read as a number, so
            // that fallback matches the catch branch; null or malformed text throws in the
            // JSONObject constructor and also ends in the catch.
            groupEnabled = new JSONObject(config).optInt("groupEnabled", 0);
        } catch (Exception e) {
            groupEnabled = 0;
        }
    }
}
