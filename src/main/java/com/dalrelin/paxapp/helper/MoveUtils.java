/*
 * Shared helper that turns a car marker to face a segment, then slides it to the segment's end.
 * moveLooper hands work to a five-thread pool, but that task only posts back to the main looper,
 * where a ValueAnimator rotates the marker over 200 ms. Its end listener then starts a translation
 * lasting the app's animation time minus 200 ms. getAngle and getSlope turn the segment into a
 * counterclockwise marker angle, and the rotation evaluator takes the shorter way around.
 */
package com.dalrelin.paxapp.helper;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.valmetor.gbpassenger.PaxApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoveUtils {
    private static MoveUtils carMoveUtils;
    private long totalTime = 3 * 1000;  //移动所需要的总时间
    private ExecutorService mFixedThreadPool;
    private Handler mHandler;

    private MoveUtils() {
        totalTime = 3000;
        //5条线程的线程池 executor
        mFixedThreadPool = Executors.newFixedThreadPool(5);
        //1、主线程Handler
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two first
     * callers do not both construct it.
     */
    public static MoveUtils getInstance() {
        if (carMoveUtils != null) {
            return carMoveUtils;
        } else {
            synchronized (MoveUtils.class) {
                if (carMoveUtils == null) {
                    carMoveUtils = new MoveUtils();
                }
            }
        }
        return carMoveUtils;
    }

    /**
     * Counterclockwise angle from north: north 0, south 180, north-east (1,1) gives atan(1)=45
     * minus 90 = -45, east -90 and west 90.
     */
    public double getAngle(LatLng start, LatLng end) {
        double slope = getSlope(start, end);
        // Same longitude means a purely north or south move; identical points count as north and
        // give 0.
        if (slope == Double.MAX_VALUE) {
            if (end.latitude >= start.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if (end.longitude < start.longitude) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    private double getInterception(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Latitude change per longitude change; Double.MAX_VALUE marks equal longitudes, where the
     * division would be by zero.
     */
    private double getSlope(LatLng from, LatLng to) {
        if (to.longitude == from.longitude) {
            return Double.MAX_VALUE;
        }
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    /**
     * 轮询移动marker
     * startPoint 上次的起点
     * endPoint   上次的终点
     * mMarker    需要移动的maker
     */
    public void moveLooper(final LatLng startPoint, final LatLng endPoint, final Marker mMarker) {
        // Any missing argument makes the call do nothing.
        if (mMarker == null || startPoint == null || endPoint == null) {
            return;
        }
        // Drops any animation already attached before the new move is queued.
        mMarker.setAnimation(null);
        // The pool thread only re-posts to the main looper, because the ValueAnimator and marker
        // updates below run there.
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //1、主线程Handler
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //先让车子旋转角度
                        Float rotate;
                        rotate = (float) (getAngle(startPoint, endPoint));
                        // The rotation gets 200 ms, and the same 200 is passed to the translation
                        // so that both together fill the app's animation time.
                        startRotateAnimator(mMarker, rotate, 200, new RotateAnimatorCallback() {
                            @Override
                            public void callBack() {
                                startMoveAnimator(mMarker, endPoint, 200);
                            }
                        });
                    }
                });
            }
        });
    }

    private void startMoveAnimator(Marker mMarker, LatLng endPoint, long duration) {
        //检测 mMarker 和 endPoint 无效状态
        if (mMarker == null || endPoint == null || Double.isNaN(endPoint.longitude) || Double.isInfinite(endPoint.longitude) || Double.isNaN(endPoint.latitude) || Double.isInfinite(endPoint.latitude)) {
            return;
        }
        //记录 mMarker 最后的起点位置
        LatLng startPoint = mMarker.getPosition();

        TranslateAnimation animation = new TranslateAnimation(endPoint);
        animation.setInterpolator(new LinearInterpolator());
        // With an animation time of 1000 and duration 200, the slide lasts 800 ms.
        animation.setDuration(PaxApp.instance.getAnimatTime() - duration); //移动距离所需时间
        mMarker.setAnimation(animation);
        mMarker.startAnimation();
    }

    //移动的估值
    private class MyTypeEvaluator implements TypeEvaluator<LatLng> {
        // fraction  (0~1) 这个值是根据 开始值 和 结束值 和给的 动画时间 对应的一个比值
        // startValue / endValue  为属性动画的起始值  结束值 我们这里是 坐标
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            // 插值 = (结束点-起始点）*（对应动画时间的比值）+ 起始值
            double lat = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction;
            // The angle is computed but not used in the result.
            double angle = getAngle(startValue, endValue);
            double slope = getSlope(startValue, endValue);//斜率
            double intercept = getInterception(slope, startValue);//截距

            LatLng res;
            if (slope == Double.MAX_VALUE) {//垂直轴上的直线没有斜率
                res = new LatLng(lat, startValue.longitude);  //保持横坐标不发生变化
            } else {
                // Latitude is interpolated linearly and longitude is solved from the line through
                // both points, so the point stays on the segment.
                double lng1 = (lat - intercept) / slope;
                res = new LatLng(lat, lng1);
            }
            return res;
        }
    }

    /**
     * 单个marker移动(旋转角度)
     *
     * @param mMarker   Marker
     * @param rotate    旋转角度
     * @param duration  持续时间
     * @param callback3 回调
     */
    public void startRotateAnimator(final Marker mMarker, Float rotate, long duration, RotateAnimatorCallback callback3) {
        if (mMarker == null) {
            return;
        }
        Float startRotate = mMarker.getRotateAngle();//Marker的开始角度
        Float endRotate = rotate;
        // Negative angles from getAngle are shifted into 0 to 360, so -90 (east) becomes 270.
        if (rotate < 0) {
            endRotate = rotate + 360;
        }
        //属性动画实现
        ValueAnimator mAnimator = ValueAnimator.ofObject(new MyRotateTypeEvaluator(), startRotate, endRotate);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mMarkerRotateAngle = (Float) animation.getAnimatedValue();
                mMarker.setRotateAngle(mMarkerRotateAngle);
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the next step once the rotation has finished; a cancelled animation does
                // not trigger it.
                callback3.callBack();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    //计算旋转角度的估值
    private class MyRotateTypeEvaluator implements TypeEvaluator<Float> {
        // fraction  (0~1) 这个值是根据 开始值 和 结束值 和给的 动画时间 对应的一个比值
        // startValue / endValue  为属性动画的起始值  结束值 我们这里是 角度
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // From 350 to 10 the difference is -340, so 360 is added and the angle runs 350 to
            // 370, a 20-degree turn instead of 340.
            float delta = endValue - startValue;
            //如果结束角度 - 开始角度 绝对值大于180度，反方向旋转（走较短的一边）
            if (Math.abs(delta) > 180) {
                // 插值 = 开始值 + (反方向旋转角度）*（对应动画时间的比值）
                return startValue + (delta > 0 ? delta - 360 : delta + 360) * fraction;
            } else {
                //插值 = 开始值(当虚拟开始值0进度时的时候，插值就为开始值) + （结束角度 - 开始角度）*（对应动画时间的比值）
                return startValue + delta * fraction;
            }
        }
    }

    //旋转动画结束回调
    public interface RotateAnimatorCallback {

        void callBack();
    }

}
