/*
 * Survey with a display name and a URL. SurveyWebFragment appends "&" parameters to getSurveyUrl,
 * so that URL has to contain a query string already.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;
import app.social.model.Group;

public class Survey extends BaseApiModel {

    public String getSurveyName() {
        return surveyName;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    private String surveyName;
    private String surveyUrl;
    /**
     * Parsed but has no getter.
     */
    private Group[] groups;

}
