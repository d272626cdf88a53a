/*
 * Gson model of a chat participant, with fields matched to the server's capitalised keys;
 * getFullName builds the name from name and surname.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class ChatUser {

    /**
     * Has no serialized name, and getFullName does not read it.
     */
    private String fullName;

    public String getFullName(){
        return this.name + " " + this.surname;
    }

    @SerializedName("UserId")
    private int userId;

    @SerializedName("PhotoUrl")
    private String photoUrl;

    @SerializedName("Name")
    private String name;
    @SerializedName("Surname")
    private String surname;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getUserId() {
        return userId;
    }

    @SerializedName("IsOnline")
    private boolean isOnline;

}
