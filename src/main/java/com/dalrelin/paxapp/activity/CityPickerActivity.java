/*
 * Lets the user pick a city from a list loaded over the network and returns the pick to the
 * caller. initData chooses the source from the isBus extra: getCitys for the passenger API or
 * getBusCity for the bus endpoint. On success, initCityBean sorts the entries and builds the
 * sidebar index, and initAdapter binds the list and the grid. On the passenger path getUsuallyCity
 * then fills the grid, which needs the adapter that initAdapter created. A click goes through
 * chooseCity, which may store the name in PaxApp, posts an event when the intent asks for one,
 * sets the result and finishes.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.dalrelin.paxapp.adapter.CityPickerAdapter;
import com.dalrelin.paxapp.adapter.SortAdapter;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.CityBean.CityEntity;
import com.dalrelin.paxapp.bean.UsuallyCityBean;
import com.dalrelin.paxapp.bean.data.SelectCity;
import com.dalrelin.paxapp.bean.data.SelectCityAirPort;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.sortviewbase.CharacterParser;
import com.dalrelin.paxapp.sortviewbase.PinyinComparator;
import com.dalrelin.paxapp.sortviewbase.SortComparator;
import com.dalrelin.paxapp.view.GridViewFromScro;
import com.dalrelin.paxapp.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPickerActivity extends BaseActivity {
    
    /**
     * Path handed to PassengerApi.getByPath to fetch the passenger city list.
     */
    private String urlPaht = C.K$.MODULE$.citys();
    private GridViewFromScro gv_city_usually;
    private ProgressDialog dialog; 
    /**
     * When true, the back control gets no click listener and onBackPressed refuses to leave, so
     * the user has to choose a city.
     */
    private boolean forbidBack = false;
    
    /**是否是首次定位**/
    private boolean firstLoc = false;
    
    /**展示城市列表**/
    private ListView sortListView;
    
    /**汉字转换成拼音的类**/
    private CharacterParser characterParser;
    
    /**实现A，B，C等排序**/
    private PinyinComparator pinyinComparator;
    private SortComparator sortComparator;
    
    /**
     * Cities shown in the sorted list; each initCityBean call replaces this list with a new one
     * rather than appending to it.
     */
    private ArrayList<CityEntity> sourceDateList = new ArrayList<CityEntity>();
    /**
     * Backing list of the usual-city grid; it is cleared and refilled in place and padded to whole
     * rows of five.
     */
    private ArrayList<CityEntity> usuallyDateList = new ArrayList<CityEntity>();
    /**
     * Groups entries by their first letter; it is never cleared, so each initCityBean call adds to
     * it.
     */
    private HashMap<String, ArrayList<CityEntity>> sortLetterMap = new HashMap<String, ArrayList<CityEntity>>();
    
    /**展示索引栏列表**/
    private SideBar sideBar;
    private TextView toastLog;
    private SortAdapter sortAdapter;
    private CityPickerAdapter usuallyCityAdapter;
    
    /**是否是点击启程位置**/
    private boolean isStartLoc = false;
    /**
     * Stays empty on a first location; with an empty name no row is flagged as current and the
     * grid is not filled from it.
     */
    private String currentCityName = "";
    private boolean isBus = false;
    /**
     * When true, only cities whose multiStatus is "0" are listed, and grid taps on other cities
     * show a toast instead of choosing.
     */
    private boolean multiStatus = false;
    
    private TextView tv_city_current_city,tv_city_usually_title;
    private FrameLayout fl_city_search;
    /**
     * Retry counter for getCitys, shared by both of its callbacks and never reset.
     */
    private int requestTimes = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the dialog is created here so the request
        // callbacks have one to dismiss or show again.
        setContentView(R.layout.activity_city_picker_java);
        if(!this.isFinishing()){
            dialog = ProgressDialog.show(CityPickerActivity.this, "", "", true);
            dialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        super.initView();
        isStartLoc = getIntent().getBooleanExtra("isStartLoc", false);
        firstLoc = getIntent().getBooleanExtra("firstLoc", false);
        isBus = getIntent().getBooleanExtra("isBus", false);
        multiStatus = getIntent().getBooleanExtra("multiStatus", false);
        
        // In either branch currentCityName takes the located city only when firstLoc is false.
        if(isStartLoc){
            if(!firstLoc){
                currentCityName = PaxApp.instance.cityName;
            }
        }else{
            if(!firstLoc){
                currentCityName = PaxApp.instance.cityName;
            }
        }
        
        // On a first location the back control is hidden and made unclickable.
        if(firstLoc){
            findViewById(R.id.ll_forgetpwd_back).setClickable(false);
            findViewById(R.id.ll_forgetpwd_back).setVisibility(View.INVISIBLE);
        }
        
        forbidBack = getIntent().getBooleanExtra("forbidBack", false);
        if(!forbidBack){
            findViewById(R.id.ll_forgetpwd_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sortComparator = new SortComparator();
        
        sortListView = (ListView) findViewById(R.id.lv_country_list);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        toastLog = (TextView) findViewById(R.id.tv_toastLog);
        gv_city_usually = (GridViewFromScro) findViewById(R.id.gv_city_usually);
        fl_city_search = (FrameLayout) findViewById(R.id.fl_city_search);
        tv_city_current_city = (TextView) findViewById(R.id.tv_city_current_city);
        tv_city_usually_title = (TextView) findViewById(R.id.tv_city_usually_title);
        // The located city name (PaxApp.cityName) must be non-null here. An empty name shows "定位失败" (location failed) in the
        // grey text colour.
        if(!PaxApp.instance.cityName.equals("")){
            tv_city_current_city.setText(PaxApp.instance.cityName);
            tv_city_current_city.setTextColor(getResources().getColor(R.color.app_color));
        }else{
            tv_city_current_city.setText("定位失败");
            tv_city_current_city.setTextColor(getResources().getColor(R.color.text_blackc));
        }
        
        sideBar.setTextView(toastLog);
        // Maps a touched index letter to the first list row of its section; until initAdapter
        // runs, sortAdapter is null and the resulting exception is caught and printed.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    if(s!=null){
                        int position = sortAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
    }

    /**
     * 请求网络数据，设置适配器
     */
    @Override
    public void initData() {
        super.initData();
        // The bus path hides the usual-city title and never calls getUsuallyCity, so its grid
        // stays empty.
        if(isBus){
            getBusCity();
            tv_city_usually_title.setVisibility(View.GONE);
        }else{
            tv_city_usually_title.setVisibility(View.VISIBLE);
            getCitys();    
        }
    }

    private void getCitys() {
        PassengerApi.getByPath(urlPaht, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The dialog is dismissed on every response and shown again below only when
                // another request follows.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                TypeToken<CityBean> token = new TypeToken<CityBean>() {};
                CityBean bean = gson.fromJson(obj.toString(), token.getType());
                // Only returnCode "0" counts as success; the list then goes to initCityBean with
                // first set to true, so the app-wide city maps are filled before the adapters and
                // the usual cities.
                if("0".equals(bean.returnCode)){
                    initCityBean(bean.list,true);
                    initAdapter();
                    getUsuallyCity();
                }else{
                    // On this path the counter is checked before it grows, so it allows ten
                    // re-requests, and the dialog dismissed above is shown again for each one.
                    if(requestTimes < 10){
                        getCitys();
                        MyHelper.showToastNomal(CityPickerActivity.this, Constants.returnCode(bean.returnCode));
                        dialog.show();
                        requestTimes = requestTimes+1;
                    }else{
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        MyHelper.showToastNomal(CityPickerActivity.this, "获取城市信息失败，请稍后重试！");
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                MyHelper.showToastNomal(CityPickerActivity.this, Constants.returnCode("999"));
                // Here the counter grows first: with only failures, requests one to nine each
                // trigger a retry, and the tenth failure brings the counter to 10 and stops, ten
                // requests in all.
                requestTimes = requestTimes+1;
                if(requestTimes < 10){
                    getCitys();  
                }else{
                    MyHelper.showToastNomal(CityPickerActivity.this, "获取城市信息失败，请稍后重试！");
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        }); 
    }
    
    private void getBusCity() {
        Map<String, String> params = new HashMap<String,String>();
        String pagename = "/passenger/cities";
        // The bus endpoint is called with an empty parameter map.
        BusHttpRequestHelper.request(pagename, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                // Only response code 100000 builds the list; any other code just closes the
                // dialog, with no toast.
                if(BusHttpRequestHelper.getResponseCode(obj) == 100000){
                    TypeToken<ArrayList<CityEntity>> token = new TypeToken<ArrayList<CityEntity>>() {};
                    JSONArray array = BusHttpRequestHelper.getData(obj);
                    ArrayList<CityEntity> list = gson.fromJson(array.toString(), token.getType());
                    // first is false, so the bus path does not touch the app-wide city maps.
                    initCityBean(list,false);
                    initAdapter();
                }
            }
            @Override
            public void onFailure(String fail) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                MyHelper.showToastNomal(CityPickerActivity.this, "获取城市信息失败，请稍后重试！");
            }
        });
    }

    private void initCityBean(ArrayList<CityEntity> bean, boolean first){
        /** 根据a-z进行排序源数据**/
        sourceDateList = filledData(bean);
        // Collections.sort is stable, so the second sort by sortComparator decides the order, and
        // the pinyin order from the first sort only breaks its ties.
        Collections.sort(sourceDateList, pinyinComparator);
        Collections.sort(sourceDateList, sortComparator);
        
        // Walks the full input, not the filtered sourceDateList, so entries that filledData
        // dropped in multiStatus mode are still grouped and flagged.
        for (int i = 0; i < bean.size(); i++) {
            ArrayList<CityEntity> info = new ArrayList<CityEntity>();
            if(sortLetterMap.containsKey(bean.get(i).letter)){
                // Flags the entry whose cityName equals currentCityName; filledData put these same
                // objects into sourceDateList, so the sorted list sees the flag.
                bean.get(i).isCurrentCity = bean.get(i).cityName.equals(currentCityName)?true:false;
                sortLetterMap.get(bean.get(i).letter).add(bean.get(i));
            }else {
                bean.get(i).isCurrentCity = bean.get(i).cityName.equals(currentCityName)?true:false;
                info.add(bean.get(i));
                sortLetterMap.put(bean.get(i).letter, info);
            }
            if(first){
                if(isBus){
                    if (PaxApp.instance.getBusCityNameMap.size() != bean.size()) {
                        PaxApp.instance.getBusCityNameMap.put(bean.get(i).cityId, bean.get(i));
                    }
                    if (PaxApp.instance.getBusCityIdMap.size() != bean.size()) {
                        PaxApp.instance.getBusCityIdMap.put(bean.get(i).cityName, bean.get(i));
                    }
                }else{
                    // Each map is filled only while its size differs from the list size; once 30
                    // cities are stored for a 30-city list, later puts are skipped. getUsuallyCity
                    // resolves names through cityByName.
                    if (PaxApp.instance.cityById.size() != bean.size()) {
                        PaxApp.instance.cityById.put(bean.get(i).cityId, bean.get(i));
                    }
                    if (PaxApp.instance.cityByName.size() != bean.size()) {
                        PaxApp.instance.cityByName.put(bean.get(i).cityName, bean.get(i));
                    }
                }
            }
        }
        // Collects each distinct letter in sorted order of first appearance; the letters A, A, B,
        // C, C give [A, B, C].
        ArrayList<String> indexString = new ArrayList<String>();
        for (int i = 0; i < sourceDateList.size(); i++) {
            if(!indexString.contains(sourceDateList.get(i).letter)){
                indexString.add(sourceDateList.get(i).letter);
            }
        }
        /**初始化索引列表**/
        if(isBus){
            String[] b = new String[indexString.size()];
            for (int i = 0; i < indexString.size(); i++) {
                b[i] = indexString.get(i);
            }
            sideBar.setB(b);
        }else{
            // The passenger path reserves slot 0 for the "常用" entry, so [A, B, C] becomes an index
            // of four entries.
            String[] b = new String[indexString.size()+1];
            b[0] = "常用";
            for (int i = 0; i < indexString.size(); i++) {
                b[i+1] = indexString.get(i);
            }
            sideBar.setB(b);
        }
    }
    
    /**
     * Pads the list with blank-named entities up to a multiple of five and returns the same list
     * object; 7 entries get 3 blanks to make 10, while 0 or 5 entries get none.
     */
    private ArrayList<CityEntity> completeData(ArrayList<CityEntity> data){
        int num = data.size()%5;
        if(num!=0){
            for (int i = 0; i < 5-num; i++) {
                CityEntity cityEntity = new CityEntity();
                cityEntity.cityName = "";
                data.add(cityEntity);
            }
        }
        return data;
    }

    /**
     * getUsuallyCity later changes usuallyDateList in place and calls notifyDataSetChanged on
     * usuallyCityAdapter, so this must run before it.
     */
    private void initAdapter(){
        usuallyCityAdapter = new CityPickerAdapter(CityPickerActivity.this, usuallyDateList, 1);
        sortAdapter = new SortAdapter(CityPickerActivity.this, sourceDateList);
        sortListView.setAdapter(sortAdapter);
        gv_city_usually.setAdapter(usuallyCityAdapter);
    }
    
    public void initListener() {
        super.initListener();
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityEntity choosedCity = (CityEntity) parent.getItemAtPosition(position);
                chooseCity(choosedCity,false);
            }
        });
        gv_city_usually.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CityEntity choosedCity = (CityEntity) parent.getItemAtPosition(position);
                // Blank names are the padding cells from completeData and are ignored.
                if(!choosedCity.cityName.equals("")){
                    if(multiStatus){
                        // In multiStatus mode only cities whose multiStatus is "0" can be chosen;
                        // others get a toast naming the city.
                        if(choosedCity.multiStatus.equals("0")){
                            chooseCity(choosedCity,false);
                        }else{
                            MyHelper.showToastCenter(CityPickerActivity.this, "抱歉"+choosedCity.cityName+"暂未开通多日接送服务");
                        }
                    }else{
                        chooseCity(choosedCity,false);
                    }
                }
            }
        });
    }
    
    private void chooseCity(CityEntity choosedCity, boolean isFast){
        // The name is stored in PaxApp only when leaving without a pick is blocked; bus picks go
        // to busChooseCityName, the others to chooseCityName.
        if(forbidBack||firstLoc){
            if(isBus){
                PaxApp.instance.busChooseCityName = choosedCity.cityName; 
            }else{
                PaxApp.instance.chooseCityName = choosedCity.cityName;
            }
        }
        // Pages that open the picker without waiting for a result get the pick as an event: the
        // airport pages by airServiceType, the others by serviceType.
        if (getIntent().hasExtra("airServiceType")) {
            EventBus.getDefault().post(new SelectCityAirPort(getIntent().getIntExtra("airServiceType", 1), choosedCity));
        } else if (getIntent().hasExtra("serviceType")) {
            EventBus.getDefault().post(new SelectCity(getIntent().getStringExtra("serviceType"), choosedCity));
        }
        // The caller receives the chosen entity in the result intent under the key "8"; this runs
        // after any event post.
        setResult(RESULT_OK, new Intent().putExtra("8", choosedCity));
        finish(); 
    }

    @Override
    public void initOthers() {
        super.initOthers();
    }

    @Override
    public void onBackPressed() {
        // With forbidBack or firstLoc set, the back key shows a toast and the page stays open.
        if(forbidBack||firstLoc){
            MyHelper.showToastNomal(CityPickerActivity.this, "请选择一个城市！");
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Builds the list for the sorted view: each kept entry gets its letter from the uppercased
     * first character of citySpell and has citySpell lowercased, so "Beijing" gives letter "B" and
     * spell "beijing". citySpell must be non-empty, or substring throws.
     */
    private ArrayList<CityEntity> filledData(ArrayList<CityEntity> date){
        ArrayList<CityEntity> mSortList = new ArrayList<CityEntity>();
        for (int i = 0; i < date.size(); i++) {
            // In multiStatus mode, entries with any multiStatus other than "0" are left out and
            // keep their letter unchanged.
            if(multiStatus){
                if(date.get(i).multiStatus.equals("0")){
                    date.get(i).letter = date.get(i).citySpell.substring(0, 1).toUpperCase();
                    date.get(i).citySpell = date.get(i).citySpell.toLowerCase();
                    mSortList.add(date.get(i));
                }
            }else{
                date.get(i).letter = date.get(i).citySpell.substring(0, 1).toUpperCase();
                date.get(i).citySpell = date.get(i).citySpell.toLowerCase();
                mSortList.add(date.get(i));
            }
        }
        return mSortList;
    }
    
    /**
     * Fills the usual-city grid and then calls notifyDataSetChanged on usuallyCityAdapter, so
     * initAdapter must have run first.
     */
    private void getUsuallyCity(){
        if(isBus){
            if(!"".equals(currentCityName)){
                if(usuallyDateList.size() >0){
                    usuallyDateList.clear();
                }
                usuallyDateList.add(PaxApp.instance.cityByName.get(currentCityName));
                usuallyDateList = completeData(usuallyDateList);
                usuallyCityAdapter.notifyDataSetChanged();
            }
        }else{
            // With a token, the server's common cities are shown, limited to names known in
            // cityByName. If the server returns none, the current city is shown instead. Without
            // a token, the current city is used directly.
            if(!"".equals(PassengerUtils.orderId)){
                PassengerApi.getCommonCity(PassengerUtils.orderId, new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Gson gson = new Gson();
                        TypeToken<UsuallyCityBean> token = new TypeToken<UsuallyCityBean>() {};
                        UsuallyCityBean bean = gson.fromJson(obj.toString(), token.getType());
                        if(bean!=null){
                            if("0".equals(bean.returnCode)){
                                if(bean.commonCity.size() >  0){
                                    if(usuallyDateList.size() >0){
                                        usuallyDateList.clear();
                                    }
                                    for (int i = 0; i < bean.commonCity.size(); i++) {
                                        // Each server city is replaced by the stored entity from
                                        // cityByName, so the grid holds the same objects as the
                                        // list.
                                        if(PaxApp.instance.cityByName.get(bean.commonCity.get(i).cityName)!=null){
                                            usuallyDateList.add(PaxApp.instance.cityByName.get(bean.commonCity.get(i).cityName));
                                        }
                                    }
                                    // completeData returns the same list, so the field still
                                    // refers to the list given to the adapter.
                                    usuallyDateList = completeData(usuallyDateList);
                                    usuallyCityAdapter.notifyDataSetChanged();
                                }else{
                                    if(!"".equals(currentCityName)){
                                        if(usuallyDateList.size() >0){
                                            usuallyDateList.clear();
                                        }
                                        if(PaxApp.instance.cityByName.get(currentCityName)!=null){
                                            usuallyDateList.add(PaxApp.instance.cityByName.get(currentCityName));
                                            usuallyDateList = completeData(usuallyDateList);
                                            usuallyCityAdapter.notifyDataSetChanged();    
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A failed request leaves the grid as it was.
                    @Override
                    public void onFailed(String fail) {
                    }
                });
            }else{
                if(!"".equals(currentCityName)){
                    if(usuallyDateList.size() >0){
                        usuallyDateList.clear();
                    }
                    // If the current city is not in cityByName, the list stays empty, gets no
                    // padding, and the grid is refreshed with nothing in it.
                    if(PaxApp.instance.cityByName.get(currentCityName)!=null){
                        usuallyDateList.add(PaxApp.instance.cityByName.get(currentCityName));
                    }
                    usuallyDateList = completeData(usuallyDateList);
                    usuallyCityAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
}
