package br.com.cyroto.helper.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The card token that the payment service returns.
 */
public class IuguRequest {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
