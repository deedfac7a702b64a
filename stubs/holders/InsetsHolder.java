// Stands in for AndroidX's WebViewAssetLoader.Builder path entry: holds one path handler.
package holders;

import compat.WindowInsetsHelper;

public final class InsetsHolder {
    public final WindowInsetsHelper helper;

    public InsetsHolder(WindowInsetsHelper helper) {
        this.helper = helper;
    }
}
