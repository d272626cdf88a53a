/*
 * Request model with setters for the channel type and the push registration id, and no getters.
 * PushRequestFactory fills it for the registration call.
 */
package cyriro.com.tr.audi.common.request;

import app.api.model.ApiMarker;

public class PushRegistrationRequest extends ApiMarker {

    private int channelType;

    private String registerPushId;

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setRegisterPushId(String registerPushId) {
        this.registerPushId = registerPushId;
    }
}
