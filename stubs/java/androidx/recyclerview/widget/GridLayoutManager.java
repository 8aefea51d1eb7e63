/* Stand-in for AndroidX recyclerview (not served here): the constructor this app calls; rows are laid out as in a list. */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        // spanCount is ignored; rows stack as in a list.
        super(context);
    }
}
