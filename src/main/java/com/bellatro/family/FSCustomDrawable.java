/*
 * Wraps another drawable and draws it everywhere except inside a settable path, leaving a
 * transparent hole. Bounds, alpha and colour filter are forwarded to the wrapped drawable.
 * setSrcPath replaces the hole and asks for a redraw.
 */
package com.bellatro.family;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Draws the wrapped drawable (which may be null) with the area of the source path cut out, so
 * that area stays transparent.
 */
public class FSCustomDrawable extends Drawable {
    private final Drawable innerDrawable;
    /**
     * Starts as an empty path, so nothing is cut out until setSrcPath is called.
     */
    private Path srcPath = new Path();

    public FSCustomDrawable(Drawable innerDrawable) {
        this.innerDrawable = innerDrawable;
    }

    public void setSrcPath(Path srcPath) {
        this.srcPath = srcPath;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (innerDrawable != null) {
            innerDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (innerDrawable == null) {
            return;
        }
        // The canvas state is saved and restored around the inner draw so the cut-out does not
        // clip whatever the canvas draws afterwards.
        canvas.save();
        // From API 26 clipOutPath is used; older levels get the same exclusion through clipPath
        // with DIFFERENCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(srcPath);
        } else {
            canvas.clipPath(srcPath, Region.Op.DIFFERENCE);
        }
        innerDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (innerDrawable != null) {
            innerDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (innerDrawable != null) {
            innerDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the cut-out leaves transparent pixels whatever the inner drawable
        // is.
        return PixelFormat.TRANSLUCENT;
    }
}
