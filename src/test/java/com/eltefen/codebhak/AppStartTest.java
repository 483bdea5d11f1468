/*
 * Robolectric test of a first launch. It starts MainActivity through TestSupport, checks that the
 * dictionary counts as installed and that the first row of the home list reads "hello", then
 * closes the drawer and draws the whole window into target/home-screenshot.png. The fixed 360x640
 * dp xhdpi qualifiers and native graphics mode make that picture show the screen as it would
 * really render.
 */
package com.eltefen.codebhak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.data.DatabaseConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.R;

/** The start: a fresh install downloads the dictionary from the stub server and Home lists its words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void freshInstallDownloadsDictionaryAndShowsHomePage() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        assertTrue(DatabaseConfig.isInstalled(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is laid out here so that getChildAt(0) finds a row to read.
        TestSupport.layout(list);
        TextView first = list.getChildAt(0).findViewById(R.id.phraseText);
        assertEquals("hello", first.getText().toString());

        // The camera drawer opens by itself on a first start; close it as a user would.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // The condition is always true and the timeout is zero, so this call matters only for the
        // idling it does before drawing.
        TestSupport.idleUntil(() -> true, 0);
        View root = activity.getWindow().getDecorView();
        // At xhdpi there are 2 px per dp, so the 360x640 dp screen makes a bitmap of about
        // 720x1280 px.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the test's working directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home-screenshot.png")) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
