/*
 * Shows the airports passed in under the "Airs" extra and hands the tapped airport back to the
 * caller as the activity result. initView creates the views, the backing list and the adapter, and
 * initListener and initData both rely on them.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.AirportListAdapter;
import com.dalrelin.paxapp.bean.CityBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 航站楼（机场列表）
 */
public class AirportListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private ListView mListView;
	private AirportListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter: initData fills it in place and then notifies the
	 * adapter, and the item click reads from it by position, so list index and row position stay
	 * the same.
	 */
	private List<CityBean.CityEntity.AirportsEntity> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_airport_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.air_car_back);
		mListView = (ListView) findViewById(R.id.lv_airport);
		mList = new ArrayList<>();
		mAdapter = new AirportListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen airport goes back under extra key "4". The cast picks the
				// Serializable overload of putExtra.
				setResult(Activity.RESULT_OK, new Intent().putExtra("4", (Serializable) mList.get(position)));
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// Unchecked cast of the caller's extra. It is null when no "Airs" extra was sent, and the
		// list then stays empty.
		List<CityBean.CityEntity.AirportsEntity> data = (List<CityBean.CityEntity.AirportsEntity>) getIntent().getSerializableExtra("Airs");
		if(data != null) {
			mList.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
        finish();
	}
}
