// Stands in for the captcha SDK's web view host (its web view, listener and context).
package captcha;

public final class CaptchaHost {
    public Object webView;
    public Object listener;
    public Object context;
}
