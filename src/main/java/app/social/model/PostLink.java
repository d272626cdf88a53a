/*
 * Link attached to a post, exposing its title and URL; id has no getter.
 */
package app.social.model;

public class PostLink {

    private int id;
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
