/*
 * Carries the Facebook profile from LoginActivity to FacebookActivity as the "user" extra, which
 * is why it is Serializable; tel and cel stay null until FacebookActivity sets them. The
 * SerializedName keys are the names Gson reads and writes for each field.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The profile that the Facebook sign-in gives, with the phones typed on FacebookActivity.
 */
public class FacebookUser implements Serializable {

    @Expose
    @SerializedName("facebook_id")
    private String facebookid;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("tel")
    private String tel;

    @Expose
    @SerializedName("cel")
    private String cel;

    /**
     * Only the profile data is taken here; the phones are filled in later through the setters.
     */
    public FacebookUser(String facebookid, String name, String email, String path) {
        this.facebookid = facebookid;
        this.name = name;
        this.email = email;
        this.path = path;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPath() {
        return path;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCel() {
        return cel;
    }

    public void setCel(String cel) {
        this.cel = cel;
    }
}
