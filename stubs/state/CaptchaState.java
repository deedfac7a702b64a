// Stands in for the captcha SDK's client state.
package state;

public final class CaptchaState {
}
