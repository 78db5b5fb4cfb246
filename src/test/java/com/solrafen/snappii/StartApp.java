/*
 * Runs the app under native graphics and reports its first screen. The waitFor on false only gives
 * loading time to pass. The root view is then measured exactly at its current size and drawn into
 * an ARGB_8888 bitmap.
 */
package com.solrafen.snappii;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches TabBottomAppActivity as the host does, prints what the
 * screen shows and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void run() throws Exception {
        TabBottomAppActivity activity = start();
        waitFor(() -> false);
        View root = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Tab: " + SnappiiApplication.getFormManager().getCurrentTab());
        System.out.println("Screen: " + texts(root));
        // Measuring with EXACTLY at the window's own width and height keeps the drawing at the
        // screen's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder is missing,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
