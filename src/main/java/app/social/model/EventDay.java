/*
 * One day of an event, holding its start and end dates and its EventDayTime slots. Only the start
 * date and the slot list have getters.
 */
package app.social.model;

import java.util.List;

public class EventDay {

    private String description;
    private String endDate;
    private List<EventDayTime> eventDayTimes;
    private int id;
    private String startDate;

    public List<EventDayTime> getEventDayTimes() {
        return eventDayTimes;
    }

    public String getStartDate() {
        return startDate;
    }
}
