/*
 * API model of an event. Its days hold EventDayTime slots and its features are EventFeature items.
 * Only name, days and features have getters. Description, dress code, location info, creation date
 * and the untyped eventMaps list are parsed but not exposed.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;
import app.social.model.EventDay;
import app.social.model.EventFeature;

import java.util.List;

public class Event extends BaseApiModel {

    public List<EventDay> getEventDays() {
        return eventDays;
    }

    public List<EventFeature> getEventFeatures() {
        return eventFeatures;
    }

    public String getName() {
        return name;
    }

    private String createDate;
    private String description;
    private String dressCode;
    private List<EventDay> eventDays;
    private List<EventFeature> eventFeatures;
    private String locationInfo;
    private List<Object> eventMaps;
    private String name;


}
