// Stands in for the captcha SDK's config (the SDK is not used here; see the README).
package com.hcaptcha.sdk;

import webbridge.CaptchaConfigBuilder;

public final class HCaptchaConfig {
    public static CaptchaConfigBuilder builder() {
        return new CaptchaConfigBuilder();
    }
}
