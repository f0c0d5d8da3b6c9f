/*
 * Serializable data holder for one service category record, filled from and written to JSON by
 * Gson. The annotations map each field to a snake_case key.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceList implements Serializable{

    /**
     * Expose only matters when Gson is built to skip unannotated fields, and these three fields
     * all carry it.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("area_atuacao_id")
    private Integer areaAtuacaoId;

    @Expose
    @SerializedName("nome_categoria_servico")
    private String nomeCategoriaServico;

    /**
     * Wrapper Integer fields stay null when their key is absent from the JSON, so callers should
     * check before unboxing.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAreaAtuacaoId() {
        return areaAtuacaoId;
    }

    public void setAreaAtuacaoId(Integer areaAtuacaoId) {
        this.areaAtuacaoId = areaAtuacaoId;
    }

    public String getNomeCategoriaServico() {
        return nomeCategoriaServico;
    }

    public void setNomeCategoriaServico(String nomeCategoriaServico) {
        this.nomeCategoriaServico = nomeCategoriaServico;
    }

}
