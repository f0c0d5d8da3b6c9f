package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.Serviue7o;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRequest extends BaseRequest {

    @SerializedName("service_data")
    @Expose
    private Serviue7o serviceData;
    @SerializedName("token")
    @Expose
    private String token;

    /**
     *
     * @return
     * The serviceData
     */
    public Serviue7o getServiceData() {
        return serviceData;
    }

    /**
     *
     * @param serviceData
     * The service_data
     */
    public void setServiceData(Serviue7o serviceData) {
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
