package app.auth;

import java.util.List;

/**
 * Profile of the signed-in user plus their menu rights. Getters for birth place, department, task,
 * name, surname, e-mail and internal phone number return "" instead of null. Birth date, personal
 * number, title, work place and authentication number are returned raw and may be null.
 */
public class CurrentUser {
    private String authenticationPhoneNumber;

    /**
     * Get birth date.
     *
     * @return Returns birth date.
     */
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Get birth place.
     *
     * @return Returns birth place.
     */
    public String getBirthPlace() {
        // Falls back to "" so callers can set it on a view without a null check.
        return birthPlace == null ? "" : birthPlace;
    }

    /**
     * Get department.
     *
     * @return Returns department.
     */
    public String getDepartment() {
        return department == null ? "" : department;
    }

    private String birthDate;
    private String birthPlace;
    private String department;
    private String internalPhoneNumber;
    private String name;
    private String surname;
    private String personalNo;
    private String task;

    /**
     * Get person number.
     *
     * @return Returns person number.
     */
    public String getPersonalNo() {
        return personalNo;
    }

    /**
     * Get task.
     *
     * @return Returns task.
     */
    public String getTask() {
        return task == null ? "" : task;
    }

    private String title;
    private String workPlace;
    private List<MenuPermission> userRights;
    private String eMail;
    /**
     * No getter or setter touches photo; it is stored but never read in this class.
     */
    private String photo;
    private int id;

    /**
     * Get name.
     *
     * @return Returns name.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Get title.
     *
     * @return Returns title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get user rights.
     *
     * @return Returns user rights.
     */
    public List<MenuPermission> getUserRights() {
        // Returns the stored list itself, not a copy; it is null until setUserRights is called.
        return userRights;
    }

    /**
     * Get work place.
     *
     * @return Returns work place.
     */
    public String getWorkPlace() {
        return workPlace;
    }

    /**
     * Get e mail.
     *
     * @return Returns e mail.
     */
    public String getEMail() {
        return eMail == null ? "" : eMail;
    }

    /**
     * Set authentication number.
     *
     * @param setAuthenticationPhoneNumber Set authentication number.
     */
    public void setAuthenticationPhoneNumber(String setAuthenticationPhoneNumber) {
        this.authenticationPhoneNumber = setAuthenticationPhoneNumber;
    }

    /**
     * Get authentication phone number.
     *
     * @return Returns authentication phone number.
     */
    public String getAuthenticationPhoneNumber() {
        return authenticationPhoneNumber;
    }

    /**
     * Set birth date.
     *
     * @param setBirthDate Set birth date.
     */
    public void setBirthDate(String setBirthDate) {
        this.birthDate = setBirthDate;
    }

    /**
     * Set birth place.
     *
     * @param setBirthPlace Set birth place.
     */
    public void setBirthPlace(String setBirthPlace) {
        this.birthPlace = setBirthPlace;
    }

    /**
     * Set department.
     *
     * @param setDepartment Set department.
     */
    public void setDepartment(String setDepartment) {
        this.department = setDepartment;
    }

    /**
     * Set internal phone number.
     *
     * @param setInternal Set internal phone number.
     */
    public void setInternalPhoneNumber(String setInternal) {
        this.internalPhoneNumber = setInternal;
    }

    /**
     * Set Name.
     *
     * @param setName Set name.
     */
    public void setName(String setName) {
        this.name = setName;
    }

    /**
     * Get internal phone number.
     *
     * @return Returns internal phone number.
     */
    public String getInternalPhoneNumber() {
        return internalPhoneNumber == null ? "" : internalPhoneNumber;
    }

    /**
     * Set surname.
     *
     * @param setSurname Set surname.
     */
    public void setSurname(String setSurname) {
        this.surname = setSurname;
    }

    /**
     * Get surname.
     *
     * @return Returns surname.
     */
    public String getSurname() {
        return surname == null ? "" : surname;
    }

    public void setPersonalNo(String setPersonalNumber) {
        this.personalNo = setPersonalNumber;
    }

    public void setTask(String setTask) {
        this.task = setTask;
    }

    public void setTitle(String setTitle) {
        this.title = setTitle;
    }

    public void setWorkPlace(String setWorkPlace) {
        this.workPlace = setWorkPlace;
    }

    public void setEMail(String setMail) {
        this.eMail = setMail;
    }

    public void setId(int setId) {
        this.id = setId;
    }

    public void setUserRights(List<MenuPermission> setUserRights) {
        this.userRights = setUserRights;
    }

    /**
     * Reads the fields directly rather than through getName and getSurname, so their "" fallback
     * does not apply. Example: name "Ada", surname "Lee" gives "Ada Lee".
     */
    public String getFullName() {
        return name + " " + surname;
    }

    /**
     * Get Id.
     *
     * @return Returns id.
     */
    public int getId() {
        return id;
    }

    private String dealerType;

    public String getDealerType() {
        return dealerType;
    }

    public void init() {
    }

    public void refresh() {
    }

}
