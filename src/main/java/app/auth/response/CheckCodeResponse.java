package app.auth.response;

import app.api.model.BaseResponse;
import app.auth.CurrentUser;

/**
 * Result of an SMS code check: a message, an int result, the current user and an authorization
 * token. The int result is 0 if never assigned; the object fields stay null.
 */
public class CheckCodeResponse extends BaseResponse {

    private String checkVerificationSmsCodeMessage;
    private CurrentUser currentUser;

    /**
     * Get check verification sms code message.
     *
     * @return Returns check verification sms code message.
     */
    public String getCheckVerificationSmsCodeMessage() {
        return checkVerificationSmsCodeMessage;
    }

    /**
     * Get check verification sms code result.
     *
     * @return Returns check verification sms code result.
     */
    public int getCheckVerificationSmsCodeResult() {
        return checkVerificationSmsCodeResult;
    }

    private int checkVerificationSmsCodeResult;

    /**
     * Get current user.
     *
     * @return Returns current user.
     */
    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Get authorization token.
     *
     * @return Returns authorization token.
     */

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    private String authorizationToken;
}
