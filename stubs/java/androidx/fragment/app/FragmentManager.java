/*
 * Stand-in for AndroidX fragment (not served here): holds the fragments of an activity, or the
 * children of a fragment, and moves them to its own state. Transactions run at once.
 */
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mActivity;
    private final Fragment mParent;
    final List<Fragment> mAdded = new ArrayList<>();
    private int mState;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
        mState = parent != null ? parent.mState : Fragment.INITIALIZING;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    ViewGroup findContainer(int containerViewId) {
        return mParent != null ? mParent.mView.findViewById(containerViewId) : mActivity.findViewById(containerViewId);
    }

    void add(ViewGroup container, Fragment fragment) {
        fragment.mActivity = mParent != null ? mParent.mActivity : mActivity;
        fragment.mContainer = container;
        mAdded.add(fragment);
        // The fragment reaches the manager's state at once; AndroidX defers this until the
        // transaction executes.
        fragment.moveToState(mState);
    }

    void remove(Fragment fragment) {
        mAdded.remove(fragment);
        fragment.moveToState(Fragment.INITIALIZING);
    }

    void moveToState(int state) {
        mState = state;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            fragment.moveToState(state);
        }
    }
}
