/*
 * One media item of a post. It keeps separate URLs for an image, a video, a video cover and an
 * attachment beside an integer media type. Every field except id has a getter.
 */
package app.social.model;

public class PostMedia {

    private String attachmentUrl;
    private String imageUrl;
    private int mediaType;
    private String videoCoverImageUrl;
    private String videoUrl;
    private int id;

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getVideoCoverImageUrl() {
        return videoCoverImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
