// Stands in for the captcha SDK's widget size.
package com.hcaptcha.sdk;

public enum HCaptchaSize { NORMAL }
