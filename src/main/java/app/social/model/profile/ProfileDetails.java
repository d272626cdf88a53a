/*
 * Outgoing profile update object built through setters. It has no getters, so its values can be
 * read only reflectively. The isShow flags, userTag and userDisplayFieldses have no setters, so a
 * new instance holds false or null for them.
 */
package app.social.model.profile;

import app.api.model.ApiMarker;

import java.util.List;

public class ProfileDetails extends ApiMarker {

    private String about;

    private String privateMobilePhone;
    private boolean isShowPrivateMobilePhone;

    private String privateEMailAddress;
    private boolean isShowPrivateEMailAddress;

    private String birthDate;
    private boolean isShowEducationDepartmentName;

    private String internalPhoneNumber;
    private boolean isShowWorkPlace;

    private String lastWorkingCompany;
    private boolean isShowSchoolName;

    private String postStatusText;
    private List<String> userTag;
    private List<Integer> userDisplayFieldses;

    /**
     * Explicit no-argument constructor; every field starts at its default and is filled by the
     * setters that follow.
     */
    public ProfileDetails() {
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setInternalPhoneNumber(String internalPhoneNumber) {
        this.internalPhoneNumber = internalPhoneNumber;
    }

    public void setLastWorkingCompany(String lastWorkingCompany) {
        this.lastWorkingCompany = lastWorkingCompany;
    }

    public void setPostStatusText(String postStatusText) {
        this.postStatusText = postStatusText;
    }

    public void setPrivateEMailAddress(String privateEMailAddress) {
        this.privateEMailAddress = privateEMailAddress;
    }

    public void setPrivateMobilePhone(String privateMobilePhone) {
        this.privateMobilePhone = privateMobilePhone;
    }
}
