package app.content;

/**
 * Bulletin class.
 */
public class Bulletin {

    /**
     * Get create date.
     *
     * @return Returns create date.
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * Get description.
     *
     * @return Returns description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get title.
     *
     * @return Returns title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Only description, createDate and title have getters; state and summary are stored but never
     * read in this class.
     */
    private String description;
    private String createDate;
    private String title;
    private String state;
    private String summary;
}
