/*
 * Draws a pulsing map marker. It has a solid center dot, expanding translucent ripple circles and
 * a one-shot larger "attact" pulse, plus a text label placed beside the dot. Sizes are given in
 * screen pixels and converted to map meters with getScalePerPixel, so they are rescaled as the map
 * zooms. The label's screen rectangle is kept in a reused Rectangle, recomputed from the map
 * projection whenever the label side or the map view changes. Everything starts hidden, so callers
 * must call setVisable(true), and destory() removes all overlays.
 */
package com.dalrelin.paxapp.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.autonavi.amap.mapcore.Rectangle;
import com.dalrelin.paxapp.view.StrokeTextView;

import java.util.ArrayList;

public class CircleText{

    /**
     * Dot size in screen pixels; every circle radius is this times the meters-per-pixel scale, for
     * example 6 px at 2 m/px gives 12 m.
     */
    private final int radius=6;
    private AMap mAMap;
    private Circle mCenterCircle;
    /**
     * Built lazily by startAttactAnim and reused on later calls.
     */
    private ValueAnimator mAttactCircleAnimator;//呼出动画
    private ArrayList<Animator>      animatorList;
    private ArrayList<Circle>        mCircleArrayList;
    private Circle                   mAttactCircle; //呼出的Circle
    /**
     * Number of ripple circles; with 1 the per-circle start delay computed in initAnimation is
     * always 0.
     */
    private int                      mCircleCount      = 1;
    private int                      mDurationTime     = 1000;
    private int                      mDelay;
    private AnimatorSet              mAnimatorSet;
    private Context                  mContext;
    private Marker                   textMarker;
    private boolean                  isShowRight = true;
    private LatLng                   circlePosition;
    /**
     * One instance kept and updated in place, so a reference from getRectangle() follows later
     * updates.
     */
    private Rectangle rectangle;
    private Point    screenPoint;
    private final BitmapDescriptor mBitmapDescriptor;

    public CircleText(Context context, AMap aMap, String text, LatLng circlePosition){
        this.mCircleArrayList = new ArrayList<>();
        this.mContext = context;
        this.mAMap = aMap;
        this.circlePosition = circlePosition;
        // Created invisible, and startRipple below copies this visibility to the ripple circles,
        // so nothing shows until setVisable(true).
        mCenterCircle = this.mAMap.addCircle(new CircleOptions().center(circlePosition)
                                                                .fillColor(Color.argb(255, 0xff, 95, 91))
                                                                .radius(radius * this.mAMap.getScalePerPixel())
                                                                .zIndex(2000)
                                                                .strokeColor(Color.argb(255, 0xff, 95, 91))
                                                                .strokeWidth(0).visible(false));
        // Must run before startRipple, which needs the animator set and the ripple circle list.
        initAnimation();
        startRipple();

        StrokeTextView centerPositionTextView = new StrokeTextView(context);
        centerPositionTextView.setText(text);
        centerPositionTextView.setMaxEms(6);
        centerPositionTextView.setTextColor(Color.argb(255, 0xff, 95, 91));
        centerPositionTextView.setStrokeColor(Color.parseColor("#ffffff"));
        centerPositionTextView.setStrokeWidth(5);
        centerPositionTextView.setTextSize(12);
        // The label view is turned into a bitmap once here, so the text, colors and size are fixed
        // after construction.
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(centerPositionTextView);
        // The label starts just east of the dot, offset by 0.00012 times the meters-per-pixel
        // scale in longitude, and stays hidden like the dot.
        textMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(circlePosition.latitude,
                                                                 0.00012 * this.mAMap.getScalePerPixel() + circlePosition.longitude))
                                                                .zIndex(2000)
                                                                .icon(mBitmapDescriptor)
                                                                .visible(false));
        // Anchors the label at its left-center, so it extends to the right of its position.
        textMarker.setAnchor(0f, 0.5f);
        // Runs last because it needs both textMarker and mBitmapDescriptor.
        updateRectangle();
    }

    public void updateRectangle(){
        // Screen pixel position of the label anchor under the current projection, so a later pan
        // or zoom makes it stale until this runs again.
        screenPoint = mAMap.getProjection().toScreenLocation(textMarker.getPosition());
        // With the label on the right the box spans from radius px left of the anchor to the
        // label's right edge, e.g. x=100, width 80, y=200, height 30 gives left 94, right 180, top
        // 185, bottom 215.
        int left = screenPoint.x - radius;
        int right = left + radius + mBitmapDescriptor.getWidth();
        int top = screenPoint.y - mBitmapDescriptor.getHeight() / 2;
        int bottom = top + mBitmapDescriptor.getHeight();
        if(!isShowRight){
            // On the left side the label ends at the anchor, so with the same numbers left is
            // 100-80-6=14 and right is 106.
            left = screenPoint.x - mBitmapDescriptor.getWidth() - radius;
            right = screenPoint.x + radius;
        }
        if(rectangle==null){
            rectangle = new Rectangle(left, right, bottom, top);
        }
        else{
            rectangle.left = left;
            rectangle.right = right;
            rectangle.bottom = bottom;
            rectangle.top = top;
        }

    }

    public void setShowRight(boolean showRight){
        isShowRight = showRight;
        // Moves the marker first so updateRectangle projects the new anchor position.
        resetMarkerPosition();
        updateRectangle();
    }

    public boolean isShowRight(){
        return isShowRight;
    }


    public Rectangle getRectangle(){
        if(rectangle==null){
            updateRectangle();
        }
        return rectangle;
    }

    public Point getScreenPoint(){
        return screenPoint;
    }

    private void resetMarkerPosition(){
        // Longitude offset for the label, which grows with meters per pixel so the on-screen gap
        // stays about the same across zoom levels.
        double shandow = 0.00016 * mAMap.getScalePerPixel();
        if(!isShowRight){
            shandow= -shandow;
            // Right-center anchor, so the label extends leftward from a position west of the dot.
            textMarker.setAnchor(1f,0.5f);
        }
        else{
            textMarker.setAnchor(0f,0.5f);
        }
        LatLng latLng = new LatLng(circlePosition.latitude, shandow + circlePosition.longitude);
        textMarker.setPosition(latLng);
    }

    public Marker getTextMarker(){
        return textMarker;
    }

    public int getWidth(){
        return mBitmapDescriptor == null ? 0 : mBitmapDescriptor.getWidth();
    }

    public int getHeight(){
        return mBitmapDescriptor == null ? 0 : mBitmapDescriptor.getHeight();
    }

    /**
     * 初始化动画
     */
    private void initAnimation(){
        // Spreads circle start times evenly over one cycle; with 1000 ms and 1 circle the delay is
        // 1000, and circle 0 starts at once.
        mDelay = mDurationTime / mCircleCount;
        animatorList = new ArrayList<Animator>();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        for (int i = 0; i < mCircleCount; i++){
            final Circle breatheCircle = mAMap.addCircle(new CircleOptions().center(circlePosition)
                                                                            .fillColor(Color.argb(100, 0xff, 95,
                                                                                                  91))
                                                                            .radius(radius*mAMap.getScalePerPixel())
                                                                            .zIndex(2000)
                                                                            .strokeColor(Color.argb(100, 0xff,
                                                                                                    95, 91))
                                                                            .strokeWidth(0));
            mCircleArrayList.add(breatheCircle);
            // Each ripple grows from 6 to 20 pixels per cycle and repeats forever until cancelled.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(radius, 20);
            valueAnimator.setDuration(mDurationTime);
            valueAnimator.setStartDelay(mDelay * i);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation){
                    float radius = (Float) animation.getAnimatedValue();
                    float strokeSize = radius * mAMap.getScalePerPixel();
                    // Fades linearly as the ripple grows: alpha is 98 at radius 6 and 0 at radius
                    // 20.
                    int alpha = (int) (-7f * radius + 140);
                    breatheCircle.setFillColor(Color.argb(alpha, 0xff, 95, 91));
                    breatheCircle.setStrokeColor(Color.argb(alpha, 0xff, 95, 91));
                    breatheCircle.setRadius(strokeSize);
                    if(mCenterCircle!=null){
                        // Re-applies the dot's size on every frame so it follows zoom changes
                        // while the ripple runs.
                        mCenterCircle.setRadius(CircleText.this.radius*mAMap.getScalePerPixel());
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation){
                    super.onAnimationEnd(animation);
                    // Resets to dot size when the ripple ends, which includes cancel, because
                    // cancel also triggers onAnimationEnd.
                    breatheCircle.setRadius(radius*mAMap.getScalePerPixel());
                    if(mCenterCircle!=null){
                        mCenterCircle.setRadius(radius*mAMap.getScalePerPixel());
                    }
                }

                @Override
                public void onAnimationStart(Animator animation){
                    super.onAnimationStart(animation);
                    breatheCircle.setRadius(radius*mAMap.getScalePerPixel());
                    if(mCenterCircle!=null){
                        mCenterCircle.setRadius(radius*mAMap.getScalePerPixel());
                    }
                }
            });

            animatorList.add(valueAnimator);
        }

        mAnimatorSet.playTogether(animatorList);

    }

    /**
     * 初始化并启动呼出动画
     */
    public void startAttactAnim(){
        // Builds the circle and animator only once; later calls reuse them.
        if (mAttactCircle == null){
            mAttactCircle = mAMap.addCircle(new CircleOptions().center(circlePosition)
                                                               .fillColor(Color.argb(100, 0xff, 95, 91))
                                                               .radius(radius*mAMap.getScalePerPixel())
                                                               .strokeColor(Color.argb(100, 0xff, 95, 91))
                                                               .strokeWidth(0));

            // A single pass from 6 to 50 pixels over one second, with no repeat.
            mAttactCircleAnimator = ValueAnimator.ofFloat(radius, 50);
            mAttactCircleAnimator.setDuration(1000);
            mAttactCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation){
                    float radius = (Float) animation.getAnimatedValue();
                    float strokeSize = radius * mAMap.getScalePerPixel();
                    // Fades from alpha 101 at radius 6 down to 0 at radius 50.
                    int alpha = (int) (-2.3 * radius + 115);
                    if (mAttactCircle != null){
                        mAttactCircle.setFillColor(Color.argb(alpha, 0xff, 95, 91));
                        mAttactCircle.setStrokeColor(Color.argb(alpha, 0xff, 95, 91));
                        mAttactCircle.setRadius(strokeSize);
                    }
                    if(mCenterCircle!=null){
                        mCenterCircle.setRadius(CircleText.this.radius*mAMap.getScalePerPixel());
                    }
                }
            });
            mAttactCircleAnimator.addListener(new AnimatorListenerAdapter(){

                @Override
                public void onAnimationStart(Animator animation){
                    super.onAnimationStart(animation);
                    // The pulse circle shows only while the animator runs; it is hidden and shrunk
                    // to 0 on end or cancel.
                    setAttactCircleVisable(true);

                }

                @Override
                public void onAnimationEnd(Animator animation){
                    super.onAnimationEnd(animation);
                    setAttactCircleVisable(false);
                }


            });
        }

        // The ripple is stopped and hidden for the pulse, and it stays stopped until startRipple
        // is called again.
        stopRipple();
        // Starts the animator unless it is both started and running.
        if (!mAttactCircleAnimator.isStarted() || !mAttactCircleAnimator.isRunning()){
            mAttactCircleAnimator.start();
        }

    }

    /**
     * 停止动画
     */
    public void stopAttactAnim(){

        // Hides the pulse circle first; cancel then fires onAnimationEnd, which hides it again.
        setAttactCircleVisable(false);
        if (mAttactCircleAnimator != null){
            mAttactCircleAnimator.cancel();
        }
    }

    public void cancelRipple(){
        if(mAnimatorSet!=null){
            mAnimatorSet.cancel();
        }
    }

    public void startRipple(){
        // Cancels any running cycle first, so a restart begins all ripples from the smallest
        // radius.
        cancelRipple();
        if(mCenterCircle!=null){
            // Ripples follow the dot's visibility, so they stay hidden while the dot is hidden
            // even though the animation runs.
            setRipplVisable(mCenterCircle.isVisible());
        }
        if(mAnimatorSet!=null&&(!mAnimatorSet.isRunning()&&!mAnimatorSet.isStarted())) {
            mAnimatorSet.start();
        }
    }

    public void stopRipple(){
        cancelRipple();
        setRipplVisable(false);
        if(mAnimatorSet!=null) {
            mAnimatorSet.end();
        }
    }

    public void setRipplVisable(boolean visable){
        // Hiding also sets radius 0, so a circle shown again stays invisible in size until the
        // next animation frame sets its radius.
        for (Circle maker : mCircleArrayList){
            maker.setVisible(visable);
            if(!visable){
                maker.setRadius(0);
            }
        }
    }

    public void setAttactCircleVisable(boolean visable){
        if(mAttactCircle!=null) {
            mAttactCircle.setVisible(visable);
            if(!visable) {
                mAttactCircle.setRadius(0);
            }
        }
    }

    /**
     * 将波纹Circle从地图中移除
     */
    private void removeCircleList(){
        for (Circle maker : mCircleArrayList){
            maker.remove();
        }
    }

    /**
     * 显示或者隐藏
     *
     * @param visable
     */
    public void setVisable(boolean visable){
        if (mCenterCircle != null){
            mCenterCircle.setVisible(visable);
        }
        // Calls setAttactCircleVisable, which has no effect until startAttactAnim has created the
        // pulse circle.
        setAttactCircleVisable(visable);
        setRipplVisable(visable);
    }

    /**
     * 仅显示中心点
     * @param visable
     */
    public void setCenterVisable(boolean visable){
        if(mCenterCircle != null){
            mCenterCircle.setVisible(visable);
        }
    }

    /**
     * 销毁资源
     */
    public void destory(){
        // Animators are cancelled before the circles are removed, so their end callbacks still act
        // on circles that are on the map.
        cancelRipple();
        if (mAttactCircleAnimator != null){
            mAttactCircleAnimator.cancel();
        }
        removeCircleList();
        if (mCenterCircle != null){
            mCenterCircle.remove();
            mCenterCircle = null;
        }

        if (mAttactCircle != null){
            mAttactCircle.remove();
            mAttactCircle = null;
        }
        if(textMarker!=null) {
            textMarker.remove();
            textMarker = null;
        }
    }

    public void onMapChangeFinish(){

    }


    public void onMapChange(){
        // While the ripple runs its update listener already rescales the dot, so this is only
        // needed when it is stopped.
        if(mAnimatorSet==null||!mAnimatorSet.isRunning()){
            mCenterCircle.setRadius(radius*mAMap.getScalePerPixel());
        }
        // The projection has changed, so the label's screen box must be recomputed.
        updateRectangle();
    }

}
