/*
 * API model of a post. It exposes title, content and creation date as strings, plus lists of
 * PostLink and PostMedia items. id, name, postType, category, categoryId and categoryDate are
 * filled when parsed but have no getters.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;
import app.social.model.PostLink;
import app.social.model.PostMedia;
import app.social.model.UserSummary;

import java.util.List;

public class Post extends BaseApiModel {

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<PostLink> getPostLinks() {
        return postLinks;
    }

    public List<PostMedia> getPostMedias() {
        return postMedias;
    }

    public String getTitle() {
        return title;
    }

    private String content;
    private String createDate;
    private int id;
    private String name;
    private List<PostLink> postLinks;
    private List<PostMedia> postMedias;
    /**
     * Typed as UserSummary, so only an id and a name are kept for the category.
     */
    private UserSummary category;
    private int postType;
    private String categoryDate;
    private int categoryId;
    private String title;


}
