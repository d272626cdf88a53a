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
     * @param setRegisterPushId Set register push id.
     */
    public void setRegisterPushId(String setRegisterPushId) {
        this.registerPushId = setRegisterPushId;
    }

    private String registerPushId;

    /**
     * Set mobile phone number.
     *
     * @param setMobilePhoneNumber Set mobile phone number.
     */

    public void setMobilePhoneNumber(String setMobilePhoneNumber) {
        this.mobilePhoneNumber = setMobilePhoneNumber;
    }

    /**
     * Set channel type.
     *
     * @param setChannelType Set channel type.
     */

    public void setChannelType(int setChannelType) {
        this.channelType = setChannelType;
    }

    private String mobilePhoneNumber;

    private int channelType;
}
