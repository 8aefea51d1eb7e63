/*
 * Stand-in for AndroidX fragment (not served here): an activity that moves its fragments with its
 * own lifecycle and hands them the options menu and permission results.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Moves its fragments along with its own lifecycle. Unlike AndroidX, onStop leaves fragments
 * unchanged, and a permission result goes to the last fragment that asked rather than being routed
 * by request code.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);
    Fragment mPermissionRequester;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.moveToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.moveToState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.moveToState(Fragment.ACTIVITY_CREATED);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFragments.moveToState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        for (Fragment fragment : mFragments.mAdded) {
            if (fragment.mHasMenu) {
                fragment.onCreateOptionsMenu(menu, getMenuInflater());
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (Fragment fragment : mFragments.mAdded) {
            if (fragment.mHasMenu) {
                fragment.onPrepareOptionsMenu(menu);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = mPermissionRequester;
        mPermissionRequester = null;
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
