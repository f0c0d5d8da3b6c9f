/*
 * One store as Gson reads it from a category's "lojas" list: trade name, address, phone, e-mail
 * and logo path, each null when its key is missing.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Loja {

    @Expose
    @SerializedName("nome_fantasia")
    private String nomeFantasia;

    @Expose
    @SerializedName("endereco")
    private String endereco;

    @Expose
    @SerializedName("fone")
    private String fone;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * path_logo is the logo's path as the server sends it.
     */
    @Expose
    @SerializedName("path_logo")
    private String pathLogo;

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getFone() {
        return fone;
    }

    public String getEmail() {
        return email;
    }

    public String getPathLogo() {
        return pathLogo;
    }
}
