/*
 * Holds one server account row in typed fields and converts it both ways. parseJson fills the
 * fields from a row, and getJson builds the same row back, with the four group settings nested as
 * JSON text under Config. The Parcel form is just that getJson text read back through parseJson,
 * so a key added to one method must also go into the other to survive parcelling. getFecha
 * reformats the stored time for display, while getJson keeps the raw server text.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A smart-panic account (a row of /rest/search/smartpaniccuenta): the phone line (name, number,
 * IMEI, push token, type), its user (ids and image), its last position and battery, and the group
 * settings carried in the row's Config text. getJson gives the row back with the same keys, and the
 * account travels in a Parcel as that text.
 */
public class Account implements Parcelable {

    private String id;
    private String cuentaId;
    private String nombre;
    private String telefono;
    private String imei;
    private String pushToken;
    private String tipo;
    private String usuiId;
    private String usuiIdCuenta;
    private String usucImagen;
    private String usucNombre;
    /**
     * Coordinates, precision and speed are 0 when the row lacks them or holds something that is
     * not a number.
     */
    private double lat;
    private double lon;
    private double acc;
    private double vel;
    private int bateria;
    /**
     * This is the raw server time text, and only getFecha reformats it.
     */
    private String fecha;
    /**
     * The four settings below come from the Config JSON, not from top-level row keys, and are 0
     * when Config omits them.
     */
    private int groupEnabled;
    private int habilitarMultimedia;
    private int envioAudioAuto;
    private int envioVideoAuto;

    public Account() {
    }

    /**
     * Reads a server row. Returns false when the row has no Id or a malformed value.
     */
    public boolean parseJson(JSONObject row) {
        try {
            // Id is read first and is the only required key, so a row without it fails before any
            // field changes. Every other key falls back to empty text or 0.
            id = row.getString("Id");
            cuentaId = row.optString("CuentaId", "");
            nombre = row.optString("tel_cnombre", "");
            telefono = row.optString("Telefono", "");
            imei = row.optString("Imei", "");
            pushToken = row.optString("PushToken", "");
            tipo = row.optString("Tipo", "");
            usuiId = row.optString("usu_iId", "");
            usuiIdCuenta = row.optString("usu_iIdCuenta", "");
            usucImagen = row.optString("usu_cimagen", "");
            usucNombre = row.optString("usu_cnombre", "");
            // optDouble also accepts numeric text such as "12.5" and converts it to a number.
            lat = row.optDouble("gps_rLatitud", 0);
            lon = row.optDouble("gps_rLongitud", 0);
            acc = row.optDouble("gps_rPrecision", 0);
            vel = row.optDouble("gps_rVelocidad", 0);
            bateria = row.optInt("gps_iBateria", 0);
            fecha = row.optString("rec_tfechahora", "");
            // Config is JSON carried as text. Blank or missing text is read as an empty object, so
            // all four settings become 0.
            String config = row.optString("Config", "").trim();
            // If Config is not a JSON object, this throws after the fields above were already
            // overwritten, so a false result can leave the account half updated.
            JSONObject settings = new JSONObject(config.isEmpty() ? "{}" : config);
            groupEnabled = settings.optInt("groupEnabled", 0);
            habilitarMultimedia = settings.optInt("habilitarMultimedia", 0);
            envioAudioAuto = settings.optInt("envioAudioAuto", 0);
            envioVideoAuto = settings.optInt("envioVideoAuto", 0);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The row as JSON text, in the keys parseJson reads. */
    public String getJson() {
        // org.json put throws here only for a NaN or infinite double. The keys put before it stay,
        // the rest (Config included) are left out, and the partial row is still returned.
        JSONObject row = new JSONObject();
        try {
            JSONObject settings = new JSONObject();
            settings.put("groupEnabled", groupEnabled);
            settings.put("habilitarMultimedia", habilitarMultimedia);
            settings.put("envioAudioAuto", envioAudioAuto);
            settings.put("envioVideoAuto", envioVideoAuto);
            // put with a null value drops the key, so a null field comes back from parseJson as
            // empty text, and a null Id makes the whole row fail to parse.
            row.put("Id", id);
            row.put("CuentaId", cuentaId);
            row.put("tel_cnombre", nombre);
            row.put("Telefono", telefono);
            row.put("Imei", imei);
            row.put("PushToken", pushToken);
            row.put("Tipo", tipo);
            row.put("usu_iId", usuiId);
            row.put("usu_iIdCuenta", usuiIdCuenta);
            row.put("usu_cimagen", usucImagen);
            row.put("usu_cnombre", usucNombre);
            row.put("gps_rLatitud", lat);
            row.put("gps_rLongitud", lon);
            row.put("gps_rPrecision", acc);
            row.put("gps_rVelocidad", vel);
            row.put("gps_iBateria", bateria);
            // The stored text goes out unchanged rather than the display form from getFecha, so a
            // round trip keeps the server format.
            row.put("rec_tfechahora", fecha);
            // The nested settings are written as a string, matching how parseJson reads Config.
            row.put("Config", settings.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    /** The body that links the user to its image: {"usu_IdKey": ..., "usu_cimagen": ...}. */
    public String getJsonLinkImageWithUser() {
        JSONObject body = new JSONObject();
        try {
            body.put("usu_IdKey", usuiId);
            body.put("usu_cimagen", usucImagen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCuentaId() { return cuentaId; }
    public void setCuentaId(String cuentaId) { this.cuentaId = cuentaId; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getPushToken() { return pushToken; }
    public void setPushToken(String pushToken) { this.pushToken = pushToken; }
    public String getTipo() { return tipo; }
    public String getUsuiId() { return usuiId; }
    public void setUsuiId(String usuiId) { this.usuiId = usuiId; }
    public String getUsuiIdCuenta() { return usuiIdCuenta; }
    public void setUsuiIdCuenta(String usuiIdCuenta) { this.usuiIdCuenta = usuiIdCuenta; }
    /** The user's key is the user's id (usu_iId). */
    public String getUsuIdKey() { return usuiId; }
    public String getUsucImagen() { return usucImagen; }
    public void setUsucImagen(String usucImagen) { this.usucImagen = usucImagen; }
    public String getUsucNombre() { return usucNombre; }
    public void setUsucNombre(String usucNombre) { this.usucNombre = usucNombre; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public double getAcc() { return acc; }
    public void setAcc(double acc) { this.acc = acc; }
    public double getVel() { return vel; }
    public void setVel(double vel) { this.vel = vel; }
    public int getBateria() { return bateria; }
    public void setBateria(int bateria) { this.bateria = bateria; }
    /**
     * This returns the display form from dateText, so getFecha does not give back the text passed
     * to setFecha.
     */
    public String getFecha() { return dateText(fecha); }
    public void setFecha(String fecha) { this.fecha = fecha; }
    public int getGroupEnabled() { return groupEnabled; }
    public void setGroupEnabled(int groupEnabled) { this.groupEnabled = groupEnabled; }
    public int getHabilitarMultimedia() { return habilitarMultimedia; }
    public void setHabilitarMultimedia(int habilitarMultimedia) { this.habilitarMultimedia = habilitarMultimedia; }
    public int getEnvioAudioAuto() { return envioAudioAuto; }
    public void setEnvioAudioAuto(int envioAudioAuto) { this.envioAudioAuto = envioAudioAuto; }
    public int getEnvioVideoAuto() { return envioVideoAuto; }
    public void setEnvioVideoAuto(int envioVideoAuto) { this.envioVideoAuto = envioVideoAuto; }

    /**
     * The server's time ("yyyy-MM-dd'T'HH:mm:ss", in the phone's zone) as the screens read it: the
     * text of Date.toString() with a numeric offset ("EEE MMM dd HH:mm:ss 'GMT'Z yyyy"). Other text
     * is given back as it is.
     */
    public static String dateText(String time) {
        try {
            // Both formats use the default time zone, so a clock time of 14:07:09 stays 14:07:09
            // and gains that zone's offset, such as GMT+0100. parse(String) ignores trailing text
            // such as fractional seconds.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(time));
        } catch (Exception e) {
            // Unparseable or null input is returned as it was, so screens show the raw text
            // instead of failing.
            return time;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a single string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole account travels as one JSON string, and createFromParcel reads exactly that
        // one string back.
        dest.writeString(getJson());
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            Account account = new Account();
            // Text that is not JSON leaves every field at its default. The result of parseJson is
            // ignored, so a failed row still yields an Account.
            try {
                account.parseJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return account;
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
