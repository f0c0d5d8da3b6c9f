/*
 * Plain data holder for a user profile that Gson maps to and from JSON. Every annotated field
 * follows its snake_case key, and one local flag marks a Facebook login. The notification flag can
 * be reached through two getter/setter pairs that share one field.
 */
package br.com.cyroto.helper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {

    /**
     * Both ids are Integer wrappers, so a missing JSON key leaves them null rather than 0.
     */
    @Expose
    @SerializedName("cliente_id")
    private Integer clienteId;

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("fone")
    private String fone;

    @Expose
    @SerializedName("cellphone")
    private String cellphone;

    /**
     * Boxed Boolean with three states: true, false, or null when the JSON omits the key.
     */
    @Expose
    @SerializedName("is_notification")
    private Boolean isNotification;

    @Expose
    @SerializedName("path_user")
    private String pathUser;

    @Expose
    @SerializedName("facebook_id")
    private String facebookId;

    /**
     * Has no Expose or SerializedName annotation, so it is skipped when Gson serializes only
     * exposed fields. Otherwise Gson uses the key isFacebook. It starts as false.
     */
    private boolean isFacebook = false;

    public Integer getClienteId() {
        return clienteId;
    }

    public void setClienteId(Integer clienteId) {
        this.clienteId = clienteId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    /**
     * This pair and getNotification/setNotification read and write the same field. A change
     * through either pair shows up in the other.
     */
    public Boolean getIsNotification() {
        return isNotification;
    }

    public void setIsNotification(Boolean isNotification) {
        this.isNotification = isNotification;
    }

    public String getPathUser() {
        return pathUser;
    }

    public void setPathUser(String pathUser) {
        this.pathUser = pathUser;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public Boolean getNotification() {
        return isNotification;
    }

    public void setNotification(Boolean notification) {
        isNotification = notification;
    }

    /**
     * Primitive boolean, so it is never null, unlike the notification flag.
     */
    public boolean isFacebook() {
        return isFacebook;
    }

    public void setFacebook(boolean facebook) {
        isFacebook = facebook;
    }
}
