// Stand-in for TUIKit's TitleBarLayout: a row of three text views (left, middle, right titles).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView left;
    private final TextView middle;
    private final TextView right;

    /**
     * The bar is built in code from three text views only; TUIKit's title bar also has left and
     * right icons.
     */
    public TitleBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        left = addTitle(Gravity.START | Gravity.CENTER_VERTICAL);
        middle = addTitle(Gravity.CENTER);
        right = addTitle(Gravity.END | Gravity.CENTER_VERTICAL);
        middle.setTextSize(17);
    }

    private TextView addTitle(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(gravity);
        view.setPadding(24, 24, 24, 24);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    @Override
    public void setTitle(String title, POSITION position) {
        TextView view = position == POSITION.LEFT ? left : position == POSITION.RIGHT ? right : middle;
        view.setText(title);
    }

    public TextView getMiddleTitle() {
        return middle;
    }
}
