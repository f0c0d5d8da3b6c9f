/*
 * A settings reply: BaseRequest's success and message plus the user's data under "user_data".
 */
package br.com.cyroto.helper.model.request;

import br.com.cyroto.helper.model.UserData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsRequest extends BaseRequest {

    @Expose
    @SerializedName("user_data")
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }
}
