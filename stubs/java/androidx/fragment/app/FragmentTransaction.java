/* Stand-in for AndroidX fragment (not served here): a transaction that runs when committed. */
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Ops run synchronously on commit, whereas AndroidX schedules commits for later on the main
 * thread.
 */
public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(() -> {
            ViewGroup container = mManager.findContainer(containerViewId);
            for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                if (old.mContainer == container) {
                    mManager.remove(old);
                }
            }
            mManager.add(container, fragment);
        });
        return this;
    }

    public int commit() {
        for (Runnable op : mOps) {
            op.run();
        }
        return 0;
    }
}
