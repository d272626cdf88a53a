/*
 * Person entry whose getFullName joins name and surname with one space; birthDate and
 * anniversaryYear are stored without getters.
 */
package app.social.model;

public class PersonCard {

    public String getFullName(){
        return this.name + " " + this.surname;
    }

    private int id;
    private String name;
    private String surname;
    private String birthDate;
    private String photoUrl;
    private String anniversaryYear;

    public int getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
