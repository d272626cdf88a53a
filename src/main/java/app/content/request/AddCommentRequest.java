package app.content.request;

import app.api.model.ApiMarker;

/**
 * Holds a feed id and comment text; both can be set but have no getters.
 */
public class AddCommentRequest extends ApiMarker {

    /**
     * Set feed id.
     *
     * @param feedId New feed id.
     */
    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    private int feedId;

    /**
     * Set comment.
     *
     * @param comment New comment.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    private String comment;
}
