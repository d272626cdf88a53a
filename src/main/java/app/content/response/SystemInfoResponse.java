package app.content.response;

import app.api.model.BaseResponse;

/**
 * version and channelType have no getters; only the update message, application URL and isForce
 * flag are readable.
 */
public class SystemInfoResponse extends BaseResponse {

    /**
     * Get application URL.
     *
     * @return Returns application URL.
     */
    public String getApplicationUrl() {
        return applicationUrl;
    }

    private String version;
    private int channelType;
    private String updateMessage;
    private String applicationUrl;
    private boolean isForce;

    /**
     * Get Update Message.
     *
     * @return Returns update message.
     */
    public String getUpdateMessage() {
        return updateMessage;
    }

    /**
     * Get is force.
     *
     * @return Returns is force.
     */
    public boolean isForce() {
        return isForce;
    }

}
