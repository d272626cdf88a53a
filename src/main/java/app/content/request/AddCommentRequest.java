package app.content.request;

import app.api.model.ApiMarker;

/**
 * Holds a feed id and comment text; both can be set but have no getters.
 */
public class AddCommentRequest extends ApiMarker {

    /**
     * Set feed id.
     *
     * @param setFeedId New feed id.
     */
    public void setFeedId(int setFeedId) {
        this.feedId = setFeedId;
    }

    private int feedId;

    /**
     * Set comment.
     *
     * @param setComment New comment.
     */
    public void setComment(String setComment) {
        this.comment = setComment;
    }

    private String comment;
}
