/*
 * Draws a pin as two stacked 36dp images inside a fixed 36x72dp frame, and makes it jump. An outer
 * animator lifts the top image. Each time that animator starts or repeats, it starts a shorter,
 * delayed animator that bounces the bottom image. Both animators run against placeholder targets
 * and move their image through update listeners that read the named int value "y". Views and
 * animators are set up only in onFinishInflate, which must have run before startHappyJumping is
 * called.
 */
package com.dalrelin.paxapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;

public class PinView extends FrameLayout {

    private ImageView mPinUpView;
    private ImageView mPinDownView;

    /**
     * Both animators are created along with the view, but they get their duration, values and
     * listeners only in initAnimationUp and initAnimationDown.
     */
    private ValueAnimator mAnimatorUp = new ValueAnimator();
    private ValueAnimator mAnimatorDown = new ValueAnimator();

    /**
     * One up cycle lasts this many milliseconds. The down animator uses a third of it, 166 ms
     * after integer division, for both its delay and its duration, so the bottom bounce covers
     * roughly the middle third of the lift.
     */
    private static final long DURATION_VALUE = 500;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init pin view
        LayoutParams params = new LayoutParams(dip2px(36), dip2px(36));
        // Both images share this params object, so both sit bottom-centred at 36x36dp and the
        // upper half of the 72dp-tall frame is left free for the lift.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        mPinUpView = new ImageView(getContext());
        mPinUpView.setImageResource(R.drawable.pin_01);
        mPinUpView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPinUpView.setLayoutParams(params);

        mPinDownView = new ImageView(getContext());
        mPinDownView.setImageResource(R.drawable.pin_02);
        mPinDownView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPinDownView.setLayoutParams(params);


        // Added before the top image so that it is drawn beneath it.
        addView(mPinDownView);
        addView(mPinUpView);
        initAnimationUp();
        initAnimationDown();
    }

    void initAnimationUp() {
        mAnimatorUp.setDuration(DURATION_VALUE);
        mAnimatorUp.setInterpolator(new DecelerateInterpolator());

        mAnimatorUp.setTarget(new Object());    // fake target
        mAnimatorUp.setRepeatMode(ValueAnimator.RESTART);
        // Infinite repeat is only the default here, because startHappyJumping sets the repeat
        // count to 0 before each start.
        mAnimatorUp.setRepeatCount(ValueAnimator.INFINITE);
        // The value rises to 30 and falls back to 0 in one cycle. It is passed to setTranslationY
        // as pixels, not dp, and is negated so the image moves upward.
        mAnimatorUp.setValues(PropertyValuesHolder.ofInt("y", 0, 30, 0));
        mAnimatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (int) mAnimatorUp.getAnimatedValue("y");
                mPinUpView.setTranslationY(-y);
            }
        });

        mAnimatorUp.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mPinUpView.setTranslationY(0);

                // Starting the down bounce from both the start and the repeat callbacks keeps it
                // in step with every lift.
                mAnimatorDown.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                mAnimatorDown.start();
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling also reaches onAnimationEnd, so the top image returns to rest whether
                // the jump finishes or is cancelled.
                mPinUpView.setTranslationY(0);
            }
        });
    }

    private void initAnimationDown() {
        mAnimatorDown.setDuration(DURATION_VALUE / 3);
        mAnimatorDown.setStartDelay(DURATION_VALUE / 3);
        mAnimatorDown.setTarget(new Object());
        mAnimatorDown.setValues(PropertyValuesHolder.ofInt("y", 0, 10, 0));
        mAnimatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (int) mAnimatorDown.getAnimatedValue("y");
                mPinDownView.setTranslationY(-y);
            }
        });

        mAnimatorDown.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mPinDownView.setTranslationY(0);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPinDownView.setTranslationY(0);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is fixed at 36x72dp whatever specs the parent passes, and the children
        // are still measured by the super call.
        setMeasuredDimension(dip2px(36), dip2px(72));
    }

    public void startHappyJumping() {
        // Cancelling first drops any jump in progress, and the end listeners reset both images to
        // translation 0.
        cancel(); // reset firstly

        if (!mAnimatorUp.isRunning() && !mAnimatorUp.isStarted()) {
            // The start is posted to the view's message queue rather than run inline.
            post(new Runnable() {
                     @Override
                     public void run() {
                         // A repeat count of 0 gives a single 500 ms jump.
                         mAnimatorUp.setRepeatCount(0);
                         mAnimatorUp.start();
                     }
                 }
            );
        }
    }

    public boolean isJumping() {
        // Reports only the up animator, so a start still waiting in the posted Runnable does not
        // count yet.
        return mAnimatorUp.isRunning() && mAnimatorUp.isStarted();
    }

    public void stopJumping() {
        // The current cycle plays to its end instead of being cut off.
        mAnimatorUp.setRepeatCount(0);
    }

    public void cancel() {
        mAnimatorUp.cancel();
        mAnimatorDown.cancel();
    }

    private int dip2px(float dipValue) {
        // Converts dp to pixels using the screen density and truncates the result; at density 2.0,
        // 36dp gives 72px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }
}
