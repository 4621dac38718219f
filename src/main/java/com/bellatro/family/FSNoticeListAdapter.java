/*
 * Builds each row of a list of FSGeoFence entries: it inflates the row layout given to the
 * constructor and adds three text views to its R.id.item_container, showing the remark, the
 * building and the address. The constructor keeps the same list it hands to ArrayAdapter, so the
 * superclass's row count and the fenceList.get(position) lookup in getView index the same entries.
 * Every label is built in code with RelativeLayout rules and dp margins converted through
 * DensityUtil.dip2px, so the layout file only has to supply the container.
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

/*
    @brief 网格围栏列表适配类
*/

public class FSNoticeListAdapter extends ArrayAdapter<FSGeoFence> {

    /**
     * Passed to ArrayAdapter as a text view resource, but inflated here as the whole row layout on
     * every getView call.
     */
    private int resourceId;
    private Context context;

    /**
     * Same list object the superclass receives; getView reads the fence for a row from it by
     * position.
     */
    private List<FSGeoFence> fenceList = null;

    // 构造函数
    public FSNoticeListAdapter(Context _context, int _textViewResourceId, List<FSGeoFence> _objects) {
        super(_context, _textViewResourceId, _objects);

        resourceId = _textViewResourceId;
        context = _context;
        fenceList = _objects;
    }

    public Context getTheContext() {
        return context;
    }

    // 具体到每个item被滚动到屏幕里面时，触发该函数
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating against parent without attaching lets the list attach the returned view
        // itself; the params set next then replace the layout's own size with full width and
        // wrap-content height, so the row grows to fit its three lines.
        View item = inflater.inflate(resourceId, parent, false);
        AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParams);

        // The inflated layout must contain a RelativeLayout with this id, because all three labels
        // are added to it.
        RelativeLayout Row = item.findViewById(R.id.item_container);

        FSGeoFence fence = fenceList.get(position);

        // 备注
        RelativeLayout.LayoutParams remark_parames = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // All three labels are pinned to the top-left and stacked only by top margins: remark at
        // 5dp, building at 30dp and address at 55dp, each 10dp from the left edge.
        remark_parames.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        remark_parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        remark_parames.topMargin = DensityUtil.dip2px(getContext(), 5);
        remark_parames.leftMargin = DensityUtil.dip2px(getContext(), 10);
        TextView remarkTextView = new TextView(getContext());
        remarkTextView.setLayoutParams(remark_parames);
        remarkTextView.setText(fence.remark);
        remarkTextView.setTextSize(17);
        remarkTextView.setTextColor(Color.parseColor("#000000"));
        Row.addView(remarkTextView);

        // 栋
        RelativeLayout.LayoutParams building_parames = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        building_parames.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        building_parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        building_parames.topMargin = DensityUtil.dip2px(getContext(), 30);
        building_parames.leftMargin = DensityUtil.dip2px(getContext(), 10);
        TextView buildingTextView = new TextView(getContext());
        buildingTextView.setLayoutParams(building_parames);
        buildingTextView.setText(fence.building);
        buildingTextView.setTextSize(16);
        buildingTextView.setTextColor(Color.parseColor("#000000"));
        Row.addView(buildingTextView);

        // 地址
        RelativeLayout.LayoutParams address_parames = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Aligning to both top and bottom stretches the address box from 55dp below the top to 5dp
        // above the bottom, and the bottom margin leaves that 5dp of space under the last line.
        address_parames.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address_parames.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        address_parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        address_parames.topMargin = DensityUtil.dip2px(getContext(), 55);
        address_parames.bottomMargin = DensityUtil.dip2px(getContext(), 5);
        address_parames.leftMargin = DensityUtil.dip2px(getContext(), 10);
        TextView addressTextView = new TextView(getContext());
        addressTextView.setLayoutParams(address_parames);
        addressTextView.setText(fence.address);
        addressTextView.setTextSize(14);
        // The address is the secondary line, drawn at 14sp in grey under the black 17sp remark and
        // 16sp building.
        addressTextView.setTextColor(Color.parseColor("#959595"));
        Row.addView(addressTextView);

        return item;
    }

}
