// Stands in for AndroidX's WebViewAssetLoader pieces (loader, path handler, asset helper) and the
// bar helper's view holder: e holds the view, the helper, the context or the routes.
package compat;

import android.content.Context;
import android.view.View;

import java.net.URLConnection;
import java.util.List;

public final class WindowInsetsHelper {
    public final Object e;

    public WindowInsetsHelper(View view) {
        this((Object) view);
    }

    /** A path handler whose e is the asset helper, whose e is the context. */
    public WindowInsetsHelper(Context context) {
        this((Object) new WindowInsetsHelper((Object) context));
    }

    /** The loader; e is its list of routes. */
    public WindowInsetsHelper(int kind, List<?> routes) {
        this((Object) routes);
    }

    private WindowInsetsHelper(Object e) {
        this.e = e;
    }

    /** The MIME type for the path's file extension, text/plain when unknown. */
    public static String h(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
