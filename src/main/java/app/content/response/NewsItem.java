package app.content.response;

import app.api.model.BaseResponse;
import app.content.Link;

import java.util.List;

/**
 * Only title, content and newsMedia are readable; id, createDate and the String order are stored
 * without getters.
 */
public class NewsItem extends BaseResponse {
    private int id;
    private String title;
    private String content;
    private String createDate;
    private String order;
    private List<Link> newsMedia;

    /**
     * Get content.
     *
     * @return Returns content.
     */
    public String getContent() {
        return content;
    }

    /**
     * Get news media.
     *
     * @return Returns news media.
     */
    public List<Link> getNewsMedia() {
        return newsMedia;
    }

    /**
     * Get title.
     *
     * @return Returns title.
     */
    public String getTitle() {
        return title;
    }

}
