/*
 * Supplies AMap with a custom info window for every marker. It is a vertical layout on a shadow
 * background, with the marker's title in larger black text over its snippet in smaller grey text.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * The map's info window: the marker's title (the friend's name) over its snippet (the address).
 */
public class FSInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private final Context context;

    public FSInfoWindowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returning a full view here replaces the whole default window, frame included.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(context, 10);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(R.drawable.shadow);

        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextSize(17);
        title.setTextColor(Color.parseColor("#000000"));
        layout.addView(title);

        TextView snippet = new TextView(context);
        snippet.setText(marker.getSnippet());
        snippet.setTextSize(14);
        snippet.setTextColor(Color.parseColor("#959595"));
        layout.addView(snippet);
        return layout;
    }

    /**
     * Not consulted for content, since getInfoWindow always returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
