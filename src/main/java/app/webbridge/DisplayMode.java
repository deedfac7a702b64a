/*
 * Lists three presentation modes, DIALOG, EMBEDDED and HEADLESS, with no further state.
 */
package app.webbridge;

public enum DisplayMode {
    DIALOG,
    EMBEDDED,
    HEADLESS;

    DisplayMode() {
    }
}
