package app.content;

/**
 * Link class used to hold web link information for news.
 */
public class Link {
    /**
     * Neither field has a setter; both are only read through the getters.
     */
    private String interWebLink;

    /**
     * Get link.
     *
     * @return Returns link.
     */
    public String getInterWebLink() {
        return interWebLink;
    }

    /**
     * Get media name.
     *
     * @return Returns media name.
     */
    public String getMediaName() {
        return mediaName;
    }

    private String mediaName;

}
