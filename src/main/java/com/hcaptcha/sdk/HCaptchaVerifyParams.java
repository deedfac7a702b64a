/*
 * Jackson-mapped holder for four optional captcha verification values: phone prefix, phone number,
 * rqdata and a free-form user journey object. Each field is written and read under an explicit
 * JSON key, and null fields are left out of the output. builder() hands out an empty
 * CaptchaParamsBuilder, while toBuilder() seeds one with this object's current values for
 * copy-and-modify use. equals, hashCode and canEqual compare all four fields null-safely, so two
 * instances with the same values are interchangeable as map keys.
 */
package com.hcaptcha.sdk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import app.webbridge.CaptchaParamsBuilder;

/**
 * NON_NULL drops any field that is null, so an object made with the no-arg constructor serializes
 * to an empty JSON object.
 */
@JsonInclude(Include.NON_NULL)
public class HCaptchaVerifyParams implements Serializable {
  /**
   * Country code prefix for a phone number.
   */
  @JsonProperty("mfa_phoneprefix")
  private String phonePrefix;
  /**
   * Phone number used for MFA.
   */
  @JsonProperty("mfa_phone")
  private String phoneNumber;

  @JsonProperty("rqdata")
  private String rqdata;

  /**
   * Typed as Object so Jackson writes whatever structure is stored here, such as a map or list, as
   * nested JSON.
   */
  @JsonProperty("userjourney")
  private Object userJourney;

  /**
   * Lets Jackson instantiate the object before filling it through the annotated setters.
   */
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

  public CaptchaParamsBuilder toBuilder() {
    // Fields are copied by reference, so the builder and this object share the same userJourney
    // instance.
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

  /**
   * Setters repeat the field's JSON key so deserialization reads the same names that serialization
   * writes.
   */
  @JsonProperty("mfa_phoneprefix")
  public void setPhonePrefix(String phonePrefix) {
    this.phonePrefix = phonePrefix;
  }

  @JsonProperty("mfa_phone")
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @JsonProperty("rqdata")
  public void setRqdata(String rqdata) {
    this.rqdata = rqdata;
  }

  @JsonProperty("userjourney")
  public void setUserJourney(Object userJourney) {
    this.userJourney = userJourney;
  }

  /**
   * equals calls this on the other object, so a subclass that overrides it to reject the base type
   * keeps equality symmetric.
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
    if (!other.canEqual(this)) {
      return false;
    }
    String thisPhonePrefix = getPhonePrefix();
    String otherPhonePrefix = other.getPhonePrefix();
    // Both null counts as equal, exactly one null as unequal, otherwise String.equals decides.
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
    // Delegates to the stored object's own equals, so maps and lists compare by content while
    // arrays compare by identity.
    if (thisUserJourney == null ? otherUserJourney != null : !thisUserJourney.equals(otherUserJourney)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 59 and adds its hash or 43 for null; with all
    // four null this gives 102, 6061, 357642, then 21100921, and larger values wrap silently on
    // int overflow.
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
    return "HCaptchaVerifyParams(phonePrefix=" + getPhonePrefix() + ", phoneNumber=" + getPhoneNumber()
        + ", rqdata=" + getRqdata() + ", userJourney=" + getUserJourney() + ")";
  }
}
