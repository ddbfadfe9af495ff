/*
 * Drives the app from SplashActivity through each activity it starts in turn, and stops on the
 * first screen that starts nothing further. It uses the inherited idle, launch and texts helpers,
 * reports that screen on standard output and renders it with native graphics into a PNG.
 */
package siddharth.com.schooldriverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import siddharth.com.schooldriverapp.activity.SplashActivity;

/**
 * The README's start command: launches the app from its launcher activity under Robolectric,
 * follows the screens it opens, prints the one it reaches with its texts and saves a screenshot
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each pass moves one screen on,
        // and the loop ends once the current screen has started nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = launch(next);
        }
        View root = screen.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // createBitmap throws IllegalArgumentException when width or height is 0, so the root must
        // already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing there.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
