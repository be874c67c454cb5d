/*
 * Fetches the user's saved addresses from PassengerApi into a list. When one is tapped, it
 * broadcasts that address as the trip end point and finishes the host activity. The list is loaded
 * when the view is created and reloaded on each UPDATE_FREQADDR broadcast; the receiver is
 * registered in onCreateView and unregistered in onDestroyView. A tapped item's city name comes
 * from PaxApp's city table when the item has type "1" and a known cityId, and from an asynchronous
 * AMap reverse geocode otherwise. A long press flags one row to show its delete button, and
 * onResume clears those flags.
 */
package com.dalrelin.paxapp.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.AddAdressActivity;
import com.dalrelin.paxapp.adapter.FavoriteAddressAdapter;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;
import com.dalrelin.paxapp.bean.FavoriteAddressResponse;
import com.dalrelin.paxapp.bean.PoiItemBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressFragment extends Fragment implements View.OnClickListener{
	private FavoriteAddressAdapter mAdapter;
	private ListView mListView;
	private TextView addAddress;
	private List<FavoriteAddressInfo> mList;
	private IntentFilter intentFilter;
	private ProgressDialog showDialog;
	private TextView tv_no_data;
	/**
	 * Created on the first reverse geocode and reused after that, but it gets a new listener on
	 * every search.
	 */
	private GeocodeSearch geocoderSearch;
	
	public FavoriteAddressFragment() {
		// Built in the constructor so the filter already exists when onCreateView registers the
		// receiver.
		intentFilter = new IntentFilter(Constants.UPDATE_FREQADDR);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_address_list, container,
				false);
		initView(v);
		initData();
		// Pairs with the unregister in onDestroyView, so each created view holds exactly one
		// registration.
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
		return v;
	}

	private void initView(View v) {
		mListView = (ListView) v.findViewById(R.id.id_address_list);
		// The adapter shares this list, so the rows change when the list is added to or cleared
		// and notifyDataSetChanged is then called.
		mList = new ArrayList<FavoriteAddressInfo>();
		mAdapter = new FavoriteAddressAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		addAddress = (TextView) v.findViewById(R.id.add_address_location);
		tv_no_data = (TextView) v.findViewById(R.id.tv_no_data);
		addAddress.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavoriteAddressInfo favoriteAddressInfo = (FavoriteAddressInfo) parent.getItemAtPosition(position);
				// Commas are stripped before parsing, so a value like "1,234.5" parses as 1234.5;
				// a string that still isn't numeric throws NumberFormatException.
				String endLa = favoriteAddressInfo.addressPointLa.replace(",", "");
				String endLo = favoriteAddressInfo.addressPointLo.replace(",", "");
				LatLonPoint end = new LatLonPoint(Double.parseDouble(endLa),Double.parseDouble(endLo));
				PoiItemBean endPoiItemBean = new PoiItemBean(favoriteAddressInfo.poiId, end, favoriteAddressInfo.address, "");
				// A null or empty cityId goes to the reverse geocode. Type "1" with a cityId found
				// in cityById uses the cached city name. Any other type, or a cityId missing from
				// the table, also goes to the reverse geocode.
				if (favoriteAddressInfo.cityId==null||"".equals(favoriteAddressInfo.cityId)) {
					startReGeocoder(endPoiItemBean);
				} else {
					if (favoriteAddressInfo.type.equals("1")) {
						
						if(PaxApp.instance.cityById.get(favoriteAddressInfo.cityId)!=null){
							endPoiItemBean.setCityName(PaxApp.instance.cityById.get(favoriteAddressInfo.cityId).cityName);
							// Both paths send the same broadcast with the point under the "End"
							// extra, then close the picker.
							getActivity().sendBroadcast(new Intent(C.A$.MODULE$.MAKE_ORDER_HISTORY()).putExtra("End", endPoiItemBean));
							getActivity().finish();
						}else {
							startReGeocoder(endPoiItemBean);
						}
						
					}else{
						startReGeocoder(endPoiItemBean);
					}
				}
			}
			
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavoriteAddressInfo favoriteAddressInfo = (FavoriteAddressInfo) parent.getItemAtPosition(position);
				// The tapped row's button is shown at once. Every flag is then reset and only this
				// item's flag is set, so at most one row keeps its delete button after the
				// refresh.
				View btn = view.findViewById(R.id.delete);
				btn.setVisibility(View.VISIBLE);
				for(int i=0;i<mList.size();i++){
					mList.get(i).isShowDelete = false;
				}
				favoriteAddressInfo.isShowDelete = true;
				mAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		
	}
	
	private void initData() {
		// The dialog is dismissed on both branches: at once when there is no network, and in the
		// callback otherwise.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "", true);
		if (!MyHelper.isNetworkConnected(getActivity())) {
			dialog.dismiss();
			Toast.makeText(getActivity(), "请检查您的网络状态!", Toast.LENGTH_SHORT).show();
		} else {
			PassengerApi.queryFrequentlyUsedAddrs(AddAdressActivity.TYPE, new ResultCallback() {
				@Override
				public void result(Object t) {
					if(dialog.isShowing())dialog.dismiss();
					if(t!=null){
						Gson gson = new Gson();
						TypeToken<FavoriteAddressResponse> typeToken = new TypeToken<FavoriteAddressResponse>() {
						};
						// The raw response is parsed from its toString() text; returnCode "0"
						// means success, and any other code is shown through Constants.returnCode.
						FavoriteAddressResponse result = (FavoriteAddressResponse) gson.fromJson(t.toString(), typeToken.getType());
						if(result.returnCode.equals("0")){
							if(result.list.size()!=0){
								// Items are appended rather than replaced, which is why the
								// broadcast receiver clears mList before reloading.
								mList.addAll(result.list);				
								mAdapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
							}else{
								mListView.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}else{
							MyHelper.showToastNomal(getActivity(),
									Constants.returnCode(result.returnCode));
						}
					}else{
						// A null response is reported with the message for code "999".
						Toast.makeText(getActivity(),Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
	}
	
	/**
	 * 收到地址更新广播后重新加载列表
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared first because initData appends to mList; without this, each update would
			// duplicate the rows.
			mList.clear();
			initData();
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Delete flags are reset so returning to the screen shows no delete buttons.
		for(int i=0;i<mList.size();i++){
			mList.get(i).isShowDelete = false;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_location:
			// Returning from this screen does not reload the list; only the UPDATE_FREQADDR
			// broadcast does.
			Intent intentAddAddress = new Intent(getActivity(),AddAdressActivity.class);
			startActivity(intentAddAddress);
			break;
		}
	}
	
	private void startReGeocoder(PoiItemBean point) {
		// The field is overwritten on every call, and the listener dismisses whichever dialog is
		// current.
		showDialog = ProgressDialog.show(getActivity(), "", "", true);
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(getActivity());
		}
		// Searches within 1000 meters of the point, in AMap coordinates.
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point.getLatLonPoint(), 1000,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
		// The result arrives only through the listener attached here, which sends the broadcast.
		reGeocoderSearch(point);
	}

	public void reGeocoderSearch(final PoiItemBean point) {
		geocoderSearch
		.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result,
					int rCode) {
				// The dialog is dismissed whatever the result, including a null one.
				if(showDialog.isShowing()){
					showDialog.dismiss();
				}
				// On a null result nothing is sent.
				if (result != null
						&& result.getRegeocodeAddress() != null) {
					// The city is preferred; when it is null or empty the province is used
					// instead. Every "市" character is removed from the chosen name, so "X市"
					// becomes "X".
					String cityName = "";
					if (result.getRegeocodeAddress()
							.getCity() != null
							&& !result.getRegeocodeAddress()
							.getCity().equals("")) {
						cityName = result
								.getRegeocodeAddress()
								.getCity()
								.replaceAll("市", "");
					} else {
						cityName = result
								.getRegeocodeAddress()
								.getProvince()
								.replaceAll("市", "");
					}
					point.setCityName(cityName);
					// Same broadcast and finish as the cached-city path in the click handler.
					getActivity().sendBroadcast(new Intent(C.A$.MODULE$.MAKE_ORDER_HISTORY()).putExtra("End", point));
					getActivity().finish();
				}
			}
		});
	}

}
