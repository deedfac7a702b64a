// Stands in for the captcha SDK's error (a code and an optional message).
package app.webbridge;

public final class ApiError extends Exception {
    public ApiError(int code, String message) {
        super(message == null ? "captcha error " + code : "captcha error " + code + ": " + message);
    }
}
