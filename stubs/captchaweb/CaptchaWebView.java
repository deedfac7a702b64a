// Stands in for the captcha SDK's web view (the stand-in loads none).
package captchaweb;

public interface CaptchaWebView {
    void dispose();
}
