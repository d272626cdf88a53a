package app.content.request;

import app.api.model.ApiMarker;

/**
 * Carries a single feed id, which can be set but not read back.
 */
public class FeedIdRequest extends ApiMarker {

    /**
     * Set id.
     *
     * @param setId Set id.
     */
    public void setId(int setId) {
        this.id = setId;
    }

    private int id;
}
