/*
 * Full user profile from the API. It holds contact data, work and education details, and isShow
 * flags for several private or optional fields. Only a subset has getters: name, surname, full
 * name, photo, department, title, work place, e-mail, phone numbers and id. The rest is stored but
 * cannot be read from outside.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;

public class UserProfile extends BaseApiModel {

    public String getDepartment() {
        return department;
    }

    private String eMail;

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getInternalPhoneNumber() {
        return internalPhoneNumber;
    }

    public String getEMail() {
        return eMail;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    private String workPlace;
    private String postStatusText;
    private String personalNo;
    private String photoUrl;

    /**
     * This flag and the other isShow fields are stored with no getter here.
     */
    private boolean isShowPrivateEMailAddress;

    private String name;
    private String birthDate;
    public String getName(){
        return name;
    }
    public String getSurname (){
        return surname;
    }
    /**
     * Joins name and surname with a space; a missing part is left out.
     */
    public String getFullName() {
        // Each part is replaced by "" when null, and the result is trimmed. With name null and
        // surname "Lovelace", the string " Lovelace" becomes "Lovelace"; with both set, "Ada
        // Lovelace".
        return ((name != null ? name : "") + " " + (surname != null ? surname : "")).trim();
    }
    public String getPhotoUrl() {
        return photoUrl;}
    private String privateEMailAddress;
    private String surname;
    private String task;
    private String experienceTask;
    private String institutionExperience;
    private String department;
    private String departmentCode;
    private String mobilePhoneNumber;
    private String privateMobilePhone;
    private String workPlaceCode;
    private String internalPhoneNumber;
    private String recruitmentDate;
    private String coverPhotoUrl;
    private String about;
    private String educationDepartmentName;
    /**
     * Stored with their related values but not exposed.
     */
    private boolean isShowEducationDepartmentName;
    private boolean isShowPrivateMobilePhone;
    private boolean isShowSchoolName;
    private boolean isShowWorkPlace;
    private String schoolName;
    private int id;

    public int getId() {
        return id;
    }
}
