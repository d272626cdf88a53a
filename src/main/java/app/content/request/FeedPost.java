package app.content.request;

import app.api.model.ApiMarker;

/**
 * Carries a description and the image as a String; only feedImageBytes can be read back.
 */
public class FeedPost extends ApiMarker {

    /**
     * Set description.
     *
     * @param description New description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    /**
     * Set feed image.
     *
     * @param feedImageBytes New feed image.
     */
    public void setFeedImageBytes(String feedImageBytes) {
        this.feedImageBytes = feedImageBytes;
    }

    /**
     * Get feed image bytes.
     *
     * @return Return feed image bytes.
     */
    public String getFeedImageBytes() {
        return feedImageBytes;
    }

    private String feedImageBytes;
}
