/*
 * Maps one tracking-account row in two steps. Gson first fills the annotated fields from the
 * server columns, then parseConfig must be called to fill the four transient group settings from
 * the Config text, because Gson skips transient fields. Until parseConfig runs, those settings
 * read 0. The time is handed out only through Account.dateText, never as raw text.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracking account of the group (a row of /rest/search/spcuentaseguimiento, read by Gson): the
 * phone line, its user, its last position, speed, heading and battery, and the group settings in
 * the row's Config text, which parseConfig reads into their fields. mapMe marks a member whose
 * details are fetched again by IMEI.
 */
public class DeviceAccount {

    @SerializedName("Id")
    private String id;
    @SerializedName("CuentaId")
    private String cuentaId;
    @SerializedName("tel_cnombre")
    private String nombre;
    @SerializedName("Telefono")
    private String telefono;
    @SerializedName("Imei")
    private String imei;
    @SerializedName("PushToken")
    private String pushToken;
    @SerializedName("usu_iId")
    private String usuiId;
    @SerializedName("usu_iIdCuenta")
    private String usuiIdCuenta;
    @SerializedName("usu_cimagen")
    private String imageName;
    /**
     * Latitude, longitude, accuracy and speed are primitives, so a row without them reads as 0.
     */
    @SerializedName("gps_rLatitud")
    private double latitud;
    @SerializedName("gps_rLongitud")
    private double longitud;
    @SerializedName("gps_rPrecision")
    private double accuracy;
    @SerializedName("gps_rVelocidad")
    private double velocidad;
    @SerializedName("gps_iRumbo")
    private long rumbo;
    @SerializedName("gps_iBateria")
    private int bateria;
    @SerializedName("rec_tfechahora")
    private String fechaHora;
    /**
     * Defaults to false when the row has no MapMe key.
     */
    @SerializedName("MapMe")
    private boolean mapMe;
    @SerializedName("Config")
    private String config;
    /**
     * Transient, so Gson neither reads nor writes these four. parseConfig is their only writer.
     */
    private transient int groupEnabled;
    private transient int habilitarMultimedia;
    private transient int envioAudioAuto;
    private transient int envioVideoAuto;

    /** Reads the group settings from Config; a blank or malformed Config leaves them 0. */
    public void parseConfig() {
        try {
            // A null or whitespace-only Config is replaced by "{}", so every setting falls back to
            // its default of 0 instead of throwing.
            JSONObject settings = new JSONObject(config == null || config.trim().isEmpty() ? "{}" : config);
            // optInt gives 0 for a missing key. For example, a Config of {"groupEnabled":1} sets
            // groupEnabled to 1 and the other three to 0.
            groupEnabled = settings.optInt("groupEnabled", 0);
            habilitarMultimedia = settings.optInt("habilitarMultimedia", 0);
            envioAudioAuto = settings.optInt("envioAudioAuto", 0);
            envioVideoAuto = settings.optInt("envioVideoAuto", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() { return id; }
    public String getCuentaId() { return cuentaId; }
    public String getNombre() { return nombre; }
    public String getTelefono() { return telefono; }
    public String getImei() { return imei; }
    public String getPushToken() { return pushToken; }
    public String getUsuiId() { return usuiId; }
    public String getUsuiIdCuenta() { return usuiIdCuenta; }
    public String getImageName() { return imageName; }
    public double getLatitud() { return latitud; }
    public double getLongitud() { return longitud; }
    public double getAccuracy() { return accuracy; }
    public double getVelocidad() { return velocidad; }
    public long getRumbo() { return rumbo; }
    public int getBateria() { return bateria; }
    /**
     * It returns what Account.dateText makes of rec_tfechahora, not the raw text.
     */
    public String getFechaHora() { return Account.dateText(fechaHora); }
    public boolean isMapMe() { return mapMe; }
    public int getGroupEnabled() { return groupEnabled; }
    public int getHabilitarMultimedia() { return habilitarMultimedia; }
    public int getEnvioAudioAuto() { return envioAudioAuto; }
    public int getEnvioVideoAuto() { return envioVideoAuto; }
}
