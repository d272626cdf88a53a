package app.content.response;

import app.api.model.BaseResponse;
import app.social.model.PersonCard;

import java.util.List;

/**
 * getUsers returns the stored list itself, so changing it changes this object; createDate has no
 * getter.
 */
public class FeedLike extends BaseResponse {

    /**
     * Get id.
     *
     * @return Returns id.
     */
    public int getId() {
        return id;
    }

    /**
     * Get person card of user.
     *
     * @return Returns list of person card.
     */
    public List<PersonCard> getUsers() {
        return users;
    }

    private String createDate;

    private List<PersonCard> users;
    private int id;
}
