/*
 * Gson model for a history reply: the JSON array under "services" becomes a list of Historico,
 * which callers read and replace through the getter and setter.
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.Historico;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HistoricoRequest extends BaseRequest {

    /**
     * Starts as an empty list, which stays when the JSON has no "services" key; setServices(null)
     * leaves it null.
     */
    @SerializedName("services")
    @Expose
    private List<Historico> services = new ArrayList<Historico>();

    /**
     *
     * @return
     * The services
     */
    public List<Historico> getServices() {
        return services;
    }

    /**
     *
     * @param services
     * The services
     */
    public void setServices(List<Historico> services) {
        this.services = services;
    }

}
