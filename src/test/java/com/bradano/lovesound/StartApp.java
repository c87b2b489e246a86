/*
 * Renders WelcomeActivity in a native-graphics Robolectric run, waits until its pager has an
 * adapter and ImageLoader's memory cache holds at least one entry, then prints and screenshots it.
 * A tv_look click yields an intent that builds MainActivity, which is shown the same way once it
 * has text and more than one list row. show prints the visible texts and draws the decor view to a
 * PNG under target/.
 */
package com.bradano.lovesound;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.AppTestBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, runs the launcher WelcomeActivity as
 * Android would, prints the visible texts of the screen and writes target/start-welcome.png; then
 * taps 随便看看 (tv_look) and does the same for MainActivity (target/start-main.png).
 * Named so that surefire's default includes leave it out of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleUntil(() -> welcome.viewpager.getAdapter() != null
                && !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        show(welcome, "start-welcome");
        welcome.findViewById(R.id.tv_look).performClick();
        // getNextStartedActivity only reports the intent the click fired; Robolectric does not
        // launch it, so MainActivity is built from that intent here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        idleUntil(() -> texts(main.getWindow().getDecorView(), new StringBuilder()).length() > 0
                && main.findViewById(R.id.listview) != null
                && ((android.widget.ListView) main.findViewById(R.id.listview)).getCount() > 1);
        show(main, "start-main");
    }

    private static void show(Activity activity, String name) throws Exception {
        idleUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ":\n"
                + texts(root, new StringBuilder()));
        // Exact specs force a 720x1280 layout whatever the test window is, so the view fills the
        // bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target/ does not exist,
        // FileOutputStream throws.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE prunes its whole subtree. Each
     * non-empty TextView adds one line.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
