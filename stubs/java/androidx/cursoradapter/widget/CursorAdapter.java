/* Stand-in for AndroidX cursoradapter (not served here): the flag this app passes, from the framework. */
package androidx.cursoradapter.widget;

public abstract class CursorAdapter {
    public static final int FLAG_REGISTER_CONTENT_OBSERVER =
            android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;
}
