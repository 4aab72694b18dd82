/*
 * Drives the launch path and snapshots two screens. start opens the launcher screen and records
 * it, pages the intro ViewPager to its last page, clicks that page's button, then records the
 * screen it opens. show prints the activity's class and every text under its decor view, then
 * draws the view into a bitmap and writes it as a PNG.
 */
package com.raltator.jobnowchina;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in server, then the app
 * as Android would (App, then the manifest's launcher activity), prints the visible texts of the
 * screen and writes a picture of it to target/start.png; then presses the intro's last button and
 * does the same for the screen it opens (target/start-next.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity launch = launch();
        show(launch, "target/start.png");
        ViewPager pager = launch.findViewById(R.id.view);
        // The button is clicked only after paging to the last index, the count minus one, which is
        // 3 for a four-page adapter.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        launch.findViewById(R.id.button).performClick();
        show(next(launch), "target/start-next.png");
    }

    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // A decor view that has not been laid out reports a size of 0, so 480 by 800 is used
        // instead, because createBitmap rejects a zero width or height.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so the white fill gives views without their
        // own background a visible backdrop in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
