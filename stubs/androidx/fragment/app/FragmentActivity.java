// Stands in for AndroidX's FragmentActivity (served only as an AAR); the app calls only Activity
// members on it.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
