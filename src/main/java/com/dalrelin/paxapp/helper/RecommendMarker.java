/*
 * Wraps one recommended pickup spot from the server response as an AMap marker that is drawn and
 * animated by a CircleText. The CircleText is built from the spot's name and parsed location.
 * Visibility changes, ripple and attach animations, and map-change callbacks from
 * NormalServFragment1 are all forwarded to that CircleText and its text marker. When the spot or
 * its location is missing, no CircleText or marker is built, so the guarded methods do nothing and
 * the getters fall back to defaults.
 */
package com.dalrelin.paxapp.helper;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalrelin.paxapp.bean.RecommendAddrResponse;
import com.dalrelin.paxapp.home.NormalServFragment1;

public class RecommendMarker implements NormalServFragment1.MapChangeListener {

    private AMap mAMap;
    private RecommendAddrResponse.SpotsBean mSpotsBean;
    private CircleText mCircleText;
    private LatLng mLatLng;
    private Marker mMarker = null;
    /**
     * Holds the last requested visibility even when no marker exists, so isVisible() reports the
     * request rather than the marker's real state.
     */
    private boolean isVisible = true;

    public RecommendMarker(Context context, AMap mAMap, RecommendAddrResponse.SpotsBean spotsBean) {
        this.mAMap = mAMap;
        this.mSpotsBean = spotsBean;
        // Returning here leaves mLatLng, mCircleText and mMarker null, and later methods guard on
        // these fields.
        if (spotsBean == null || TextUtils.isEmpty(spotsBean.location)) {
            return;
        }
        mLatLng = AMapUtil.convertToLatLng(spotsBean.location);
        mCircleText = new CircleText(context, mAMap, spotsBean.name, mLatLng);
        // The marker is created by the CircleText. This class only keeps a reference to it so that
        // visibility can be toggled and the marker destroyed directly.
        mMarker = mCircleText.getTextMarker();
    }

    public void moveToCenter() {
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(mLatLng));
    }

    public String getAddress() {
        return mSpotsBean == null ? "" : mSpotsBean.name;
    }

    public int getDistance() {
        // -1 is the sentinel for a missing spot.
        return mSpotsBean == null ? -1 : mSpotsBean.distance;
    }

    public LatLng getLatLng() {
        // Parses the location again on each call instead of returning the cached mLatLng.
        return mSpotsBean == null ? null :AMapUtil.convertToLatLng(mSpotsBean.location);
    }

    public void setVisable(boolean isVisable) {
        isVisible = isVisable;
        // If there is no marker, only the flag changes and nothing on the map is updated.
        if (mMarker != null) {
            mMarker.setVisible(isVisable);
            if (mCircleText != null) {
                mCircleText.setVisable(isVisable);
            }
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 是否要居中
     */
    public void setCenterVisable(boolean isAttact) {
        // Unlike setVisable, this leaves the isVisible flag untouched.
        if (mMarker != null) {
            mMarker.setVisible(isAttact);
            if (mCircleText != null) {
                mCircleText.setCenterVisable(isAttact);
            }
        }
    }

    public Marker getMarker() {
        return mMarker;
    }

    public int getWidth() {
        return mCircleText == null ? 0 :mCircleText.getWidth();
    }

    public int getHeight() {
        return mCircleText == null ? 0: mCircleText.getHeight();
    }

    /**
     * Nulls mMarker so later calls skip the marker, but leaves the CircleText and its animations
     * running, unlike remove().
     */
    public void destroy() {
        if (mMarker != null){
            mMarker.destroy();
            mMarker = null;
        }
    }

    public void remove() {
        if (mMarker != null) {
            mMarker.destroy();
        }
        // Both animations are stopped before the CircleText itself is destroyed.
        stopAttactAnim();
        stopRippleAnimation();
        if (mCircleText != null) {
            mCircleText.destory();
        }
    }

    /**
     * 停止扩散动画
     */
    public void stopRippleAnimation() {
        if (mCircleText != null) {
            mCircleText.stopRipple();
        }
    }

    /**
     * 开始扩散动画
     */
    public void startRippleAnimation() {
        if (mCircleText != null) {
            mCircleText.startRipple();
        }
    }

    /**
     * 开始吸附动画
     */
    public void startAttactAnim() {
        if (mCircleText != null) {
            mCircleText.startAttactAnim();
        }
    }

    /**
     * 结束吸附动画
     */
    public void stopAttactAnim() {
        if (mCircleText != null) {
            mCircleText.stopAttactAnim();
        }
    }

    public CircleText getCircleText() {
        return mCircleText;
    }

    @Override
    public void onMapChangeFinish() {
        if (mCircleText != null)
            mCircleText.onMapChangeFinish();
    }

    @Override
    public void onMapChange() {
        if (mCircleText != null)
            mCircleText.onMapChange();
    }
}
