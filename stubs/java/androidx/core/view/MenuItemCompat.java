/* Stand-in for AndroidX core (not served here): hands on to the framework menu item. */
package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
