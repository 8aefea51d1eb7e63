/* Stand-in for AndroidX preference (not served here): the constructor this app calls, on the framework Preference. */
package androidx.preference;

import android.content.Context;
import android.preference.Preference;

public class SeekBarPreference extends Preference {
    public SeekBarPreference(Context context) {
        super(context);
    }
}
