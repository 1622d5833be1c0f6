package com.fenrara.smoothie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.fenrara.pull.lib.EmptyViewMethodAccessor;
import com.fenrara.pull.lib.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh wrapper around an {@link AsyncListView}.
 *
 */
public class AsyncPullToRefresListView extends PullToRefreshAdapterViewBase<AsyncListView> {

    /**
     * The Constructor.
     *
     * @param context context
     */
    public AsyncPullToRefresListView(Context context) {
        super(context);
        // Scrolling stays enabled during a refresh; every constructor sets this, so keep them in
        // step.
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * The Constructor.
     *
     * @param context context
     * @param mode mode
     */
    public AsyncPullToRefresListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * The Constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public AsyncPullToRefresListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView always builds an InternalListView.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected final AsyncListView createRefreshableView(Context context, AttributeSet attrs) {
        AsyncListView lv = new InternalListView(context, attrs);
        // The standard list id lets list-based framework code find this view.
        lv.setId(android.R.id.list);
        // A zero hint turns off the cache colour, so a non-solid background shows through while
        // scrolling.
        lv.setCacheColorHint(0);
        return lv;
    }

    /**
     * List view that hands empty-view handling to the enclosing pull-to-refresh view.
     */
    class InternalListView extends AsyncListView implements EmptyViewMethodAccessor {

        /**
         * The Constructor.
         *
         * @param context context
         * @param attrs attrs
         */
        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Routed to the outer view so the empty view is placed by the pull-to-refresh wrapper,
            // not inside the list.
            AsyncPullToRefresListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Outer view calls this to reach the real list method; calling setEmptyView here would
            // loop back to the outer view.
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            // Widens the protected AbsListView method so the outer view can return the list's menu
            // info.
            return super.getContextMenuInfo();
        }
    }
}
