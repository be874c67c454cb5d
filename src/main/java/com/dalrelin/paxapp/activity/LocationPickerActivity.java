/*
 * Lets the user pick a place for an order and reports it two ways. initData reads the extras,
 * falls back to the app's city name, then starts two independent async loads: the saved addresses
 * of type "3" and, when startPosition has a location, the reverse-geocoded places nearby. While
 * there is no keyword (query is null), whichever load finishes redraws the default list as saved
 * then nearby. A keyword switches to place search, only the latest query's result is shown, and
 * saved places are marked in it by poiId. A tap posts a SelectPoiInfo and sets a result before
 * finishing.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.PoiSearchAdapter;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.bean.FavorAddressBean;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;
import com.dalrelin.paxapp.bean.FavoriteAddressResponse;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.data.SelectPoiInfo;
import com.dalrelin.paxapp.helper.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择地点: the pickup or, with DOWNICON, the destination of an order of the given serviceType.
 * Without a keyword the list shows the saved addresses, then the places around startPosition; a
 * keyword searches places in the city cityName. A star saves or unsaves a place. The pick is posted
 * as a SelectPoiInfo and also returned as a result ("1": the place as a PoiItem, "collect": it was
 * a saved address).
 */
public class LocationPickerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
    /** The saved addresses this screen lists and adds: those saved from a search. */
    private static final String SAVED_TYPE = "3";

    private String serviceType, cityName;
    private boolean downIcon;
    private PoiInfoBean startPosition;
    private EditText searchEdit;
    private ListView listView;
    private PoiSearchAdapter adapter;
    /**
     * shown backs the adapter and is changed in place. saved and nearby are cached, so clearing
     * the keyword restores the default list without reloading.
     */
    private final List<PoiInfoBean> shown = new ArrayList<>(), saved = new ArrayList<>(), nearby = new ArrayList<>();
    /**
     * The poiId and addrId pairs of the saved addresses. The adapter gets it through setBean, and
     * search results are matched against it.
     */
    private final FavorAddressBean favorites = new FavorAddressBean();
    /**
     * Null means the default list is showing; otherwise it is the latest query, and its identity
     * is used to drop stale results.
     */
    private PoiSearch.Query query;

    /** multiStatus and the last two flags, false from every caller, change nothing on this screen. */
    public static void start(Activity activity, boolean downIcon, boolean multiStatus, boolean flag3, boolean flag4,
                             String serviceType, String cityName, PoiInfoBean startPosition) {
        // Launched with startActivity, so callers of this method receive the pick through the
        // EventBus post, not through the result.
        activity.startActivity(new Intent(activity, LocationPickerActivity.class).putExtra("DOWNICON", downIcon)
                .putExtra("multiStatus", multiStatus).putExtra("serviceType", serviceType)
                .putExtra("cityName", cityName).putExtra("startPosition", startPosition));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_picker);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        searchEdit = (EditText) findViewById(R.id.et_location_search);
        listView = (ListView) findViewById(R.id.lv_location_search);
        adapter = new PoiSearchAdapter(this, shown, true);
        // The list is created before setBean, so the adapter never sees a null list.
        favorites.list = new ArrayList<>();
        adapter.setBean(favorites);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        serviceType = getIntent().getStringExtra("serviceType");
        downIcon = getIntent().getBooleanExtra("DOWNICON", false);
        cityName = getIntent().getStringExtra("cityName");
        // An empty or missing extra falls back to the app's city, or to "" when that is null too,
        // so cityName is never null.
        if (TextUtils.isEmpty(cityName)) {
            cityName = PaxApp.instance.cityName == null ? "" : PaxApp.instance.cityName;
        }
        startPosition = getIntent().getParcelableExtra("startPosition");
        ((TextView) findViewById(R.id.tv_location_title)).setText(downIcon ? R.string.location_picker_end : R.string.location_picker_start);
        ((TextView) findViewById(R.id.tv_location_city)).setText(cityName);
        // Saved addresses always load; the nearby places load only when a start location exists.
        loadSaved();
        if (startPosition != null && startPosition.location != null) {
            loadNearby(startPosition.location);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_location_back).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_location_back) {
            finish();
        }
    }

    private void loadSaved() {
        PassengerApi.queryFrequentlyUsedAddrs(SAVED_TYPE, new ResultCallback() {
            @Override
            public void result(Object t) {
                FavoriteAddressResponse response = t == null ? null : JsonUtil.fromJson(t.toString(), FavoriteAddressResponse.class);
                // A null body, a failed parse, a non-"0" code or a missing list leaves the saved
                // places as they were.
                if (response == null || !"0".equals(response.returnCode) || response.list == null) {
                    return;
                }
                // saved and favorites are rebuilt together from the same response.
                saved.clear();
                favorites.list.clear();
                for (FavoriteAddressInfo info : response.list) {
                    // The saved latitude and longitude are strings, converted through
                    // ConvertUtils.
                    PoiInfoBean poi = new PoiInfoBean(info.poiId, new LatLng(ConvertUtils.convert2Double(info.addressPointLa),
                            ConvertUtils.convert2Double(info.addressPointLo)), info.address, info.addrName);
                    poi.addrId = (int) ConvertUtils.convert2Long(info.addrId);
                    // Saved entries start starred, and each takes the current cityName rather than
                    // a city of its own.
                    poi.isSelect = true;
                    poi.city = cityName;
                    saved.add(poi);
                    FavorAddressBean.ListEntity entity = new FavorAddressBean.ListEntity();
                    entity.poiId = info.poiId;
                    entity.addrId = poi.addrId;
                    favorites.list.add(entity);
                }
                // While a keyword is active the list is left alone; new favorites only mark the
                // results of the next search.
                if (query == null) {
                    showDefault();
                }
            }
        });
    }

    /** The places around the start position, from the geocoder. */
    private void loadNearby(LatLng center) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // 1000 is the success code; any failure keeps the previous nearby places.
                if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null
                        || result.getRegeocodeAddress().getPois() == null) {
                    return;
                }
                nearby.clear();
                for (PoiItem item : result.getRegeocodeAddress().getPois()) {
                    nearby.add(place(item));
                }
                if (query == null) {
                    showDefault();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Looks for places within 200 metres of the start, in the map's own coordinates.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(center.latitude, center.longitude), 200, GeocodeSearch.AMAP));
    }

    private void showDefault() {
        shown.clear();
        shown.addAll(saved);
        // Saved places come first and nearby places second, without removing duplicates, so a
        // saved place near the start can appear twice.
        shown.addAll(nearby);
        adapter.notifyDataSetChanged();
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // Clearing query makes any search still pending be ignored when it answers.
            query = null;
            showDefault();
            return;
        }
        // A new query object is made on every keystroke, so only the most recent one can match in
        // onPoiSearched.
        query = new PoiSearch.Query(keyword, "", cityName);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // An answer to an older keyword is dropped.
        if (result == null || result.getQuery() != query || rCode != 1000) {
            return;
        }
        // Only shown is replaced; saved and nearby stay cached for when the keyword is cleared.
        shown.clear();
        for (PoiItem item : result.getPois()) {
            PoiInfoBean poi = place(item);
            // Linear scan of the saved entries: a result with a saved poiId is starred and takes
            // that entry's addrId.
            for (FavorAddressBean.ListEntity entity : favorites.list) {
                if (TextUtils.equals(entity.poiId, poi.uid)) {
                    poi.isSelect = true;
                    poi.addrId = entity.addrId;
                }
            }
            shown.add(poi);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    /** The booking pages compare and send the city as the city table names it, without "市". */
    private PoiInfoBean place(PoiItem item) {
        PoiInfoBean poi = new PoiInfoBean(item);
        // A POI without a city takes cityName; a trailing "市" is then cut, e.g. "上海市" becomes
        // "上海".
        poi.city = TextUtils.isEmpty(poi.city) ? cityName : poi.city;
        if (poi.city.endsWith("市")) {
            poi.city = poi.city.substring(0, poi.city.length() - 1);
        }
        // A null address becomes "", so the row text and the result PoiItem never carry null.
        poi.address = poi.address == null ? "" : poi.address;
        return poi;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfoBean poi = shown.get(position);
        SelectPoiInfo event = new SelectPoiInfo();
        event.serviceType = serviceType;
        event.downLoc = downIcon;
        event.poiInfo = poi;
        EventBus.getDefault().post(event);
        // The result PoiItem is rebuilt from uid, location, name and address. "collect" is
        // saved.contains(poi): true for rows taken from saved, and for a search result only if
        // PoiInfoBean's equality matches it to a saved entry.
        setResult(RESULT_OK, new Intent().putExtra("1", new PoiItem(poi.uid,
                new LatLonPoint(poi.location.latitude, poi.location.longitude), poi.name, poi.address))
                .putExtra("collect", saved.contains(poi)));
        finish();
    }
}
