/*
 * Holds a group's id, name and creation date with no accessors; Survey keeps an array of these.
 */
package app.social.model;

public class Group {

    private int id;
    private String name;
    private String createDate;
}
