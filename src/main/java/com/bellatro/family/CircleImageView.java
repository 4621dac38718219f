package com.bellatro.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;

/**
 * The avatar view: an ImageView drawn as a circle (de.hdodenhof's CircleImageView).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the downloaded avatar of a number, or the default headerimage when there is none.
     */
    public void setHeaderImage(String number) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_" + number + "_header.jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.headerimage);
        }
    }
}
