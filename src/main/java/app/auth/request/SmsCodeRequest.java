package app.auth.request;

import app.api.model.ApiMarker;

/**
 * Carries a phone number, push registration id and channel type; only the phone number can be read
 * back. channelType stays 0 until set.
 */
public class SmsCodeRequest extends ApiMarker {

    /**
     * Mobile phone number.
     *
     * @return Returns mobile phone number.
     */
    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    /**
     * Set mobile register push id.
     *
     * @param registerPushId Set register push id.
     */
    public void setRegisterPushId(String registerPushId) {
        this.registerPushId = registerPushId;
    }

    private String registerPushId;

    /**
     * Set mobile phone number.
     *
     * @param mobilePhoneNumber Set mobile phone number.
     */

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Set channel type.
     *
     * @param channelType Set channel type.
     */

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    private String mobilePhoneNumber;

    private int channelType;
}
