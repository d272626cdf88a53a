package app.auth.response;

import app.api.model.BaseResponse;

/**
 * Carries a dealer id and photo URL; dealerId reads 0 if never assigned.
 */
public class UserProfile extends BaseResponse {

    /**
     * Get dealer id.
     *
     * @return Returns dealer id.
     */
    public int getDealerId() {
        return dealerId;
    }

    /**
     * Get photo url.
     *
     * @return Returns photo url.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    private int dealerId;
    private String photoUrl;
}
