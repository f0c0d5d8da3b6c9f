/*
 * Gson model for login and sign-up replies. It maps the "user_data" object to UserData and the
 * "service_list" array to a list of ServiceList. ApiManager's login, cadastro and cadastroone
 * parse their replies into it.
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.ServiceList;
import br.com.cyroto.helper.model.UserData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoginRequest extends BaseRequest {

    /**
     * No default, so this is null when the reply has no "user_data" key; check it before use.
     */
    @SerializedName("user_data")
    @Expose
    private UserData userData;
    /**
     * Initialised to an empty list, so a reply without "service_list" still gives a non-null list
     * unless a setter stores null.
     */
    @SerializedName("service_list")
    @Expose
    private List<ServiceList> serviceList = new ArrayList<ServiceList>();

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
     * The serviceList
     */
    public List<ServiceList> getServiceList() {
        return serviceList;
    }

    /**
     *
     * @param serviceList
     * The service_list
     */
    public void setServiceList(List<ServiceList> serviceList) {
        this.serviceList = serviceList;
    }

}
