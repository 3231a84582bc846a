package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.channel.DateUtils;

/**
 * A ListView with a pull-to-refresh header and a load-more footer.
 *
 * Pulling down at the top of the list past the header's height and letting go shows "refreshing"
 * and calls RefreshListener.onRefresh; onRefreshComplete hides the header again and records the
 * time under the RefreshTimeProvider's key. When the footer comes into view while load-more is
 * on, the footer shows "loading" and RefreshListener.onLoadMore runs; onLoadMoreComplete,
 * onLoadMoreFailed (tap the footer to try again), showNoMoreData and resetFooter set its state.
 * A scroll listener set by a caller gets every scroll event as well.
 */
public class PullToRefreshListView extends ListView {
    private static final int PULL_DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private static final int FOOTER_IDLE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_FAILED = 2;
    private static final int FOOTER_NO_MORE = 3;

    /** The header moves one pixel for every two pixels of finger travel. */
    private static final float PULL_RATIO = 2f;
    private static final String REFRESH_TIME_FILE = "ptr_refresh_time";

    private View headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    private TextView headerTimeText;
    private int headerHeight;

    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;

    private RefreshListener refreshListener;
    private RefreshTimeProvider refreshTimeProvider;
    private OnScrollListener userScrollListener;

    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private int pullState = PULL_DONE;
    private int footerState = FOOTER_IDLE;

    private boolean tracking;
    private boolean pulled;
    private float startY;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Only a list with rows of its own loads more, once its last row (the footer) shows.
            if (loadMoreEnabled && footerState == FOOTER_IDLE && pullState != REFRESHING
                    && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                startLoadMore();
            }
        }
    };

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = inflater.inflate(R.layout.view_ptr_header, this, false);
        headerProgress = headerView.findViewById(R.id.ptr_header_progress);
        headerText = headerView.findViewById(R.id.ptr_header_text);
        headerTimeText = headerView.findViewById(R.id.ptr_header_time);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.ptr_view_header_height);
        setHeaderPadding(-headerHeight);
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.view_ptr_footer, this, false);
        footerContent = footerView.findViewById(R.id.ptr_footer_content);
        footerProgress = footerView.findViewById(R.id.ptr_footer_progress);
        footerText = footerView.findViewById(R.id.ptr_footer_text);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == FOOTER_FAILED) {
                    startLoadMore();
                }
            }
        });
        addFooterView(footerView, null, false);
        updateFooter();

        super.setOnScrollListener(scrollListener);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshingTime(RefreshTimeProvider provider) {
        this.refreshTimeProvider = provider;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        updateFooter();
    }

    /**
     * The caller's listener; the list keeps its own one, which passes every event on to it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    /**
     * Hides the header and records now as the last refresh time.
     */
    public void onRefreshComplete() {
        if (refreshTimeProvider != null) {
            PrefsUtil.put(REFRESH_TIME_FILE, refreshTimeProvider.getRefreshTimeKey(),
                    System.currentTimeMillis());
        }
        setPullState(PULL_DONE);
        setHeaderPadding(-headerHeight);
    }

    public void onLoadMoreComplete() {
        footerState = FOOTER_IDLE;
        updateFooter();
    }

    public void onLoadMoreFailed(Context context) {
        footerState = FOOTER_FAILED;
        updateFooter();
        footerText.setText(context.getString(R.string.ptr_view_load_failed));
    }

    public void showNoMoreData() {
        footerState = FOOTER_NO_MORE;
        updateFooter();
    }

    /**
     * Clears a "no more data" or "failed" footer.
     */
    public void resetFooter() {
        footerState = FOOTER_IDLE;
        updateFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshEnabled && pullState != REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = getFirstVisiblePosition() == 0;
                    pulled = false;
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking && getFirstVisiblePosition() == 0) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    if (tracking) {
                        int offset = (int) ((ev.getY() - startY) / PULL_RATIO);
                        if (offset > 0 && getFirstVisiblePosition() == 0) {
                            if (!pulled) {
                                // A pull is neither a tap nor a long press on the row under the
                                // finger.
                                pulled = true;
                                cancelListTouch(ev);
                            }
                            setPullState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            setHeaderPadding(offset - headerHeight);
                            // The list itself does not scroll while the header is pulled.
                            return true;
                        } else if (pullState != PULL_DONE) {
                            setPullState(PULL_DONE);
                            setHeaderPadding(-headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (pullState == RELEASE_TO_REFRESH) {
                        setPullState(REFRESHING);
                        setHeaderPadding(0);
                        refreshListener.onRefresh();
                    } else if (pullState == PULL_TO_REFRESH) {
                        setPullState(PULL_DONE);
                        setHeaderPadding(-headerHeight);
                    }
                    if (pulled) {
                        pulled = false;
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void startLoadMore() {
        footerState = FOOTER_LOADING;
        updateFooter();
        // Posted, so that the listener does not change the adapter in the middle of a layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                refreshListener.onLoadMore();
            }
        });
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
                headerView.getPaddingBottom());
    }

    private void setPullState(int state) {
        pullState = state;
        switch (state) {
            case PULL_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(R.string.ptr_view_pull);
                showRefreshTime();
                break;
            case RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(R.string.ptr_view_release);
                showRefreshTime();
                break;
            case REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(R.string.ptr_view_refreshing);
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * "Last updated N minutes ago" (the date, past one day), when a time has been recorded under
     * the provider's key.
     */
    private void showRefreshTime() {
        long last = 0L;
        if (refreshTimeProvider != null) {
            last = PrefsUtil.getLong(REFRESH_TIME_FILE, refreshTimeProvider.getRefreshTimeKey(), 0L);
        }
        if (last > 0L) {
            String time = DateUtils.formatRelativeTime(System.currentTimeMillis() - last);
            if (time.length() == 0) {
                time = DateUtils.formatTime("MM-dd HH:mm", last);
            }
            headerTimeText.setText(getContext().getString(R.string.ptr_view_last_time, time));
            headerTimeText.setVisibility(View.VISIBLE);
        } else {
            headerTimeText.setVisibility(View.GONE);
        }
    }

    private void updateFooter() {
        switch (footerState) {
            case FOOTER_NO_MORE:
                footerContent.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.ptr_view_no_more);
                break;
            case FOOTER_FAILED:
                // The text comes from onLoadMoreFailed.
                footerContent.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                break;
            default:
                footerContent.setVisibility(loadMoreEnabled || footerState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(R.string.ptr_view_loading);
                break;
        }
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Gives the key under which the list keeps its last refresh time.
     */
    public interface RefreshTimeProvider {
        String getRefreshTimeKey();
    }
}
