/*
 * Builds rows for address search results, each a map read through its "building" and "address"
 * keys. getView inflates the constructor's layout, fixes the row at 54dp high and adds two labels
 * to R.id.item_container: the building at the top and the address at the bottom. The list kept
 * here is the one handed to ArrayAdapter, so the superclass's count and poiList.get(position)
 * refer to the same entries.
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
    @brief 搜索地址列表适配类
*/

public class FSSearchAddressListAdapter extends ArrayAdapter<Map<String, String>> {

    private int resourceId;
    private Context context;

    /**
     * One map per row, indexed by position in getView.
     */
    private List<Map<String, String>> poiList = null;

    // 构造函数
    public FSSearchAddressListAdapter(Context _context, int _textViewResourceId, List<Map<String, String>> _objects) {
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
        // A fixed 54dp height fits two 20dp labels: the top one spans 5 to 25dp and the bottom one
        // 29 to 49dp, which leaves a 4dp gap between them and 5dp at each edge.
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 54));
        item.setLayoutParams(itemParams);

        RelativeLayout Row = item.findViewById(R.id.item_container);

        Map<String, String> poi = poiList.get(position);

        // Read by these exact keys; a map that lacks a key gives null, which goes straight to
        // setText.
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
        // The address is anchored to the row's bottom rather than placed below the building label,
        // so its position depends only on the fixed 54dp height.
        address_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        address_params.leftMargin = DensityUtil.dip2px(getContext(), 10);
        address_params.bottomMargin = DensityUtil.dip2px(getContext(), 5);
        TextView addressTextView = new TextView(getContext());
        addressTextView.setLayoutParams(address_params);
        addressTextView.setText(address);
        // The secondary line is drawn at 14sp in grey under the black 16sp building name.
        addressTextView.setTextSize(14);
        addressTextView.setTextColor(Color.parseColor("#959595"));
        Row.addView(addressTextView);

        return item;
    }

}
