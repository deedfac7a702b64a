// Stands in for the captcha SDK's widget theme.
package com.hcaptcha.sdk;

public enum HCaptchaTheme { DARK }
