/*
 * Searches places by keyword and saves the tapped one as a frequent address. Each edit of the
 * keyword field starts an async place search in cityName and keeps its query object. onPoiSearched
 * accepts only the result whose query is that same object, refills the two parallel lists and
 * refreshes the list view. A tap saves the place at that index through PassengerApi behind a
 * loading dialog. On code "0" it broadcasts UPDATE_FREQADDR and closes; otherwise it shows the
 * error.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加常用地址: searches places by keyword in the current city; the one tapped is saved as a
 * frequent address (type "1", with its city id) and an UPDATE_FREQADDR broadcast makes the
 * favourite list reload.
 */
public class AddAdressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    /** The saved addresses the common-address screen lists. */
    public static final String TYPE = "1";

    /**
     * Parallel to rows: rows[i] is the text shown for places[i], so the two are always cleared and
     * filled together.
     */
    private final List<PoiItem> places = new ArrayList<>();
    /**
     * The adapter's backing list; it is changed in place and then notifyDataSetChanged is called.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The latest query. Its identity is how stale results are recognised, and null means no
     * keyword.
     */
    private PoiSearch.Query query;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // A missing app city becomes "", so the query and the save fallback never get null.
        cityName = PaxApp.instance.cityName == null ? "" : PaxApp.instance.cityName;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_add_address_result)).setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.ll_add_address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((EditText) findViewById(R.id.et_add_address_keyword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Clearing the keyword sets query to null, so a search still pending is dropped
                // when it answers; the last results stay on screen.
                query = TextUtils.isEmpty(keyword) ? null : new PoiSearch.Query(keyword, "", cityName);
                if (query != null) {
                    // A new search object is built on every keystroke, and each reports back to
                    // this activity.
                    PoiSearch search = new PoiSearch(AddAdressActivity.this, query);
                    search.setOnPoiSearchListener(AddAdressActivity.this);
                    search.searchPOIAsyn();
                }
            }
        });
        ((ListView) findViewById(R.id.lv_add_address_result)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes places, which lines up with rows.
                save(places.get(position));
            }
        });
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // An answer to an older keyword is dropped.
        if (result == null || result.getQuery() != query || rCode != 1000) {
            // 1000 is the search service's success code; any other code leaves the list as it was.
            return;
        }
        places.clear();
        rows.clear();
        for (PoiItem item : result.getPois()) {
            places.add(item);
            // Each row is the title with the snippet on a second line.
            rows.add(item.getTitle() + "\n" + item.getSnippet());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    private void save(PoiItem item) {
        // The POI's city loses "市", e.g. "杭州市" becomes "杭州"; a POI without a city uses cityName
        // unchanged.
        String city = TextUtils.isEmpty(item.getCityName()) ? cityName : item.getCityName().replace("市", "");
        showLoadingDialog();
        try {
            // Arguments in order: name, address, latitude and longitude as strings, an empty
            // field, POI id, city id, district or "", TYPE and city.
            PassengerApi.saveFrequentlyUsedAddr(item.getTitle(), item.getSnippet(),
                    String.valueOf(item.getLatLonPoint().getLatitude()), String.valueOf(item.getLatLonPoint().getLongitude()),
                    "", item.getPoiId(), MyHelper.getCurCityId(city), item.getAdName() == null ? "" : item.getAdName(),
                    TYPE, city, new ResultCallback() {
                        @Override
                        public void result(Object code) {
                            // The dialog is dismissed before the code is checked, so it closes on
                            // success and failure alike.
                            dismissLoadingDialog();
                            // The code is compared as the string "0", not as a number.
                            if ("0".equals(code)) {
                                sendBroadcast(new Intent(Constants.UPDATE_FREQADDR));
                                finish();
                            } else {
                                MyHelper.showToastNomal(AddAdressActivity.this, PassengerUtils.getErrorMessage(code.toString()));
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The encoding failure also dismisses the dialog, so it does not stay on screen.
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }
}
