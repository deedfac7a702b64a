/*
 * Holds captcha verify parameters as public mutable fields, and toString prints all four of them,
 * nulls included.
 */
package app.webbridge;

public final class CaptchaParamsBuilder {
    public String phonePrefix;
    public String phoneNumber;
    public String rqdata;
    public Object userJourney;

    @Override
    public final String toString() {
        return "HCaptchaVerifyParams.HCaptchaVerifyParamsBuilder(phonePrefix=" + this.phonePrefix + ", phoneNumber=" + this.phoneNumber + ", rqdata=" + this.rqdata + ", userJourney=" + this.userJourney + ")";
    }
}
