/*
 * Holds only an id and a name with no accessors; Post uses it as the type of its category field.
 */
package app.social.model;

public class UserSummary {

    private int id;
    private String name;
}
