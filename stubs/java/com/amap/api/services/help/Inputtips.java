// Stand-in for the AMap SDK's Inputtips (the server side): suggests the places of the local place data whose
// name holds the keyword (none for an empty keyword). Answers with code 1000, posted to the main looper.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        if (!query.keyword.isEmpty()) {
            for (Places.Place place : Places.all()) {
                if (place.name.contains(query.keyword)) {
                    tips.add(new Tip(place));
                }
            }
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, Places.OK);
                }
            }
        });
    }
}
