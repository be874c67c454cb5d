/*
 * Forwards each selected pager page index to a CarTypeListener, and redraws the layout holding the
 * pager on every scroll step.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

public class CarTypeOnPageChangeListener implements ViewPager.OnPageChangeListener 
{
	private RelativeLayout viewPagerContainer = null;
	private Context mContext;
	/**
	 * Callback that receives the index of the newly selected page as the car type position.
	 */
	public interface CarTypeListener{
		public void setCarType(int position);
	} 
	
	CarTypeListener carTypeListener;
	
	public CarTypeOnPageChangeListener(Context context,RelativeLayout viewPagerContainer,CarTypeListener carTypeListener) 
	{		
		if(this.viewPagerContainer == null)
		{
			this.viewPagerContainer = new RelativeLayout(context);
		}
		// The container passed in replaces any layout made above, and it may be null, which
		// onPageScrolled checks for.
		this.viewPagerContainer = viewPagerContainer;
		mContext = context;
		this.carTypeListener = carTypeListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		if(viewPagerContainer != null)
		{
			// Invalidating on each scroll step makes the container redraw while the pages move.
			viewPagerContainer.invalidate();//刷新界面
		}
	}

	
	@Override
	public void onPageSelected(int position) {
		// carTypeListener is not null-checked, so the constructor must be given a listener.
		carTypeListener.setCarType(position);
	}
}
