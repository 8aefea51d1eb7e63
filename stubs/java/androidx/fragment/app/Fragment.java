/*
 * Stand-in for AndroidX fragment (not served here): the members this app calls. A fragment gets
 * onCreate, onCreateView, onViewCreated, onActivityCreated, onResume, onPause and onDetach, in that
 * order, as its manager moves it with the activity.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Steps the callbacks one state at a time, up or down, moving any child manager along, with
 * children going before the parent on the way down. Unlike AndroidX, every savedInstanceState is
 * null even on recreation, and leaving CREATED removes the view and calls only onDetach, with no
 * onDestroyView or onDestroy.
 */
public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, RESUMED = 3;

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    ViewGroup mContainer;
    View mView;
    boolean mHasMenu;
    private Bundle mArguments;
    private FragmentManager mChildFragmentManager;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        // The activity hands the result back to the fragment that asked.
        mActivity.mPermissionRequester = this;
        mActivity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
        }
        return mChildFragmentManager;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
    }

    void moveToState(int state) {
        while (mState < state) {
            mState++;
            if (mState == CREATED) {
                onCreate(null);
                mView = onCreateView(LayoutInflater.from(mActivity), mContainer, null);
                if (mView != null) {
                    mContainer.addView(mView);
                    onViewCreated(mView, null);
                }
            } else if (mState == ACTIVITY_CREATED) {
                onActivityCreated(null);
            } else {
                onResume();
            }
            if (mChildFragmentManager != null) {
                mChildFragmentManager.moveToState(mState);
            }
        }
        while (mState > state) {
            if (mChildFragmentManager != null) {
                mChildFragmentManager.moveToState(mState - 1);
            }
            if (mState == RESUMED) {
                onPause();
            } else if (mState == CREATED) {
                if (mView != null) {
                    mContainer.removeView(mView);
                }
                onDetach();
                mActivity = null;
            }
            mState--;
        }
    }
}
