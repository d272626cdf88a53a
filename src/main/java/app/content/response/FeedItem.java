package app.content.response;

import app.api.model.BaseResponse;
import app.social.model.PersonCard;

/**
 * One feed entry, read-only here with no setters. Either count stays 0 if never assigned;
 * imageUrl, description and user stay null.
 */
public class FeedItem extends BaseResponse {
    private int id;
    private String description;
    private String imageUrl;
    private String createDate;
    private PersonCard user;
    private int totalLikeCount;
    private int totalCommentCount;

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
     * Get id.
     *
     * @return Returns id.
     */
    public int getId() {
        return id;
    }

    /**
     * Get image url.
     *
     * @return Returns image url.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Get total comment count.
     *
     * @return Returns total comment count.
     */
    public int getTotalCommentCount() {
        return totalCommentCount;
    }

    /**
     * Get total like count.
     *
     * @return Returns total like count.
     */
    public int getTotalLikeCount() {
        return totalLikeCount;
    }

    /**
     * Get user.
     *
     * @return Returns user.
     */
    public PersonCard getUser() {
        return user;
    }
}
