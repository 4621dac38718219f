/*
 * Rounds its corners by installing an outline provider that describes a rounded rectangle of the
 * view's size and turning on outline clipping.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose setCornerRadius clips it, background and children, to a rounded
 * rectangle.
 */
public class FSRoundLinearLayout extends LinearLayout {
    private int cornerRadius;

    public FSRoundLinearLayout(Context context) {
        super(context);
    }

    public FSRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the size when the outline is computed rather than when setCornerRadius
                // runs, so calling it before layout still works.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
        // Forces the outline to be rebuilt so a new radius takes effect at once.
        invalidateOutline();
    }
}
