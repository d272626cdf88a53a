package app.content.request;

import app.api.model.ApiMarker;

/**
 * Carries a description and the image as a String; only feedImageBytes can be read back.
 */
public class FeedPost extends ApiMarker {

    /**
     * Set description.
     *
     * @param setDescription New description.
     */
    public void setDescription(String setDescription) {
        this.description = setDescription;
    }

    private String description;

    /**
     * Set feed image.
     *
     * @param setFeedImageBytes New feed image.
     */
    public void setFeedImageBytes(String setFeedImageBytes) {
        this.feedImageBytes = setFeedImageBytes;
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
