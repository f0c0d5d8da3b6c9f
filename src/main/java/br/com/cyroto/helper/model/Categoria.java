/*
 * Holds one category name from the stores reply with its list of Loja; Gson fills both from the
 * "categoria" and "lojas" keys and leaves them null when absent.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store category with its stores.
 */
public class Categoria {

    @Expose
    @SerializedName("categoria")
    private String categoria;

    @Expose
    @SerializedName("lojas")
    private List<Loja> lojas;

    public String getCategoria() {
        return categoria;
    }

    public List<Loja> getLojas() {
        return lojas;
    }
}
