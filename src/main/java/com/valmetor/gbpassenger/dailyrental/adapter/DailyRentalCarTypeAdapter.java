/*
 * Backs a list of car types in which the user selects a row and changes how many cars of that type
 * to book. The adapter answers getCount, getItem and getPosition from its own list. getView binds
 * each row and wires its buttons. Tapping a photo sets clickPosition and redraws the list. Only
 * the selected row shows the plus and minus buttons, or row 0 while nothing is selected. Each
 * count change is reported to the listener with the whole list.
 */
package com.valmetor.gbpassenger.dailyrental.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DailyRentalCarTypeAdapter extends ArrayAdapter<CarType>{

	private int textViewResourceId;
	private List<CarType> objects;
	private LayoutInflater inflater;
	/**
	 * Index of the selected row. The value -1 means none yet, and then row 0 is drawn as selected.
	 */
	private int clickPosition = -1;
	private DisplayImageOptions options = null;
	public DailyRentalCarTypeAdapter(Context context, int textViewResourceId, List<CarType> objects,CarTypeNumListener listener) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		// A null list is replaced by an empty one only in this field, so every override below
		// reads this field rather than the superclass's list.
		this.objects = objects == null ? new ArrayList<CarType>() : objects;
		this.listener = listener;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The car icon stands in while an image loads, for an empty address and after a failed
		// load. Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.service_car_icon)
				.showImageForEmptyUri(R.drawable.service_car_icon)
				.showImageOnFail(R.drawable.service_car_icon).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Changes only this adapter's list and does not redraw, as addAll and clear do too, so call
	 * notifyDataSetChanged afterwards.
	 */
	@Override
	public void add(CarType object) {
		objects.add(object);
	}

	@Override
	public void addAll(Collection<? extends CarType> collection) {
		objects.addAll(collection);
	}

	@Override
	public void clear() {
		objects.clear();
	}

	@Override
	public int getCount() {
		return objects.size();
	}
	
	/**
	 * Returns the live list itself, so changes made through it show up in this adapter.
	 */
	public List<CarType> getCarList(){
		return objects;
	}

	@Override
	public CarType getItem(int position) {
		return objects.get(position);
	}

	@Override
	public int getPosition(CarType item) {
		return objects.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(textViewResourceId, null);
			holder = new ViewHolder();
			holder.mCarPhotoImageView = (ImageView) convertView.findViewById(R.id.iv_car_type_item);
			holder.mCarTypeNameTextView = (TextView)  convertView.findViewById(R.id.tv_car_type_name);
			holder.mCarNumTextView = (TextView) convertView.findViewById(R.id.tv_car_type_num);
			holder.mSubCarNumImageView = (ImageView) convertView.findViewById(R.id.iv_sub_car_item);
			holder.mAddCarNumImageView = (ImageView)  convertView.findViewById(R.id.iv_add_car_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CarType type = getItem(position);
		// Rows with a positive count show the selected image, and other rows the normal one. A
		// missing or empty address makes the photo transparent.
		if(type.count > 0){
			if(type.selectedImgUrl != null && type.selectedImgUrl.length() > 0){
				ImageLoader.getInstance().displayImage(type.selectedImgUrl, holder.mCarPhotoImageView,options);
			}else{
				holder.mCarPhotoImageView.setImageResource(android.R.color.transparent);
			}
		}else{
			if(type.imgUrl != null && type.imgUrl.length() > 0){
				ImageLoader.getInstance().displayImage(type.imgUrl, holder.mCarPhotoImageView,options);
			}else{
				holder.mCarPhotoImageView.setImageResource(android.R.color.transparent);
			}
		}
		// Reset on every bind because a recycled row may still show the buttons of an earlier
		// selected row.
		holder.mAddCarNumImageView.setVisibility(View.GONE);
		holder.mSubCarNumImageView.setVisibility(View.GONE);
		// Example: with clickPosition -1, row 0 gets the selected image and both buttons even at
		// count 0. After row 3 is tapped, clickPosition becomes 3 and only row 3 gets them.
		if(position == 0 && clickPosition == -1){
			if(type.selectedImgUrl != null && type.selectedImgUrl.length() > 0){
				ImageLoader.getInstance().displayImage(type.selectedImgUrl, holder.mCarPhotoImageView,options);
			}else{
				holder.mCarPhotoImageView.setImageResource(android.R.color.transparent);
			}
			holder.mAddCarNumImageView.setVisibility(View.VISIBLE);
			holder.mSubCarNumImageView.setVisibility(View.VISIBLE);
		}
		if(clickPosition == position){
			if(type.selectedImgUrl != null && type.selectedImgUrl.length() > 0){
				ImageLoader.getInstance().displayImage(type.selectedImgUrl, holder.mCarPhotoImageView,options);
			}else{
				holder.mCarPhotoImageView.setImageResource(android.R.color.transparent);
			}
			holder.mAddCarNumImageView.setVisibility(View.VISIBLE);
			holder.mSubCarNumImageView.setVisibility(View.VISIBLE);
		}
		// The position is kept in the tag so the click handler reads the row the view shows at
		// click time, even after recycling.
		holder.mCarPhotoImageView.setTag(position);
		holder.mCarPhotoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer) v.getTag();
				clickPosition = i;
				notifyDataSetChanged();
			}
		});
		
		holder.mSubCarNumImageView.setTag(position);
		holder.mSubCarNumImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int thisPosition = (Integer) v.getTag();
				CarType carTempType = objects.get(thisPosition);
				// Counts never go below zero. A tap at count 0 does nothing, not even a listener
				// call.
				if(carTempType.count > 0){
					carTempType.count = carTempType.count - 1;
					clickPosition = thisPosition;
					objects.remove(thisPosition);
					objects.add(thisPosition, carTempType);
					// The listener must be non-null before either count button is tapped.
					listener.setCarTypeNum(objects);
					notifyDataSetChanged();
				}
			}
		});
		holder.mAddCarNumImageView.setTag(position);
		holder.mAddCarNumImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				CarType carTempType = objects.get(position);
				// No upper bound is checked, so each tap adds one.
				carTempType.count++;
				objects.remove(position);
				objects.add(position, carTempType);
				listener.setCarTypeNum(objects);
				notifyDataSetChanged();
			}
		});
		holder.mCarNumTextView.setText(type.count+"");
		holder.mCarTypeNameTextView.setText(type.groupName);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mCarPhotoImageView;
		public TextView mCarTypeNameTextView;
		public TextView mCarNumTextView;
		public ImageView mAddCarNumImageView;
		public ImageView mSubCarNumImageView;
	}
	
	
	
	public interface CarTypeNumListener{
		public void setCarTypeNum(List<CarType> count);
	}
	
	CarTypeNumListener listener;
}
