/*
 * Starts AppServer on port 4567 before the activity exists, so the requests made while
 * MainActivity starts have a server to reach. The single run method lays out the screen at a fixed
 * size, optionally taps the view whose resource name is given in app.click, then prints the
 * visible view tree through dump and renders the decor view into a bitmap.
 */
package com.bellatro.family;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a unit test (its name matches no surefire include): Robolectric is the host.
 * Starts the stand-in server, launches MainActivity, lets its main looper run, prints the texts on
 * screen and writes target/app.png.
 *   mvn -q test -Dtest=RunApp [-Dapp.click=navigation_me]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        AppServer.start(4567);
        // Set before the activity is built, so resources and layout use a 411 by 891 dp screen at
        // xxhdpi density.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        String click = System.getProperty("app.click");
        if (click != null) {
            // The name is turned into an id at run time. A name that matches no id resolves to 0,
            // findViewById finds nothing, and performClick throws a NullPointerException.
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // Sized from the laid-out decor view. NATIVE graphics mode is what makes draw produce real
        // pixels here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/app.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree, matching
        // what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews, including buttons, add their text, in quotes after the class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
