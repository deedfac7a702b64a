// Stands in for AndroidX's WebViewAssetLoader.PathMatcher: serves handler c for https requests to
// authority a (the site's, read at construction) under path b.
package insets;

import android.net.Uri;

import com.melvevo.app.NativeConsoleActivity;

import compat.WindowInsetsHelper;

public final class InsetsTarget {
    public final String a;
    public final String b = "/native/";
    public final WindowInsetsHelper c;

    public InsetsTarget(WindowInsetsHelper handler) {
        a = Uri.parse(NativeConsoleActivity.siteUrl()).getAuthority();
        c = handler;
    }
}
