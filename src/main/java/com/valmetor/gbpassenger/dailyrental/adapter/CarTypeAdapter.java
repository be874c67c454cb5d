/*
 * Binds a list of CarType entries to rows that show an image, a name, a count and minus and plus
 * controls, and lets the user change each entry's count in place. getView fills and wires each
 * row. The minus and plus handlers change the count field on objects in the shared carTypes list,
 * pass the whole list to OnCarTypesChangedListener and call notifyDataSetChanged so every row is
 * redrawn. Tapping the image logs an event through TDHelper and records selectedPosition. The add,
 * getItem, getPosition and getCount overrides all read or write the carTypes field.
 */
package com.valmetor.gbpassenger.dailyrental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.dalrelin.paxapp.image.ImageLoader;
import com.dalrelin.paxapp.helper.TDHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarTypeAdapter extends ArrayAdapter {

    private List<CarType> carTypes;
    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    /**
     * Passed through TDHelper.getServerType when an image is tapped. The click handler reads this
     * field at click time, so a value set by setServerType applies to every tap made after the
     * change.
     */
    private String serverType = "6";

    OnCarTypesChangedListener listener;
    /**
     * Holds -1 until a row is chosen. An image tap or a minus press that lowers a count sets it to
     * that row's position.
     */
    private int selectedPosition = -1;

    @Override
    public void add(Object object) {
        addCarType((CarType) object);
    }

    @Override
    public Object getItem(int position) {
        return getCarTypeAt(position);
    }

    @Override
    public int getPosition(Object item) {
        return indexOfCarType((CarType) item);
    }

    public interface OnCarTypesChangedListener {
        void onCarTypesChanged(List<CarType> carTypes);
    }

    /**
     * A null list is replaced by an empty ArrayList only for this adapter's own field, which
     * getCount, getItem and getView read. The superclass receives the argument exactly as passed.
     */
    public CarTypeAdapter(Context context, int textViewResourceId, List<CarType> carTypes, OnCarTypesChangedListener listener) {
        super(context, textViewResourceId, carTypes);
        itemLayoutRes = textViewResourceId;
        if (carTypes == null) {
            carTypes = new ArrayList<>();
        }
        this.context = context;
        this.carTypes = carTypes;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addCarType(CarType carType) {
        carTypes.add(carType);
    }

    public void addAll(Collection collection) {
        carTypes.addAll(collection);
    }

    public void clear() {
        carTypes.clear();
    }

    public int getCount() {
        return carTypes.size();
    }

    public List<CarType> getCarTypes() {
        return carTypes;
    }

    public CarType getCarTypeAt(int position) {
        return carTypes.get(position);
    }

    public int indexOfCarType(CarType carType) {
        return carTypes.indexOf(carType);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. Only a freshly inflated row gets a new ViewHolder, stored as its tag,
        // so later calls reuse the looked-up views instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, null);
            holder = new ViewHolder();
            holder.carImage = (ImageView) convertView.findViewById(R.id.iv_car_type_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_car_type_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_car_type_num);
            holder.subButton = (TextView) convertView.findViewById(R.id.iv_sub_car_item);
            holder.addButton = (TextView) convertView.findViewById(R.id.iv_add_car_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CarType carType = getCarTypeAt(position);
        // 2130837675: placeholder drawable shown while the image loads
        if (carType.count > 0) {
            if (carType.selectedImgUrl != null && carType.selectedImgUrl.length() > 0) {
                ImageLoader.display(context, carType.selectedImgUrl, 2130837675, holder.carImage);
            } else {
                holder.carImage.setImageResource(android.R.color.transparent);
            }
        } else {
            if (carType.imgUrl != null && carType.imgUrl.length() > 0) {
                ImageLoader.display(context, carType.imgUrl, 2130837675, holder.carImage);
            } else {
                holder.carImage.setImageResource(android.R.color.transparent);
            }
        }
        holder.carImage.setTag(position);
        holder.carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TDHelper.onEvent(context, carType.groupName, TDHelper.getServerType(serverType));
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        // The minus and plus handlers read the position back from the tag of the clicked view and
        // look the entry up in carTypes at click time.
        holder.subButton.setTag(position);
        holder.subButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                CarType clickedType = carTypes.get(position);
                // A count never drops below zero. A minus press at 0 changes nothing and neither
                // notifies the listener nor redraws. A count of 1 becomes 0, and the redraw then
                // shows imgUrl.
                if (clickedType.count > 0) {
                    clickedType.count = clickedType.count - 1;
                    selectedPosition = position;
                    // Removing and re-inserting the same object at the same index leaves order and
                    // size unchanged. The new count is already stored on the object itself.
                    carTypes.remove(position);
                    carTypes.add(position, clickedType);
                    listener.onCarTypesChanged(carTypes);
                    notifyDataSetChanged();
                }
            }
        });
        holder.addButton.setTag(position);
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                CarType carType = carTypes.get(position);
                // No upper bound is applied. Each press adds one, and the listener receives the
                // full list, not just the changed entry.
                carType.count = carType.count + 1;
                carTypes.remove(position);
                carTypes.add(position, carType);
                listener.onCarTypesChanged(carTypes);
                notifyDataSetChanged();
            }
        });
        // Concatenating with an empty string hands setText a String. Passing the int directly
        // would select the overload that treats it as a string resource id.
        holder.countText.setText("" + carType.count);
        holder.nameText.setText(carType.groupName);
        return convertView;
    }

    private class ViewHolder {
        public ImageView carImage;

        public TextView nameText;
        public TextView countText;
        public TextView subButton;
        public TextView addButton;
    }

    public void setServerType(String type){
        this.serverType = type;
    }
}
