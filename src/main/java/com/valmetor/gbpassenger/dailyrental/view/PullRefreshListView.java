/*
 * Extends ListView with a pull-down header that asks a RefreshListener to refresh and a pull-up
 * footer that asks a LoadListener to load more. Both panels are hidden by negative padding equal
 * to their measured heights. A single state field, shared by the two ends, drives the gesture:
 * onTouchEvent moves it between the listed values as the finger travels, and updateHeader or
 * updateFooter redraws the matching panel for each new state. The scroll callbacks keep
 * firstVisiblePosition and isAtBottom current, and a gesture starts only at the top or bottom they
 * report. Each end reacts only while its enabled flag is true, and every event is still passed on
 * to ListView afterwards.
 */
package com.valmetor.gbpassenger.dailyrental.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.ViewUtils;

// 展示用Listview 支持header和footer的刷新和加载

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    // state 取值:
    // 底部: 0 松开加载, 1 上拉加载, 2 正在加载, 3 底部初始, 4 底部重置
    // 头部: 5 松开刷新, 6 下拉刷新, 7 正在刷新, 8 头部初始, 9 刷新完毕

    // UI
    private LinearLayout headerLayout;
    private TextView headerTipsText;
    private TextView headerLastUpdatedText;
    private ImageView headerArrow;
    private View headerProgressBar;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    /**
     * Measured once in init. It serves both as the hidden offset and as the drag threshold, which
     * is compared against one third of the finger travel.
     */
    private int headerHeight;

    private LinearLayout footerLayout;
    private TextView footerText;
    private View footerProgressBar;
    private int footerHeight;

    // logic
    private boolean isTouching = false;
    /**
     * Set only in onScrollStateChanged. It gates the start of a pull-up and stops onScroll from
     * overwriting firstVisiblePosition.
     */
    private boolean isAtBottom = false;
    /**
     * Shared by both ends. Every drag distance is measured from this y value, recorded on the down
     * event or on the first move of a gesture.
     */
    private int touchStartY;
    private boolean hasPendingLoad = false;
    private boolean pendingRefresh = false;
    private String loadedText = "";
    private int state;
    /**
     * Updated on scroll while not at the bottom, and again whenever the scroll state changes.
     */
    private int firstVisiblePosition;
    /**
     * Tells which end owns the current gesture. A down event at one end sets its flag and clears
     * the other, and the up event clears it again.
     */
    private boolean bottomActive = false;
    private boolean topActive = false;
    /**
     * Both ends start disabled. Until a flag becomes true, onTouchEvent only hands events to
     * ListView.
     */
    private boolean topEnabled = false;
    private boolean bottomEnabled = false;

    // interface
    private RefreshListener refreshListener;
    private LoadListener loadListener;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // load foot view
        footerLayout = (LinearLayout) inflate(getContext(), R.layout.pull_refresh_listview_foot, null);
        footerHeight = ViewUtils.measureView(footerLayout);
        // A bottom padding of minus the measured height pulls the footer fully out of view. Later
        // drags reveal it by changing only this padding.
        footerLayout.setPadding(0, 0, 0, -1 * footerHeight);
        footerLayout.invalidate();
        footerProgressBar = footerLayout.findViewById(R.id.progressBar);
        footerProgressBar.setVisibility(View.GONE);
        footerText = (TextView) footerLayout.findViewById(R.id.msg);
        // Added as a non-selectable footer, so taps on it are not treated as item clicks. The
        // header below is added the same way.
        addFooterView(footerLayout, null, false);

        // load head view
        headerLayout = (LinearLayout) inflate(getContext(), R.layout.pull_refresh_listview_head, null);
        headerHeight = ViewUtils.measureView(headerLayout);
        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
        headerLayout.invalidate();
        headerProgressBar = headerLayout.findViewById(R.id.head_progressBar);
        headerLastUpdatedText = (TextView) headerLayout.findViewById(R.id.head_lastUpdatedTextView);
        headerTipsText = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
        headerArrow = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
        headerProgressBar.setVisibility(View.GONE);
        addHeaderView(headerLayout, null, false);

        // animation
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(100);
        flipDownAnimation.setFillAfter(true);

        setOnScrollListener(this);
        // Starts in the footer's initial state.
        state = 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull-down starts only when the first visible position is 0 and neither a
                    // load (2) nor a refresh (7) is running. It resets the state to 8, so the
                    // following moves start from a hidden header.
                    if (!isTouching && firstVisiblePosition == 0 && state != 7 && state != 2) {
                        touchStartY = (int) ev.getY();
                        isTouching = true;
                        topActive = true;
                        bottomActive = false;
                        state = 8;
                        Log.v("listview", "在 down时记录位置，在顶部");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (topActive) {
                        // On release, a short pull (6) collapses the header back to 8. A pull past
                        // the threshold (5) moves to 7, which opens the header with a spinner and
                        // calls notifyRefresh.
                        if (state != 7) {
                            if (state == 6) {
                                state = 8;
                                updateHeader();
                                Log.v("listview", "由下拉刷新状态，到done状态");
                            }

                            if (state == 5) {
                                state = 7;
                                updateHeader();
                                notifyRefresh();
                                Log.v("listview", "由松开刷新状态，到done状态");
                            }
                        }

                        topActive = false;
                        pendingRefresh = false;
                    }
                    isTouching = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int y = (int) ev.getY();

                    if (topActive) {
                        if (!isTouching && firstVisiblePosition == 0) {
                            Log.v("listview", "在move时候记录下位置");
                            isTouching = true;
                            touchStartY = y;
                        }

                        // The blocks below are separate ifs run in order, so a change made by one
                        // is seen by the next in the same event. For example, 8 becomes 6 on the
                        // first downward move, and the state-6 padding block then resizes the
                        // header right away.
                        if (state != 7 && isTouching) {
                            // 保证在设置padding的过程中，当前的位置一直是在head
                            // 否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
                            if (state == 5) {
                                setSelection(0);
                                // 往上推了一级
                                if ((y - touchStartY) / 3 < headerHeight && (y - touchStartY) > 0) {
                                    state = 6;
                                    updateHeader();
                                    Log.v("listview", "由松开刷新状态转变到下拉刷新状态");
                                } else if (y - touchStartY <= 0) {
                                    state = 8;
                                    updateHeader();
                                    Log.v("listview", "由松开刷新状态转变到done状态");
                                }

                            }

                            // done或者是下拉刷新状态
                            if (state == 6) {
                                setSelection(0);
                                // 往下推了一级
                                if ((y - touchStartY) / 3 >= headerHeight) {
                                    state = 5;
                                    pendingRefresh = true;
                                    updateHeader();
                                    Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
                                } else if (y - touchStartY <= 0) {
                                    state = 8;
                                    updateHeader();
                                    Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
                                }
                            }

                            // 当前处于done状态，需要转变到下拉刷新状态
                            if (state == 8) {
                                if (y - touchStartY > 0) {
                                    state = 6;
                                    updateHeader();
                                }
                            }

                            // 更新headView的size
                            if (state == 6) {
                                // Top padding follows one third of the drag. At 120 px with a 60
                                // px header it is -60 + 40 = -20, so 40 px of the header shows.
                                headerLayout.setPadding(0, -1 * headerHeight + (y - touchStartY) / 3, 0, 0);
                            }

                            // 更新headView的paddingTop
                            if (state == 5) {
                                // The same formula applies in state 5, where the result is zero or
                                // more, so the header shows in full, with extra space above it as
                                // the drag grows.
                                headerLayout.setPadding(0, (y - touchStartY) / 3 - headerHeight, 0, 0);
                            }
                        }
                    }
                    break;
                }
            }
        }

        if (bottomEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull-up starts only when the last item is visible and nothing is loading
                    // or refreshing. It resets the state to the footer's initial state 3.
                    if (!isTouching && isAtBottom && state != 2 && state != 7) {
                        touchStartY = (int) ev.getY();
                        isTouching = true;
                        bottomActive = true;
                        topActive = false;
                        state = 3;
                        Log.v("listview", "在 down时记录位置，在底部");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (bottomActive) {
                        if (state != 2) {
                            if (state == 1) {
                                state = 3;
                                updateFooter();
                                Log.v("listview", "底部由下拉刷新状态，到done状态");
                            }

                            if (state == 0) {
                                state = 2;
                                updateFooter();
                                // updateFooter may drop state 2 straight back to 3 when the
                                // LoadListener reports no more data, so loadMore runs only if the
                                // state is still 2.
                                if (state == 2) loadMore();
                            }
                        }

                        bottomActive = false;
                    }
                    isTouching = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int y = (int) ev.getY();

                    if (bottomActive) {
                        if (!isTouching && isAtBottom) {
                            touchStartY = (int) ev.getY();
                            isTouching = true;
                            Log.v("listview", "底部在down时候记录当前位置 y:" + ev.getY());
                        }

                        if (isTouching && state != 2) {
                            // 保证在设置padding的过程中，当前的位置一直是在footview
                            // 否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动

                            // 松开加载状态
                            if (state == 0) {
                                setSelection(getCount() + 1);
                                // 往下退了一级
                                if ((touchStartY - y) / 3 < footerHeight && (touchStartY - y) > 0) {
                                    state = 1;
                                    updateFooter();
                                } else if (touchStartY - y <= 0) {
                                    state = 3;
                                    updateFooter();
                                }
                            }

                            if (state == 1) {
                                setSelection(getCount() + 1);
                                // 往上推了一级
                                if ((touchStartY - y) / 3 >= footerHeight) {
                                    state = 0;
                                    hasPendingLoad = true;
                                    updateFooter();
                                    Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");
                                } else if (touchStartY - y <= 0) {
                                    state = 3;
                                    updateFooter();
                                    Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");
                                }
                            }

                            // 当前处于done状态，需要转变到"上拉"状态
                            if (state == 3) {
                                Log.v("listview", y + " : " + touchStartY);
                                if (touchStartY - y > 0) {
                                    state = 1;
                                    updateFooter();
                                }
                            }

                            // 更新footView的size
                            if (state == 1) {
                                // Example with a 50 px footer: a 90 px upward drag gives a bottom
                                // padding of -50 + 30 = -20. At 150 px the quotient reaches 50,
                                // and the block above has already entered state 0.
                                footerLayout.setPadding(0, 0, 0, -1 * footerHeight + (touchStartY  - y) / 3);
                            }

                            // 更新footView的paddingBottom
                            if (state == 0) {
                                footerLayout.setPadding(0, 0, 0, (touchStartY - y) / 3 - footerHeight);
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Always delegated, so ListView scrolling and item clicks still run after the gesture
        // handling above.
        return super.onTouchEvent(ev);
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void updateHeader() {
        // Only changes the header's views and padding, except in state 9, which also writes the
        // state.
        switch (state) {
            case 5:
                headerArrow.setImageResource(R.drawable.refresh_arrow_up);
                headerArrow.setVisibility(View.VISIBLE);
                headerProgressBar.setVisibility(View.GONE);
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.startAnimation(flipUpAnimation);
                headerTipsText.setText("松开可以刷新");
                Log.v("listview", "当前状态，松开刷新");
                break;

            case 6:
                headerArrow.setImageResource(R.drawable.refresh_arrow_up);
                headerProgressBar.setVisibility(View.GONE);
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.VISIBLE);
                if (pendingRefresh) {//从松开刷新状态退回, 箭头转回
                    pendingRefresh = false;
                    headerArrow.clearAnimation();
                    headerArrow.startAnimation(flipDownAnimation);
                    headerTipsText.setText("下拉可以刷新");
                } else {
                    headerTipsText.setText("下拉可以刷新");
                }
                Log.v("listview", "当前状态，下拉刷新");
                break;

            case 7:
                headerArrow.setImageResource(R.drawable.refresh_arrow_up);
                // Zero padding holds the header fully open while refreshing, whatever the drag had
                // set.
                headerLayout.setPadding(0, 0, 0, 0);
                headerProgressBar.setVisibility(View.VISIBLE);
                headerArrow.clearAnimation();
                headerArrow.setVisibility(View.GONE);
                headerTipsText.setText("加载中...");
                Log.v("listview", "当前状态,正在刷新...");
                break;

            case 8:
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                headerProgressBar.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                headerArrow.setImageResource(R.drawable.refresh_arrow_up);
                headerTipsText.setText("下拉可以刷新");

                headerLastUpdatedText.setVisibility(View.VISIBLE);
                Log.v("listview", "当前状态，done");
                break;

            case 9://刷新完毕
                headerProgressBar.setVisibility(View.GONE);
                headerArrow.clearAnimation();
                headerArrow.setImageResource(R.drawable.refresh_arrow_up);
                headerArrow.setVisibility(View.VISIBLE);
                headerTipsText.setText(loadedText);
                // State 9 is transient. The header shows loadedText, but in the same call it is
                // collapsed and the state is set back to 8.
                state = 8;
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                Log.v("listview", "当前状态，complete");
                break;
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Text comes from getStateText. States 2 and 4 may rewrite the state: 4 always becomes 3, and
     * 2 becomes 3 when the listener reports no more data.
     */
    private void updateFooter() {
        switch (state) {
            case 0:
                String text = getStateText(state);
                footerText.setText(text);
                footerProgressBar.setVisibility(View.GONE);
                break;
            case 1:
                text = getStateText(state);
                footerText.setText(text);
                footerProgressBar.setVisibility(View.GONE);
                break;
            case 2:
                if (loadListener != null) {//确保listview不再去拉数据
                    if (loadListener.hasMoreData()) {
                        text = getStateText(state);
                        footerText.setText(text);
                        footerProgressBar.setVisibility(View.VISIBLE);
                        footerLayout.setPadding(0, 0, 0, 0);
                    } else {
                        // The recursive call runs the state-3 branch, which collapses the footer
                        // and shows the pull-up text instead of a spinner.
                        state = 3;
                        updateFooter();
                    }
                } else {
                    // Without a LoadListener the loading footer is shown anyway, and loadMore then
                    // finds no listener to call.
                    text = getStateText(state);
                    footerText.setText(text);
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerLayout.setPadding(0, 0, 0, 0);
                }
                break;
            case 3:
                footerLayout.setPadding(0, 0, 0, -1 * footerHeight);
                text = getStateText(state);
                footerText.setText(text);
                footerProgressBar.setVisibility(View.GONE);
                break;
            case 4:
                state = 3;
                footerLayout.setPadding(0, 0, 0, -1 * footerHeight);
                text = getStateText(state);
                footerText.setText(text);
                footerProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A non-empty text from LoadListener.getFooterText wins. A null or empty one falls back to the
     * built-in text, where 1 and 3 share one message and 4 or any other status gives an empty
     * string.
     */
    private String getStateText(int status) {
        String text = null;
        if (loadListener != null) {
            text = loadListener.getFooterText(status);
        }

        if (text == null || text.length() <= 0) {
            switch (status) {
                case 0:
                    text = "松开可以获取更多信息";
                    break;
                case 1:
                case 3:
                    text = "上拉可以获取更多信息";
                    break;
                case 2:
                    text = "正在获取信息...";
                    break;
                case 4:
                    text = "";
                    break;
                default:
                    text = "";
            }
        }

        return text;
    }

    private void loadMore() {
        if (loadListener != null) {
            loadListener.onLoadMore();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * hasMoreData is checked before the loading footer is shown, onLoadMore is called after a
     * release past the threshold, and getFooterText can override the footer text for each state
     * value.
     */
    public interface LoadListener {
        boolean hasMoreData();
        void onLoadMore();
        String getFooterText(int status);
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while isAtBottom is true, which leaves the value stored by the last scroll-state
        // change.
        if (!isAtBottom) {
            firstVisiblePosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer counts as an item, so this becomes true once the footer row is the last
        // visible position. It updates only when the scroll state changes, not on every scroll
        // frame.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                isAtBottom = true;
        } else {
            isAtBottom = false;
        }

        firstVisiblePosition = view.getFirstVisiblePosition();

        Log.v("listview", "isBottom : " + isAtBottom);
    }
}
