package app.auth.request;

import app.api.model.ApiMarker;

/**
 * Carries only the token string; it can be set but not read back.
 */
public class AccessTokenRequest extends ApiMarker {

    /**
     * Set token by access token request.
     *
     * @param token Set token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    private String token;

}
