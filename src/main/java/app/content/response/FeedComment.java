package app.content.response;

import app.api.model.BaseResponse;
import app.social.model.PersonCard;

/**
 * One comment on a feed item; feedId is stored without a getter, so only id, date, user and text
 * are readable.
 */
public class FeedComment extends BaseResponse {

    /**
     * Get comment.
     *
     * @return Returns comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Get create date.
     *
     * @return Returns create date.
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * Get id.
     *
     * @return Returns id.
     */
    public int getId() {
        return id;
    }

    /**
     * Get user.
     *
     * @return Returns user.
     */
    public PersonCard getUser() {
        return user;
    }

    private int id;
    private String createDate;
    private PersonCard user;
    private int feedId;
    private String comment;
}
