package app.content.response;

import app.api.model.ApiMarker;
import app.content.Bulletin;

import java.util.List;

public class UpdatesResponse extends ApiMarker {

    private List<Bulletin> cmsResponseList;

    /**
     * Get Cms Response List.
     *
     * @return Returns CMS Response List.
     */
    public List<Bulletin> getCmsResponseList() {
        // Returns the stored list itself, or null if it was never assigned.
        return cmsResponseList;
    }
}
