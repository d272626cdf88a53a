/*
 * User record from the API exposing department, task, photo URL, id and surname. The remaining
 * contact and location fields are stored without getters.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;

public class UserDetail extends BaseApiModel {

    public String getDepartment() {
        return department;
    }

    private String address;
    private String birthPlace;
    private String country;
    private String coverPhotoUrl;
    private String department;
    private String eMail;
    private int id;
    private String internalPhoneNumber;
    private String name;
    /**
     * Reads name directly and surname through its getter, then joins them with one space, so "Ada"
     * and "Lovelace" give "Ada Lovelace".
     */
    public String getFullName() {
        return name + " " + getSurname();
    }

    public int getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSurname() {
        return surname;
    }

    private String personalNo;
    private String photoUrl;
    private String surname;
    private String task;
    public String getTask() {
        return task;
    }

    private String town;
}
