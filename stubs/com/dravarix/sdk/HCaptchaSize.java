// Stands in for the captcha SDK's widget size.
package com.dravarix.sdk;

public enum HCaptchaSize { NORMAL }
