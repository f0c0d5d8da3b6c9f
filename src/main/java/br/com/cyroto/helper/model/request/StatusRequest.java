/*
 * A status reply: BaseRequest's success and message plus a "status" string.
 */
package br.com.cyroto.helper.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusRequest extends BaseRequest {

    @Expose
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
