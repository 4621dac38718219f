/*
 * Lays out rows for keyword search results, where each map supplies a "building" and an "address"
 * string. For each position getView inflates the given layout, forces a 54dp row height and places
 * the building label at the top and the address label at the bottom of R.id.item_container.
 * Because the constructor stores the same list it passes to ArrayAdapter, the inherited count
 * matches the positions read from poiList.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/*
    @brief 搜索关键字列表适配类
*/

public class FSSearchKeyAddressListAdapter extends ArrayAdapter<Map<String, String>> {

    private int resourceId;
    private Context context;

    /**
     * Holds the result maps; getView fetches the one at the requested position.
     */
    private List<Map<String, String>> poiList = null;

    // 构造函数
    public FSSearchKeyAddressListAdapter(Context _context, int _textViewResourceId, List<Map<String, String>> _objects) {
        super(_context, _textViewResourceId, _objects);

        resourceId = _textViewResourceId;
        context = _context;
        poiList = _objects;
    }

    public Context getTheContext() {
        return context;
    }

    // 具体到每个item被滚动到屏幕里面时，触发该函数
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View item = inflater.inflate(resourceId, parent, false);
        // The row height is fixed instead of wrapping, because both labels have a fixed 20dp
        // height: 5 + 20 at the top and 20 + 5 at the bottom of the 54dp row leave 4dp between
        // them.
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 54));
        item.setLayoutParams(itemParams);

        RelativeLayout Row = item.findViewById(R.id.item_container);

        Map<String, String> poi = poiList.get(position);

        // Values come from the "building" and "address" keys only; other keys in the map are not
        // shown.
        String building = poi.get("building");
        String address = poi.get("address");

        // 栋
        RelativeLayout.LayoutParams building_params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 20)));
        building_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        building_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        building_params.leftMargin = DensityUtil.dip2px(getContext(), 10);
        building_params.topMargin = DensityUtil.dip2px(getContext(), 5);
        TextView buildingTextView = new TextView(getContext());
        buildingTextView.setLayoutParams(building_params);
        buildingTextView.setText(building);
        buildingTextView.setTextSize(16);
        buildingTextView.setTextColor(Color.parseColor("#000000"));
        Row.addView(buildingTextView);

        // 地址
        RelativeLayout.LayoutParams address_params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 20)));
        // Bottom-left anchoring keeps the address 5dp above the row's lower edge whatever the
        // building text holds.
        address_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        address_params.leftMargin = DensityUtil.dip2px(getContext(), 10);
        address_params.bottomMargin = DensityUtil.dip2px(getContext(), 5);
        TextView addressTextView = new TextView(getContext());
        addressTextView.setLayoutParams(address_params);
        addressTextView.setText(address);
        // The address text is smaller (14sp) and grey, set apart from the black 16sp building
        // text.
        addressTextView.setTextSize(14);
        addressTextView.setTextColor(Color.parseColor("#959595"));
        Row.addView(addressTextView);

        return item;
    }

}
