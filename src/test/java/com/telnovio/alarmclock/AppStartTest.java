/*
 * Starts the app the way Android does: LauncherActivity is built, the activity it starts is
 * checked to be AlarmListActivityMaterial, and that list is built from the same intent. Before
 * anything launches, a local YouTube search server is started from stubs/youtube-videos.tsv, and
 * the system property points the app at it. After the loaders settle, the test prints every
 * visible text, checks that the stored alarm's label and time are shown, and writes a PNG of the
 * screen.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.telnovio.stubs.YouTubeSearchStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android does: MyAppClass, then the launcher activity, then the alarm list it hands over to.
 * Also the README's start command: with the YouTube search stand-in running, it prints the list's texts and
 * saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherLandsOnTheAlarmListShowingTheStoredAlarm() throws Exception {
        // The app's YouTube search is pointed at the search stand-in on this machine.
        HttpServer youTubeSearch = YouTubeSearchStub.start(0, YouTubeSearchStub.readVideos(new File("stubs/youtube-videos.tsv")));
        // The property must be set before the activities start, so any search they make goes to
        // the local port.
        System.setProperty("youtube.searchBaseUrl", "http://127.0.0.1:" + youTubeSearch.getAddress().getPort());
        // The alarm is stored in a fresh AlarmLab before launch, so the list can load it.
        AppTestSupport.resetAlarmLab();
        AppTestSupport.storeAlarm(7, 45, "Start test", true);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric only records the intent the launcher starts; the test builds that next
        // activity itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AlarmListActivityMaterial.class.getName(), next.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(AlarmListActivityMaterial.class, next).setup().get();
        // The list's data comes from loaders on a background pool, so plain looper idling would be
        // too early.
        AppTestSupport.idleLoaders();
        View root = list.getWindow().getDecorView();
        List<String> texts = AppTestSupport.texts(root);
        for (String text : texts) {
            System.out.println("screen: " + text);
        }
        assertTrue(texts.toString(), texts.contains("Start test"));
        // The alarm stored at 7:45 is expected in 12-hour form with a leading zero.
        assertTrue(texts.toString(), texts.contains("07:45 AM"));

        // setup has laid out the decor view, so its size is not zero; NATIVE mode gives real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, since FileOutputStream does not create it.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        youTubeSearch.stop(0);
        System.clearProperty("youtube.searchBaseUrl");
    }
}
