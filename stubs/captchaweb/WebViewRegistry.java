// Stands in for the captcha SDK's registry of live web views.
package captchaweb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebViewRegistry {
    public static final AtomicBoolean enabled = new AtomicBoolean();
    public static final List<CaptchaWebView> activeViews = new ArrayList<>();
}
