package app.auth.request;

import app.api.model.ApiMarker;

/**
 * Pairs a mobile phone number with an SMS code; both fields can be set but not read back.
 */
public class CheckCodeRequest extends ApiMarker {

    /**
     * Set mobile phone number.
     *
     * @param setMobilePhoneNumber Set mobile phone number.
     */
    public void setMobilePhoneNumber(String setMobilePhoneNumber) {
        this.mobilePhoneNumber = setMobilePhoneNumber;
    }

    private String mobilePhoneNumber;

    public void setSmsCode(String setSmsCode) {
        this.smsCode = setSmsCode;
    }

    private String smsCode;
}
