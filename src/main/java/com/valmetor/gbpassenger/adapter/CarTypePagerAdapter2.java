/*
 * Feeds a ViewPager with pages built from pre-made views, one per Group, and shows each group's
 * name. getCount uses the Group list while instantiateItem takes the view at the same index from
 * the view list, so the view list must be at least as long. Returning POSITION_NONE makes every
 * page be recreated on notifyDataSetChanged. Images and estimate text are set from outside through
 * setImageView and setEstimate.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.domain.bean.Group;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarTypePagerAdapter2 extends PagerAdapter{

	private List<Group> objects = null;
	private List<View> carTypeViewContainer;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Bitmap bitmap = null;
	private TextView mEstimate = null;
	private Context mContext;
	public CarTypePagerAdapter2(Context context,List<Group> objects,List<View> carTypeViewContainer) {
		this.carTypeViewContainer =carTypeViewContainer;
		this.objects=objects;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same placeholder resource is used for loading, an empty URI and failure. Images are
		// cached in memory and on disk, decoded as RGB_565 to use less memory, and oriented by
		// their EXIF data.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(2130837596) // 设置图片在加载时显示的图片
		.showImageForEmptyUri(2130837596) // 设置图片URI为空或是错误的时候显示的图片
		.showImageOnFail(2130837596) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否支持EXIF参数设置
		.build(); // 构建完成
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so an identity comparison
		// matches a page to its key.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = carTypeViewContainer.get(position);
		
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.ll_select_car_type_item );
		Group carType = (Group) objects.get(position);
		
		//设置车型名称
		ImageView carImage = (ImageView)view.findViewById(R.id.iv_select_car_type_item);
		TextView mCarNameTextView = (TextView)view.findViewById(R.id.tv_select_car_type_item);
		// Overwritten on each instantiation, so it refers to the last page built.
		mEstimate = (TextView)view.findViewById(R.id.tv_select_car_type_item_estimate);
		mCarNameTextView.setText(carType.groupName());
		((ViewPager)container).addView(linearLayout);
		return view;
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged destroys and re-instantiates all
		// pages, for example to refresh names after the list changes.
		return POSITION_NONE;
	}
	
	public void setImageView(String url, ImageView imageView)
	{
		// Loads asynchronously through the shared ImageLoader instance, using the options built in
		// the constructor.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	public void setEstimate(String money,TextView text)
	{
		text.setText(money);
	}

}
