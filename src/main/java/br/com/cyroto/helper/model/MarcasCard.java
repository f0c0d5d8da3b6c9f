package br.com.cyroto.helper.model;

/**
 * One store category's row on the stores screens.
 */
public class MarcasCard {

    private final String nome;

    public MarcasCard(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }
}
