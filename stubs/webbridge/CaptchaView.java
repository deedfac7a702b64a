// Stands in for the captcha SDK's dialog view (the stand-in shows none).
package webbridge;

public interface CaptchaView {
    void destroy();

    void reset();
}
