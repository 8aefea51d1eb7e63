/*
 * Stand-in for AndroidX viewpager (not served here): shows the adapter's current page and builds it
 * again on notifyDataSetChanged when the adapter answers POSITION_NONE for it.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds only the current page and destroys it before building the next, whereas AndroidX keeps
 * neighbouring pages alive and swipes between them.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mCurObject;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mAdapter.getItemPosition(mCurObject) == PagerAdapter.POSITION_NONE) {
                    setCurrentItem(mCurItem);
                }
            }
        });
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        if (mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
        }
        mCurItem = item;
        mCurObject = mAdapter.instantiateItem(this, item);
    }
}
