/*
 * Profile image payload with the image data held as a String and an integer image type code, both
 * set through setters. Because imageBytes is a String, binary image data has to be carried as
 * text.
 */
package app.social.model.profile;

import app.api.model.ApiMarker;

public class ProfileImage extends ApiMarker {

    String imageBytes;
    int userImageType;

    public ProfileImage() {
    }

    public void setImageBytes(String imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setUserImageType(int userImageType) {
        this.userImageType = userImageType;
    }
}
