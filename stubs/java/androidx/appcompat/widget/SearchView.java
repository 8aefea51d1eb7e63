/* Stand-in for AndroidX appcompat's SearchView (not served here): the framework SearchView does the work. */
package androidx.appcompat.widget;

import android.content.Context;

/**
 * Extends the framework widget here, which AndroidX's SearchView does not.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
}
