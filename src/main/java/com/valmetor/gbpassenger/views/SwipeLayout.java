/*
 * ViewDragHelper slides the surface child sideways, between a left offset of 0 and minus the back
 * child's width. Drags and flings come in through the touch overrides. open and close either let
 * the helper slide the surface, carried on frame by frame in computeScroll, or shift it at once.
 * Every new offset passes through dispatchSwipeEvent, which stores it in surfaceLeft, works out
 * the status and tells the listeners. onLayout pins the back child to the right edge, puts the
 * surface back at surfaceLeft and, when no drag or slide is running, lets the state callbacks
 * restore the row.
 */
package com.valmetor.gbpassenger.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that opens sideways: the last child (the surface) slides left to show the first
 * child (the buttons behind it, kept at the right edge). setFocus(false) turns the sliding off.
 * A tap on a closed row clicks the list item; a tap on an open row closes it.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * leftOffset is the surface's left position, from 0 down to minus the drag distance;
         * topOffset is always passed as 0.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /** Asked after each layout to put the row back in the state its owner remembers. */
    public interface SwipeStateCallback {
        void restoreState(SwipeLayout layout);
    }

    /**
     * Worked out from the surface offset in dispatchSwipeEvent: CLOSE at 0, OPEN at minus the drag
     * distance, MIDDLE anywhere between.
     */
    private static final int CLOSE = 0, MIDDLE = 1, OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final List<SwipeStateCallback> stateCallbacks = new ArrayList<SwipeStateCallback>();
    /**
     * Scaled pixel distance a finger may move and still count as a tap; it is also the least
     * sideways travel that claims the gesture from the parent.
     */
    private final int touchSlop;
    /**
     * When false, nothing is captured or intercepted and touches fall through to FrameLayout; a
     * row that is already open stays open.
     */
    private boolean focus = true;
    private int status = CLOSE;
    /**
     * Last offset given to dispatchSwipeEvent; onLayout applies it again because super.onLayout
     * puts the surface back at 0.
     */
    private int surfaceLeft;
    private float downX, downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface is ever dragged, and only while focus is on.
                return focus && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the surface between fully open and closed. Example: with a back width of
                // 120, a requested left of -150 gives -120 and a left of 10 gives 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // With fewer than two children this is 0, and the helper then does not treat
                // horizontal movement as a drag.
                return getDragDistance();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent(left, true);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // Any leftward fling opens and any rightward one closes; with no velocity the
                // halfway point decides. Example: with a drag distance of 120, a release at -70 is
                // past -60 and opens, while -50 closes.
                if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -getDragDistance() / 2)) {
                    open(true, true);
                } else {
                    close(true, true);
                }
            }
        });
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addStateCallback(SwipeStateCallback callback) {
        stateCallbacks.add(callback);
    }

    public void open(boolean smooth, boolean notify) {
        moveSurface(-getDragDistance(), smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        moveSurface(0, smooth, notify);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // The back child's measured width, so 0 before the first measure pass; a single child has
        // nothing behind it and cannot open.
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredWidth();
    }

    private void moveSurface(int left, boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            // smoothSlideViewTo returns true while movement remains, and the invalidate makes
            // computeScroll run on the next frame. Positions then reach listeners through
            // onViewPositionChanged, so notify has no effect on this path.
            if (dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Shifts the surface by its distance from the target. Example: a surface at 0 moving
            // to -120 is offset by -120.
            surface.offsetLeftAndRight(left - surface.getLeft());
            dispatchSwipeEvent(left, notify);
        }
    }

    /** Tells the listeners where the surface is and which state it has entered. */
    private void dispatchSwipeEvent(int left, boolean notify) {
        surfaceLeft = left;
        // 0 is tested first, so with a drag distance of 0 the row always counts as closed.
        int newStatus = left == 0 ? CLOSE : left == -getDragDistance() ? OPEN : MIDDLE;
        int oldStatus = status;
        status = newStatus;
        // Status is stored before this return, so a silent move still changes how a later tap is
        // handled.
        if (!notify) {
            return;
        }
        for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
            l.onUpdate(this, left, 0);
            if (newStatus == oldStatus) {
                continue;
            }
            // A start event fires only when leaving an end state, and an end event only on
            // reaching one; a jump straight from CLOSE to OPEN sends onStartOpen, then onOpen.
            if (oldStatus == CLOSE) {
                l.onStartOpen(this);
            } else if (oldStatus == OPEN) {
                l.onStartClose(this);
            }
            if (newStatus == OPEN) {
                l.onOpen(this);
            } else if (newStatus == CLOSE) {
                l.onClose(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View back = getChildAt(0);
            // Pins the back child to the right edge at its measured width and keeps the vertical
            // bounds super gave it.
            back.layout(getWidth() - back.getMeasuredWidth(), back.getTop(), getWidth(), back.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null) {
            // Moves the surface back to the stored offset, for example -120 for an open row.
            surface.offsetLeftAndRight(surfaceLeft);
        }
        // Restoring only while the helper is idle keeps a callback from moving the row under a
        // finger or in the middle of a slide.
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            for (SwipeStateCallback callback : new ArrayList<SwipeStateCallback>(stateCallbacks)) {
                callback.restoreState(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!focus) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!focus) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // A move counts as sideways when the horizontal travel passes touchSlop and exceeds the
        // vertical travel. Example: with a slop of 8, dx 20 and dy 5 claims the gesture, but dx 20
        // and dy 25 does not.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            // A sideways drag keeps the list from taking the gesture over as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            // An UP within touchSlop on both axes is a tap: a closed row clicks, and a partly or
            // fully open row slides shut.
            if (status == CLOSE) {
                performRowClick();
            } else {
                close(true, true);
            }
        }
        // Consuming every event keeps MOVE and UP coming to this view, which the tap and drag
        // checks need.
        return true;
    }

    /** The layout takes the row's touches, so a tap is passed on as the list's item click. */
    private void performRowClick() {
        // Climbs to the ancestor that is the AdapterView's direct child, because the list knows
        // positions only for its own children.
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            // INVALID_POSITION comes back when that view is not one of the list's current rows,
            // and then nothing is clicked.
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            // With no AdapterView above, the layout's own click listener gets the tap.
            performClick();
        }
    }
}
