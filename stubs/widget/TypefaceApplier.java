// Stands in for AndroidX's font-loading callback: applies the loaded typeface to its text view.
package widget;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TypefaceApplier {
    private final TextView textView;

    public TypefaceApplier(TextView textView) {
        this.textView = textView;
    }

    public void apply(Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
