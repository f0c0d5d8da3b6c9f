/*
 * Gson model for the reply to getHelperData, which fetches one service by id. The reply bundles
 * three JSON objects, "user_data", "service_data" and "helper_data", and each is held in its own
 * field with a getter and setter. None of the fields has a default, so each is null when its key
 * is missing from the reply.
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.HelperData;
import br.com.cyroto.helper.model.Servico;
import br.com.cyroto.helper.model.UserData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceDataRequest extends BaseRequest {

    @SerializedName("user_data")
    @Expose
    private UserData userData;
    @SerializedName("service_data")
    @Expose
    private Servico serviceData;
    @SerializedName("helper_data")
    @Expose
    private HelperData helperData;

    /**
     *
     * @return
     * The userData
     */
    public UserData getUserData() {
        return userData;
    }

    /**
     *
     * @param userData
     * The user_data
     */
    public void setUserData(UserData userData) {
        this.userData = userData;
    }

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
     * The helperData
     */
    public HelperData getHelperData() {
        return helperData;
    }

    /**
     *
     * @param helperData
     * The helper_data
     */
    public void setHelperData(HelperData helperData) {
        this.helperData = helperData;
    }

}
