// Stands in for the captcha SDK's config builder.
package webbridge;

import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTheme;

public final class CaptchaConfigBuilder {
    public String siteKey;
    public HCaptchaSize size;
    public boolean hideDialog;
    public HCaptchaTheme theme;
    public boolean loading;

    public final HCaptchaConfig build() {
        // Drops the fields the SDK config keeps.
        return new HCaptchaConfig();
    }
}
