/*
 * Gson model for an entry with an id, a name and the list of AppCountry rows read from the
 * aplicacionPaises key.
 */
package model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppEntry {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("nombre")
    @Expose
    private String nombre;
    /**
     * Stays null, not empty, when the JSON lacks this key, so code iterating it has to handle
     * null.
     */
    @SerializedName("aplicacionPaises")
    @Expose
    private List<AppCountry> aplicacionPaises = null;

    public List<AppCountry> getAplicacionPaises() {
        return aplicacionPaises;
    }

    public void setAplicacionPaises(List<AppCountry> aplicacionPaises) {
        this.aplicacionPaises = aplicacionPaises;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
