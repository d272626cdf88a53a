package app.content.request;

import app.api.model.ApiMarker;

/**
 * Carries a single feed id, which can be set but not read back.
 */
public class FeedIdRequest extends ApiMarker {

    /**
     * Set id.
     *
     * @param id Set id.
     */
    public void setId(int id) {
        this.id = id;
    }

    private int id;
}
