// Stands in for AndroidX NotificationCompat.BigTextStyle: the expanded text, linked to its spec.
package items;

import compat.Binding;

public final class Attachable {
    public Binding binding;
    public CharSequence bigText;

    /** The compat style's kind and flag; nothing here reads them. */
    public Attachable(int kind, boolean flag) {
    }
}
