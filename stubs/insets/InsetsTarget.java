// Stands in for AndroidX's WebViewAssetLoader.PathMatcher: serves the handler for https requests to
// the authority (the site's, read at construction) under the path prefix.
package insets;

import android.net.Uri;

import com.melvevo.app.NativeConsoleActivity;

import compat.WindowInsetsHelper;

public final class InsetsTarget {
    public final String authority;
    public final String pathPrefix = "/native/";
    public final WindowInsetsHelper handler;

    public InsetsTarget(WindowInsetsHelper handler) {
        authority = Uri.parse(NativeConsoleActivity.siteUrl()).getAuthority();
        this.handler = handler;
    }
}
