/* Stand-in for AndroidX recyclerview (not served here): one row per adapter item, built by the adapter. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds every row once in setAdapter, without recycling, and ignores the layout manager and view
 * types, whereas AndroidX binds only visible rows and reuses holders.
 */
public class RecyclerView extends LinearLayout {
    private LayoutManager mLayout;
    private Adapter<?> mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
    }

    public Adapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        mAdapter = adapter;
        removeAllViews();
        addRows(adapter);
    }

    private <VH extends ViewHolder> void addRows(Adapter<VH> adapter) {
        for (int position = 0; position < adapter.getItemCount(); position++) {
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }
}
