/*
 * Gson fills the professional's id, name, formacao, coordinates and picture path from the reply's
 * keys; any key that is absent leaves its field null.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The professional who took the service.
 */
public class HelperData {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("formacao")
    private String formacao;

    /**
     * Coordinates arrive as strings and must be parsed before being used as numbers.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;

    @Expose
    @SerializedName("longitude")
    private String longitude;

    /**
     * path_user is the picture path as the server gives it.
     */
    @Expose
    @SerializedName("path_user")
    private String pathUser;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormacao() {
        return formacao;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPathUser() {
        return pathUser;
    }
}
