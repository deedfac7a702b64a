// Stands in for AndroidX's PackageManagerCompat helper: the API 33 flags object for GET_META_DATA.
package platform;

import android.content.pm.PackageManager;

public final class AppInfoFlags {

    public static PackageManager.ApplicationInfoFlags metaDataFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }
}
