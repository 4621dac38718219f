/*
 * Builds, shows and returns a loading dialog with a spinner above a message, and dismisses it
 * through closeDialog. The caller keeps the returned Dialog and passes it to closeDialog when its
 * work ends.
 */
package com.bellatro.family;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The modal "loading" dialog shown while a request runs.
 */
public class DialogHUD {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#000000"));
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // Neither the back key nor a touch outside closes it, so the dialog stays up until
        // closeDialog or dismiss is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // A null or already hidden dialog is ignored, so calling this twice does nothing the
        // second time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
