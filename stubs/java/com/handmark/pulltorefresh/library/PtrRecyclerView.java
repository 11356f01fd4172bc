// Stand-in for the vendor's PtrRecyclerView add-on to the pull-to-refresh library: a RecyclerView
// with pull to refresh at both ends, on the library's PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PtrRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PtrRecyclerView(Context context) {
        super(context);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRefreshableView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRefreshableView.addItemDecoration(decoration);
    }

    /** Shows or hides the loading view pulled out at the top. */
    public void setHeadViewVisible(boolean visible) {
        getHeaderLayout().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the loading view pulled out at the bottom. */
    public void setFooterViewVisible(boolean visible) {
        getFooterLayout().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
