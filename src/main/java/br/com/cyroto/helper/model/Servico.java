/*
 * Gson maps the reply's id, service category and the service and cancellation values onto these
 * fields.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The client's service as the server returns it.
 */
public class Servico {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("categoria_servico")
    private String categoriaServico;

    /**
     * Both values stay strings as sent; any arithmetic on them needs parsing first.
     */
    @Expose
    @SerializedName("service_value")
    private String service_value;

    @Expose
    @SerializedName("cancel_value")
    private String cancel_value;

    public Integer getId() {
        return id;
    }

    /**
     * id has a setter so it can be changed after parsing.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getCategoriaServico() {
        return categoriaServico;
    }

    public String getService_value() {
        return service_value;
    }

    public String getCancel_value() {
        return cancel_value;
    }
}
