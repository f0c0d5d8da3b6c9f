/*
 * Gson model for the reply to startService. It carries the service under "service_data" and a
 * "token" string, and both stay null until they are parsed or set.
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.Servico;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRequest extends BaseRequest {

    @SerializedName("service_data")
    @Expose
    private Servico serviceData;
    /**
     * Kept as a raw String that this class never checks or parses; it is null if the reply omits
     * "token".
     */
    @SerializedName("token")
    @Expose
    private String token;

    /**
     *
     * @return
     * The serviceData
     */
    public Servico getServiceData() {
        return serviceData;
    }

    /**
     *
     * @param serviceData
     * The service_data
     */
    public void setServiceData(Servico serviceData) {
        this.serviceData = serviceData;
    }

    /**
     *
     * @return
     * The token
     */
    public String getToken() {
        return token;
    }

    /**
     *
     * @param token
     * The token
     */
    public void setToken(String token) {
        this.token = token;
    }

}
