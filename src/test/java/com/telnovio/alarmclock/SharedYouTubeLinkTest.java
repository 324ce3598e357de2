/*
 * Robolectric tests that hand plain text to the app the way another app's share sheet would: the
 * intent is resolved through the package manager and the chosen activity is built with that
 * intent. share() resolves and builds the editor. save() clicks Save and reads back the single
 * stored row. setUp clears AlarmLab, so save's one-row check sees only that test's alarm. One test
 * follows a youtu.be link through to a saved alarm and the return to the list. The other checks
 * that a watch?v= link also yields the bare id, and that a non-YouTube link gets a dialog and
 * leaves the YouTube option unchecked.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Job 7: text shared to the app lands in the editor as a YouTube alarm, or gets the code's message. */
@RunWith(RobolectricTestRunner.class)
public class SharedYouTubeLinkTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the stored alarms, so save() finds exactly the one row this test created.
        AppTestSupport.resetAlarmLab();
    }

    /** Shares text as another app does: the system picks the activity that takes ACTION_SEND text/plain. */
    private Activity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        // Exactly one activity must accept ACTION_SEND text/plain; if a second matched, the
        // assertion would fail here.
        assertEquals(1, targets.size());
        // Making the intent explicit with the resolved class lets buildActivity start the very
        // activity the system picked.
        send.setClassName(app, targets.get(0).activityInfo.name);
        assertEquals(AlarmActivity.class.getName(), send.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(AlarmActivity.class, send).setup().get();
        // Runs work the activity posted during creation, such as the message dialog, before the
        // tests inspect the screen.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Clicks Save and returns the one stored alarm. */
    private Alarm save(Activity editor) {
        editor.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        List<Alarm> rows = AlarmLab.get(app).getAlarms();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void sharedYouTubeLinkSavesAYouTubeAlarmForThatVideo() {
        // The leading words and the si query surround the link so the test checks that only the
        // path segment is kept: the saved tone must be exactly "dQw4w9WgXcQ".
        Activity editor = share("Watch this! https://youtu.be/dQw4w9WgXcQ?si=Ab12Cd34");

        assertTrue(((RadioButton) editor.findViewById(R.id.rbYouTube)).isChecked());
        assertTrue(AppTestSupport.texts(editor.getWindow().getDecorView()).contains("YouTube video"));
        Alarm saved = save(editor);
        // 3 is the tone type that YouTubeAlarmTest treats as a YouTube alarm, and the video id is
        // stored as the tone Uri's text.
        assertEquals(3, saved.getToneType());
        assertEquals("dQw4w9WgXcQ", saved.getAlarmTone().toString());
        assertTrue(editor.isFinishing());
        // After saving, the editor finishes and the next activity it started must be the material
        // alarm list.
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), list.getComponent().getClassName());
    }

    @Test
    public void otherLinkFormsGiveTheVideoIdAndOtherTextGetsTheMessage() {
        // In the watch form the id comes from the v parameter; the &t=42s that follows must not
        // end up in the saved tone.
        Alarm saved = save(share("https://www.youtube.com/watch?v=M7lc1UVf-VE&t=42s"));
        assertEquals("M7lc1UVf-VE", saved.getAlarmTone().toString());

        Activity editor = share("https://example.com/a-cat-video");
        // getLatestDialog returns the most recently shown dialog, which here is the rejection
        // message.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Only YouTube videos are allowed",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertFalse(((RadioButton) editor.findViewById(R.id.rbYouTube)).isChecked());
    }
}
