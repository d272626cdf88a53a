/*
 * Read-only model of one event feature. It holds a name, content text, icon, background image and
 * attachment URLs, and an integer media type, each exposed by a getter.
 */
package app.social.model;

public class EventFeature {

    private String attachmentUrl;
    private String backgroundImageUrl;
    private String content;
    private int eventMediaType;
    private String iconUrl;
    private String name;

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getContent() {
        return content;
    }

    public int getEventMediaType() {
        return eventMediaType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }
}
