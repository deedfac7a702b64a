package com.dravarix.sdk;

import R.G_2;
import R.x_2;
import R.z_2;

import java.io.Serializable;

import app.webbridge.CaptchaParamsBuilder;

@z_2(x_2.NON_NULL)
public class HCaptchaVerifyParams implements Serializable {
  /**
   * Country code prefix for a phone number.
   */
  @G_2("mfa_phoneprefix")
  private String phonePrefix;
  /**
   * Phone number used for MFA.
   */
  @G_2("mfa_phone")
  private String phoneNumber;

  /**
   * Setters repeat these JSON names, so renaming a key means changing both the field and its
   * setter.
   */
  @G_2("rqdata")
  private String rqdata;

  /**
   * Declared as Object, so equals and hashCode here rely on whatever type is stored.
   */
  @G_2("userjourney")
  private Object userJourney;

  public HCaptchaVerifyParams() {
  }

  public HCaptchaVerifyParams(String phonePrefix, String phoneNumber, String rqdata, Object userJourney) {
    this.phonePrefix = phonePrefix;
    this.phoneNumber = phoneNumber;
    this.rqdata = rqdata;
    this.userJourney = userJourney;
  }

  public static CaptchaParamsBuilder builder() {
    return new CaptchaParamsBuilder();
  }

  /**
   * The builder receives field references, not copies, so a mutable userJourney is shared with
   * this instance.
   */
  public CaptchaParamsBuilder toBuilder() {
    CaptchaParamsBuilder builder = new CaptchaParamsBuilder();
    builder.phonePrefix = phonePrefix;
    builder.phoneNumber = phoneNumber;
    builder.rqdata = rqdata;
    builder.userJourney = userJourney;
    return builder;
  }

  public String getPhonePrefix() {
    return phonePrefix;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getRqdata() {
    return rqdata;
  }

  public Object getUserJourney() {
    return userJourney;
  }

  @G_2("mfa_phoneprefix")
  public void setPhonePrefix(String phonePrefix) {
    this.phonePrefix = phonePrefix;
  }

  @G_2("mfa_phone")
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @G_2("rqdata")
  public void setRqdata(String rqdata) {
    this.rqdata = rqdata;
  }

  @G_2("userjourney")
  public void setUserJourney(Object userJourney) {
    this.userJourney = userJourney;
  }

  /**
   * A subclass that adds state can override this to return false, which keeps equality symmetric.
   */
  public boolean canEqual(Object o) {
    return o instanceof HCaptchaVerifyParams;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HCaptchaVerifyParams)) {
      return false;
    }
    HCaptchaVerifyParams other = (HCaptchaVerifyParams) o;
    // The other object's canEqual is asked too, so a subclass that refuses equality is never equal
    // to a base instance.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisPhonePrefix = getPhonePrefix();
    String otherPhonePrefix = other.getPhonePrefix();
    if (thisPhonePrefix == null ? otherPhonePrefix != null : !thisPhonePrefix.equals(otherPhonePrefix)) {
      return false;
    }
    String thisPhoneNumber = getPhoneNumber();
    String otherPhoneNumber = other.getPhoneNumber();
    if (thisPhoneNumber == null ? otherPhoneNumber != null : !thisPhoneNumber.equals(otherPhoneNumber)) {
      return false;
    }
    String thisRqdata = getRqdata();
    String otherRqdata = other.getRqdata();
    if (thisRqdata == null ? otherRqdata != null : !thisRqdata.equals(otherRqdata)) {
      return false;
    }
    Object thisUserJourney = getUserJourney();
    Object otherUserJourney = other.getUserJourney();
    if (thisUserJourney == null ? otherUserJourney != null : !thisUserJourney.equals(otherUserJourney)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // A null field adds 43 and each step multiplies by 59. With all four fields null:
    // 1→102→6061→357642→21100921.
    int result = 1;
    String phonePrefix = getPhonePrefix();
    result = result * 59 + (phonePrefix == null ? 43 : phonePrefix.hashCode());
    String phoneNumber = getPhoneNumber();
    result = result * 59 + (phoneNumber == null ? 43 : phoneNumber.hashCode());
    String rqdata = getRqdata();
    result = result * 59 + (rqdata == null ? 43 : rqdata.hashCode());
    Object userJourney = getUserJourney();
    result = result * 59 + (userJourney == null ? 43 : userJourney.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // The output includes the phone number and rqdata in plain text.
    return "HCaptchaVerifyParams(phonePrefix=" + getPhonePrefix() + ", phoneNumber=" + getPhoneNumber()
        + ", rqdata=" + getRqdata() + ", userJourney=" + getUserJourney() + ")";
  }
}
