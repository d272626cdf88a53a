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
     * @param authenticationPhoneNumber Set authentication number.
     */
    public void setAuthenticationPhoneNumber(String authenticationPhoneNumber) {
        this.authenticationPhoneNumber = authenticationPhoneNumber;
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
     * @param birthDate Set birth date.
     */
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Set birth place.
     *
     * @param birthPlace Set birth place.
     */
    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    /**
     * Set department.
     *
     * @param department Set department.
     */
    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Set internal phone number.
     *
     * @param internalPhoneNumber Set internal phone number.
     */
    public void setInternalPhoneNumber(String internalPhoneNumber) {
        this.internalPhoneNumber = internalPhoneNumber;
    }

    /**
     * Set Name.
     *
     * @param name Set name.
     */
    public void setName(String name) {
        this.name = name;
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
     * @param surname Set surname.
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Get surname.
     *
     * @return Returns surname.
     */
    public String getSurname() {
        return surname == null ? "" : surname;
    }

    public void setPersonalNo(String personalNo) {
        this.personalNo = personalNo;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserRights(List<MenuPermission> userRights) {
        this.userRights = userRights;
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
