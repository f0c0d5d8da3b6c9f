/*
 * One history row as Gson reads it: ids, status, the helper's name and picture path, the service
 * category and city, all as strings, plus an availability flag.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the client's services in the history.
 */
public class Historico {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * status_id is kept as text, so comparing it with a number needs parsing first.
     */
    @Expose
    @SerializedName("status_id")
    private String statusId;

    @Expose
    @SerializedName("helper_id")
    private String helperId;

    @Expose
    @SerializedName("helper_name")
    private String helperName;

    @Expose
    @SerializedName("helper_path")
    private String helperPath;

    @Expose
    @SerializedName("categoria_servico")
    private String categoriaServico;

    @Expose
    @SerializedName("cidade")
    private String cidade;

    /**
     * A primitive boolean, so an absent "is_available" key reads as false rather than null; it is
     * the only field with a setter, letting the app change it after parsing.
     */
    @Expose
    @SerializedName("is_available")
    private boolean is_available;

    public String getId() {
        return id;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getHelperId() {
        return helperId;
    }

    public String getHelperName() {
        return helperName;
    }

    public String getHelperPath() {
        return helperPath;
    }

    public String getCategoriaServico() {
        return categoriaServico;
    }

    public String getCidade() {
        return cidade;
    }

    public boolean getIs_available() {
        return is_available;
    }

    public void setIs_available(boolean is_available) {
        this.is_available = is_available;
    }
}
