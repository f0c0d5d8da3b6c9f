/*
 * The stores reply: BaseRequest's success and message plus the "categorias" list, null when the
 * key is missing.
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.Categoria;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LojasRequest extends BaseRequest {

    @Expose
    @SerializedName("categorias")
    private List<Categoria> categorias;

    public List<Categoria> getCategorias() {
        return categorias;
    }
}
