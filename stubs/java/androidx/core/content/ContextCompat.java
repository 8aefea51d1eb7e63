/* Stand-in for AndroidX core (not served here): hands on to the framework's permission check. */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
