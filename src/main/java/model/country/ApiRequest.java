/*
 * Gson model of a country record: the JSON keys id and nombre fill the two fields, which stay null
 * when a key is absent, and the accessors only read and write them.
 */
package model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The country ("pais") of an AppCountry in the provider directory: its id and name.
 */
public class ApiRequest {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("nombre")
    @Expose
    private String nombre;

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
