/*
 * Gson model pairing an app with a country, in which the three ids and the nested ApiRequest are
 * filled from the JSON keys named in their annotations.
 */
package model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppCountry {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("idApp")
    @Expose
    private Integer idApp;
    @SerializedName("idPais")
    @Expose
    private Integer idPais;
    @SerializedName("pais")
    @Expose
    private ApiRequest pais;

    /**
     * Builds a row that does not come from JSON. Only pais is set, with id -1 and the given text
     * as its name, while id, idApp and idPais stay null.
     */
    public static AppCountry getFirstRow(String firstRowText){
        ApiRequest firstRowPais = new ApiRequest();
        firstRowPais.setId(-1);
        firstRowPais.setNombre(firstRowText);

        AppCountry firstRowCountry = new AppCountry();
        firstRowCountry.setPais(firstRowPais);

        return firstRowCountry;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdApp() {
        return idApp;
    }

    public void setIdApp(Integer idApp) {
        this.idApp = idApp;
    }

    public Integer getIdPais() {
        return idPais;
    }

    public void setIdPais(Integer idPais) {
        this.idPais = idPais;
    }

    public ApiRequest getPais() {
        return pais;
    }

    public void setPais(ApiRequest pais) {
        this.pais = pais;
    }

}
