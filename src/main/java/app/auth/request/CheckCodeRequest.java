package app.auth.request;

import app.api.model.ApiMarker;

/**
 * Pairs a mobile phone number with an SMS code; both fields can be set but not read back.
 */
public class CheckCodeRequest extends ApiMarker {

    /**
     * Set mobile phone number.
     *
     * @param mobilePhoneNumber Set mobile phone number.
     */
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    private String mobilePhoneNumber;

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    private String smsCode;
}
