/*
 * Lets the user pick a place, either by moving an AMap map or by typing a keyword, and returns it
 * as the activity result. The map opens at zoom 18 on the latitude and longitude string extras.
 * Each finished camera move runs a nearby POI search that refills addressList. Each text edit runs
 * an input-tips query that refills keyAddressList. Both lists are fields that their adapters were
 * built on, so searches clear and refill them in place and then notify. Tapping a row in either
 * list puts building, address, latitude and longitude into the result intent, sets RESULT_OK and
 * finishes.
 */
package com.bellatro.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FSSelectLocationActivity extends AppCompatActivity {

    /**
     * Stays null until initView runs from onCreate, so the lifecycle overrides below rely on
     * onCreate having assigned it before they dereference it.
     */
    private MapView mapView = null;
    /**
     * Rows from the nearby POI search, each a map of strings keyed building, address, latitude and
     * longitude. The address adapter holds this same list object, so it must be cleared and
     * refilled rather than reassigned.
     */
    private List<Map<String,String>> addressList = new ArrayList();
    /**
     * Backs the keyword-suggestion adapter under the same in-place rule as addressList.
     */
    private List<Map<String,String>> keyAddressList = new ArrayList();
    /**
     * Assigned in initView. It is made visible while the search field has focus and invisible when
     * the field loses focus.
     */
    private ListView keyListView = null;
    /**
     * Holds the last keyword passed to searchPOIWithKey, so that a tips reply can tell whether it
     * is still current.
     */
    private String searchKeyword = null;

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()，重新绘制加载地图
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()，暂停地图的绘制
        mapView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectlocation);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));
        // The saved state is passed on so that initView can hand it to mapView.onCreate.
        this.initView(savedInstanceState);
    }

    /**
     * 初始化View
     */
    public void initView(Bundle savedInstanceState) {
        RelativeLayout selectLayout = findViewById(R.id.search_layout);
        // The container is 36 dp narrower than MainActivity.sw. With the 18 dp left margin below,
        // that leaves 18 dp clear on the right.
        int width = DensityUtil.dip2px(this,MainActivity.sw - 36);
        int height = DensityUtil.dip2px(this,40);
        ViewGroup.LayoutParams params0 = new ViewGroup.LayoutParams(width,height);
        // The generic params are wrapped in RelativeLayout params so that the alignment rules and
        // margins can be added.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(params0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = DensityUtil.dip2px(this,18);
        params.topMargin = DensityUtil.dip2px(this,0);
        final FSRoundLinearLayout roundLinearLayout = new FSRoundLinearLayout(this);
        roundLinearLayout.setLayoutParams(params);
        roundLinearLayout.setCornerRadius(20);
        roundLinearLayout.setOrientation(FSRoundLinearLayout.HORIZONTAL);
        roundLinearLayout.setBackgroundColor(Color.parseColor("#eeeeef"));
        roundLinearLayout.setFocusable(true);
        // The container is added before the EditText and can take focus in touch mode, so it can
        // hold focus instead of the field. That keeps the focus listener's expanded state from
        // starting up on its own.
        roundLinearLayout.setFocusableInTouchMode(true); //Fix EditText auto focus
        selectLayout.addView(roundLinearLayout);

        // The field is 20 dp narrower than its container and sits 10 dp in from its left edge.
        int width1 = DensityUtil.dip2px(this,MainActivity.sw - 36 - 20);
        ViewGroup.LayoutParams params0_1 = new ViewGroup.LayoutParams(width1,ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(params0_1);
        params1.leftMargin = DensityUtil.dip2px(this,10);
        final EditText searchEdit = new EditText(this);
        searchEdit.setLayoutParams(params1);
        searchEdit.setHint("小区/建筑物/街道等");
        searchEdit.setTextSize(16);
        // A fully transparent background lets the rounded container's grey show through behind the
        // text.
        searchEdit.setBackgroundColor(Color.parseColor("#00000000"));
        roundLinearLayout.addView(searchEdit);
        //防回车
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only events carrying KEYCODE_ENTER are consumed, which keeps Enter from acting
                // in the field. IME actions that arrive with a null event return false and get
                // default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        //监听输入编辑变化
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new tips query, including one that empties the field.
                // Replies can come back in any order, which is why searchPOIWithKey tags each
                // request with its keyword.
                String keyword = searchEdit.getText().toString();
                searchPOIWithKey(keyword);
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field is focused, both widths shrink by 50 dp to make room for the 50
                // dp cancel button aligned to the right.
                int addWith = 0;
                if (hasFocus) {
                    addWith = 50;
                }
                // With focus, the container is sw − 86 dp and the field sw − 106 dp. Without
                // focus, they are sw − 36 and sw − 56, the same as the initial layout in initView.
                int width = DensityUtil.dip2px(FSSelectLocationActivity.this,MainActivity.sw - 36 - addWith);
                int height = DensityUtil.dip2px(FSSelectLocationActivity.this,40);
                ViewGroup.LayoutParams params0 = new ViewGroup.LayoutParams(width,height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(params0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = DensityUtil.dip2px(FSSelectLocationActivity.this,18);
                params.topMargin = DensityUtil.dip2px(FSSelectLocationActivity.this,0);

                int width1 = DensityUtil.dip2px(FSSelectLocationActivity.this,MainActivity.sw - 36 - 20 - addWith);
                ViewGroup.LayoutParams params0_1 = new ViewGroup.LayoutParams(width1,ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(params0_1);
                params1.leftMargin = DensityUtil.dip2px(FSSelectLocationActivity.this,10);

                roundLinearLayout.setLayoutParams(params);
                searchEdit.setLayoutParams(params1);

                // On losing focus, the keyword list is hidden and the button tagged cancelButton
                // is looked up and removed.
                if (!hasFocus) {
                    keyListView.setVisibility(View.INVISIBLE);
                    selectLayout.removeView(selectLayout.findViewWithTag("cancelButton"));
                } else {
                    keyListView.setVisibility(View.VISIBLE);
                    int width2 = DensityUtil.dip2px(FSSelectLocationActivity.this,50);
                    int height2 = DensityUtil.dip2px(FSSelectLocationActivity.this,40);
                    ViewGroup.LayoutParams params2_0 = new ViewGroup.LayoutParams(width2,height2);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(params2_0);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.rightMargin = DensityUtil.dip2px(FSSelectLocationActivity.this,18);
                    params2.topMargin = DensityUtil.dip2px(FSSelectLocationActivity.this,0);
                    final Button cancelButton = new Button(FSSelectLocationActivity.this);
                    cancelButton.setLayoutParams(params2);
                    cancelButton.setGravity(Gravity.RIGHT);
                    cancelButton.setBackgroundColor(Color.parseColor("#00000000"));
                    cancelButton.setTextColor(Color.parseColor("#3cb371"));
                    cancelButton.setTextSize(16);
                    cancelButton.setText("取消");
                    cancelButton.setTag("cancelButton");
                    selectLayout.addView(cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing focus fires the lost-focus branch above, which hides the
                            // keyword list and restores the widths. This button is then removed
                            // directly as well.
                            searchEdit.clearFocus();
                            selectLayout.removeView(cancelButton);

                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The decor view's window token is used, so the keyboard hides
                            // whichever view opened it.
                            imm.hideSoftInputFromWindow(FSSelectLocationActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                        }
                    });
                }
            }
        });
        
        // The initial center comes from string extras, converted with DensityUtil.convertToFloat
        // in the same way as the locate button's stored coordinates.
        final String latitude = getIntent().getStringExtra("latitude");
        final String longitude = getIntent().getStringExtra("longitude");
        LatLng pos = new LatLng(DensityUtil.convertToFloat(latitude), DensityUtil.convertToFloat(longitude));
        mapView = findViewById(R.id.searchmap);
        // The saved state must go to mapView.onCreate before getMap is used to configure the map
        // below.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 18));

        //map
        mapView.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The camera target at the end of each pan or zoom becomes the center of a fresh
                // nearby search, so every completed move replaces addressList.
                double latitude = cameraPosition.target.latitude;
                double longitude = cameraPosition.target.longitude;
                searchPOI(latitude,longitude);
            }
        });

        //list
        final FSSearchAddressListAdapter adapter = new FSSearchAddressListAdapter(this,R.layout.friendrequest_item,addressList);
        ListView listView = findViewById(R.id.searchaddress_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into addressList because the adapter was built on
                // that same list.
                Map<String,String> item = addressList.get(position);
                //设置返回值
                Intent intent = new Intent();
                // The result keys match the row keys. Latitude and longitude are passed back as
                // the strings produced by Double.toString.
                intent.putExtra("building",item.get("building"));
                intent.putExtra("address",item.get("address"));
                intent.putExtra("latitude",item.get("latitude"));
                intent.putExtra("longitude",item.get("longitude"));
                setResult(RESULT_OK,intent);
                FSSelectLocationActivity.this.finish();
            }
        });
        //////////////////////// 关键字列表
        final FSSearchKeyAddressListAdapter keyAdapter = new FSSearchKeyAddressListAdapter(this,R.layout.friendrequest_item,keyAddressList);
        this.keyListView = findViewById(R.id.keylistview);
        keyListView.setAdapter(keyAdapter);
        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes keyAddressList because keyAdapter was built on that list.
                Map<String,String> item = keyAddressList.get(position);
                //设置返回值
                Intent intent = new Intent();
                intent.putExtra("building",item.get("building"));
                intent.putExtra("address",item.get("address"));
                intent.putExtra("latitude",item.get("latitude"));
                intent.putExtra("longitude",item.get("longitude"));
                setResult(RESULT_OK,intent);
                FSSelectLocationActivity.this.finish();
            }
        });


        //Layout dingwei
        FSRoundLinearLayout dingweiLayout = findViewById(R.id.dingwei_layout);
        dingweiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locate button loads the user's own FSFriend record through a database helper
                // for user_db, version 1, and recenters at zoom 18. The camera listener then runs
                // a nearby search for that spot.
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(FSSelectLocationActivity.this, "user_db", 1);
                FSFriend me = FSFriendManager.getInstance().getSelf(FSSelectLocationActivity.this,dbHelper);
                LatLng pos = new LatLng(DensityUtil.convertToFloat(me.latitude), DensityUtil.convertToFloat(me.longitude));
                mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 18));
            }
        });
    }

    //地图搜索
    public void searchPOI(double lat,double lon) {
        // The keyword, type and city are all empty strings, so only the circular bound set below
        // limits the results.
        PoiSearch.Query searchQuery = new PoiSearch.Query("", "", "");
        // 设置每页显示的条目数量
        searchQuery.setPageSize(30);
        // 设置查询第几页
        searchQuery.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this, searchQuery);
        // The circle is centered on the given point with a radius of 200.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(lat,lon), 200);
        poiSearch.setBound(searchBound);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // If resultCode is not 1000 or poiResult is null, the list keeps its previous
                // rows.
                if(resultCode == 1000) {
                    if ((poiResult != null)) {
                        // The list is cleared in place before refilling, so rows from the previous
                        // camera position disappear and the adapter's reference stays valid.
                        addressList.clear();
                        List<PoiItem> poiItemList = poiResult.getPois();
                        for (int i = 0; i < poiItemList.size(); ++i) {
                            PoiItem item = poiItemList.get(i);
                            String building = item.getTitle();
                            String address = item.getSnippet();
                            String latitude = Double.toString(item.getLatLonPoint().getLatitude());
                            String longitude = Double.toString(item.getLatLonPoint().getLongitude());
                            // Double.toString never yields an empty string, so in practice this
                            // drops POIs whose title or snippet is empty.
                            if ((building.length() > 0) && (address.length() > 0) && (latitude.length() > 0) && (longitude.length() > 0)) {
                                Map<String,String> map = new HashMap();
                                map.put("building",building);
                                map.put("address",address);
                                map.put("latitude",latitude);
                                map.put("longitude",longitude);
                                addressList.add(map);
                            }
                        }
                        // The ListView is looked up again by id because initView keeps it only in
                        // a local variable.
                        ListView listView = FSSelectLocationActivity.this.findViewById(R.id.searchaddress_listview);
                        ((FSSearchAddressListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
            }
        });
        // The search runs asynchronously, and the listener above applies the results when they
        // arrive.
        poiSearch.searchPOIAsyn();
    }

    //地图关键字搜索
    public void searchPOIWithKey(final String keyword) {
        // The keyword is recorded before the request is sent, so a reply can compare its own
        // keyword with the latest one.
        searchKeyword = keyword;
        InputtipsQuery inputquery = new InputtipsQuery(keyword, null);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rcode) {
                // A reply for an older keyword than the last one searched is dropped.
                if (rcode == 1000 && keyword.equals(searchKeyword)) {// 正确返回
                    if (tipList != null) {
                        keyAddressList.clear();
                        for (int i = 0; i < tipList.size(); ++i) {
                            Tip tip = tipList.get(i);
                            // Tips without a POI id or a point are skipped, because a row needs
                            // coordinates to return.
                            if((tip.getPoiID() == null) || (tip.getPoint() == null)) {
                                continue;
                            }
                            String name = tip.getName();
                            String address = tip.getAddress();
                            String district = tip.getDistrict();
                            String latitude = Double.toString(tip.getPoint().getLatitude());
                            String longitude = Double.toString(tip.getPoint().getLongitude());
                            if ((name.length() > 0) && (address.length() > 0) && (latitude.length() > 0) && (longitude.length() > 0)) {
                                Map<String,String> map = new HashMap();
                                map.put("building",name);
                                // The district and address are joined with no separator. For
                                // example, district "North District" and address "Main Road"
                                // become "North DistrictMain Road".
                                map.put("address",district + address);
                                map.put("latitude",latitude);
                                map.put("longitude",longitude);
                                keyAddressList.add(map);
                            }
                        }
                        ((FSSearchKeyAddressListAdapter) keyListView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
        // The request runs asynchronously, so the listener may run after a newer keyword has been
        // typed, and then the keyword check drops the reply.
        inputTips.requestInputtipsAsyn();
    }

}
