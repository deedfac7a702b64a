package com.melvevo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server, the site setting pointed at it, and the launcher under
 * Robolectric. Run with `mvn -q test -Dtest=StartApp`; it writes target/start-screen.png and
 * prints the screen's texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("Server: " + server.baseUrl());
        NativeConsoleActivity activity = Robolectric.buildActivity(NativeConsoleActivity.class).setup().get();
        awaitText(activity, "Login");
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
        for (String text : texts(activity)) System.out.println("  " + text);
    }
}
