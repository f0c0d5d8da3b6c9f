/*
 * Gathers the service request's address, coordinates, category, area and details field by field
 * through setters, and is Serializable so the filled object can be passed between screens as an
 * Intent extra. Gson uses the SerializedName keys for each field.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The service's address, chosen on the map screen; it travels as an extra.
 */
public class LocationUser implements Serializable {

    /**
     * Fields never set stay null, and Gson by default leaves null fields out of the JSON it
     * writes.
     */
    @Expose
    @SerializedName("endereco")
    private String endereco;

    @Expose
    @SerializedName("numero")
    private String numero;

    @Expose
    @SerializedName("complemento")
    private String complemento;

    @Expose
    @SerializedName("bairro")
    private String bairro;

    @Expose
    @SerializedName("cidade")
    private String cidade;

    /**
     * Latitude and longitude are strings; numbers from a map must be converted before being set.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;

    @Expose
    @SerializedName("longitude")
    private String longitude;

    @Expose
    @SerializedName("categoria_servico")
    private String categoria_servico;

    /**
     * Gson reads and writes id_Area straight from the field under "id_area", so a value given
     * through its setter reaches the JSON.
     */
    @Expose
    @SerializedName("id_area")
    private String id_Area;

    @Expose
    @SerializedName("nome_area")
    private String nome_Area;

    @Expose
    @SerializedName("detalhes")
    private String detalhes;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCategoria_servico() {
        return categoria_servico;
    }

    /**
     * categoria_servico keeps the snake_case name in the field and its accessors, matching its
     * JSON key.
     */
    public void setCategoria_servico(String categoria_servico) {
        this.categoria_servico = categoria_servico;
    }

    public void setId_Area(String id_Area) {
        this.id_Area = id_Area;
    }

    public String getNome_Area() {
        return nome_Area;
    }

    public void setNome_Area(String nome_Area) {
        this.nome_Area = nome_Area;
    }

    public String getDetalhes() {
        return detalhes;
    }

    public void setDetalhes(String detalhes) {
        this.detalhes = detalhes;
    }
}
