/*
 * Extends ListView with endless loading: it listens to its own scrolling and, when the last row
 * including the footer is visible, marks loading and calls the LoadMoreListener. The host adds
 * rows, then calls finishLoading to clear the flag and refresh the adapter. Once nothing is left
 * it calls disableMore, and no further loads start. setAdapter(BaseAdapter) and setListener must
 * be called before the user scrolls.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.helpers.LogHelper;

public class LazyListView extends ListView implements OnScrollListener {
    
    private LoadMoreListener listener;
    private BaseAdapter adapter;
    public View loadingView;
    private boolean atEnd = false;
    private boolean nearEnd = false;
    private boolean scrolling = false;
    private int totalItemCount = 0;
    private boolean hasMore = true;

    /**
     * Static, so the flag is shared by every LazyListView: while any list is loading, none starts
     * a load until finishLoading runs.
     */
    public static boolean loading;

    public LazyListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }
    
    public LazyListView(Context context, AttributeSet attrs){
        super(context, attrs);
        setOnScrollListener(this);
    }
    
    public LazyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setOnScrollListener(this);
    }

    public void disableMore()
    {
        hasMore = false;
    }
    
    /**
     * Uses the adapter stored by setAdapter(BaseAdapter); the inherited setAdapter overload taking
     * a ListAdapter does not set that field.
     */
    public void finishLoading(){
        loading = false;
        adapter.notifyDataSetChanged();
    }

    public void removeLoadingView() {

        LogHelper.error("LazyListView", "Removing Loading View. ");
        if(super.getAdapter() != null) {
            LogHelper.error("LazyListView", "Non-null adapter! Number of items: " + super.getAdapter().getCount());
        }
        else {
            LogHelper.error("LazyListView", "null adapter!");
        }
        // Removes the footer added by setLoadingView; the log lines only report the adapter state.
        removeFooterView(loadingView);
        LogHelper.error("LazyListView", "removed footer view!");

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // No load is triggered before an adapter is set or while it reports no rows.
        if (getAdapter() == null)
            return;

        if (getAdapter().getCount() == 0)
            return;

        // Index one past the last visible row, so with first 10, visible 5 and total 15, lastVisible is 15
        // and a load starts. The footer view counts in the total.
        int lastVisible = visibleItemCount + firstVisibleItem;
        atEnd = (totalItemCount == lastVisible);
        nearEnd = (totalItemCount - 1 == lastVisible);
        this.totalItemCount = totalItemCount;
        // A load starts only when none is running and disableMore has not been called; the
        // listener is called without a null check, so it must be set.
        if (lastVisible >= totalItemCount && !loading && hasMore == true) {
            // It is time to add new data. We call the listener
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        view.clearAnimation();

        if (scrollState == SCROLL_STATE_IDLE) {
            if (scrolling) {
                scrolling = false;
            }
        } else if (!scrolling) {
            scrolling = true;
        }
    }
    
    public void setAdapter(BaseAdapter adapter){
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setLoadingView(int resId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a footer; the footer counts toward totalItemCount
        // in onScroll, so its appearance is what starts a load.
        loadingView = inflater.inflate(resId, null);
        addFooterView(loadingView);
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public static interface LoadMoreListener {
        public void onLoadMore();
    }
}
