// Stands in for the captcha SDK's widget theme.
package com.dravarix.sdk;

public enum HCaptchaTheme { DARK }
