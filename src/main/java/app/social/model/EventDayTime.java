/*
 * One time slot within an EventDay, with title, description and start and end times kept as
 * strings; id has no getter.
 */
package app.social.model;

public class EventDayTime {

    private String description;
    private String endTime;
    private int id;
    private String startTime;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }
}
