/* Stand-in for AndroidX appcompat (not served here): the activity base this app extends. */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
