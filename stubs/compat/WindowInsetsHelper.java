// Stands in for AndroidX's WebViewAssetLoader pieces (loader, path handler, asset helper) and the
// bar helper's view holder: target holds the view, the helper, the context or the routes.
package compat;

import android.content.Context;
import android.view.View;

import java.net.URLConnection;
import java.util.List;

public final class WindowInsetsHelper {
    public final Object target;

    public WindowInsetsHelper(View view) {
        this((Object) view);
    }

    /** A path handler whose target is the asset helper, whose target is the context. */
    public WindowInsetsHelper(Context context) {
        this((Object) new WindowInsetsHelper((Object) context));
    }

    /** The loader; target is its list of routes. */
    public WindowInsetsHelper(int kind, List<?> routes) {
        this((Object) routes);
    }

    private WindowInsetsHelper(Object target) {
        this.target = target;
    }

    /** The MIME type for the path's file extension, text/plain when unknown. */
    public static String mimeType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
