/*
 * Holds a name and a phone number. toString serializes the object with Gson, so the field names
 * nombre and telefono become the JSON keys.
 */
package credentials;

import com.google.gson.Gson;

/**
 * The login body: the user's name and phone, sent as JSON.
 */
public class BasicCredentials {

    private String nombre;
    private String telefono;

    public BasicCredentials(String nombre, String telefono) {
        this.nombre = nombre;
        this.telefono = telefono;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
