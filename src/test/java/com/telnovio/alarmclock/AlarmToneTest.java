/*
 * Robolectric tests that drive the alarm editor, AlarmActivity, through its three tone choices:
 * the system ringtone picker, the music list dialog (RingtonePicker) with its preview player, and
 * the YouTube search dialog. Each test then presses Save and reads the stored Alarm back through
 * AlarmLab. The tests share three kinds of state: the static Media.rows served under the
 * MediaStore authority, the ShadowMediaPlayer media info that lets previews play, and the
 * youtube.searchBaseUrl system property that points at a local HTTP server. Song loading and
 * searching finish off the main thread, so the helpers poll, sleeping and idling the main looper,
 * instead of idling once.
 */
package com.telnovio.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telnovio.stubs.YouTubeSearchStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 9: the editor's tone buttons - system ringtone picker, music picker (RingtonePicker) and YouTube search. */
@RunWith(RobolectricTestRunner.class)
public class AlarmToneTest {

    private Application app;
    /**
     * Stays null unless startYouTube ran; tearDown uses that null check to decide whether there is
     * a server to stop.
     */
    private HttpServer youTube;

    @Before
    public void setUp() throws Exception {
        // Must run before storeAlarm, so the alarm goes into a fresh AlarmLab and not one left
        // over from an earlier test.
        AppTestSupport.resetAlarmLab();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (youTube != null) {
            // stop(0) closes the server without waiting; only startYouTube sets the property, so
            // it is cleared in the same branch.
            youTube.stop(0);
            System.clearProperty("youtube.searchBaseUrl");
        }
    }

    @Test
    public void ringtonePickerResultIsShownAndSaved() throws Exception {
        // A row is {_id, title, _display_name, _data}; id 7 matches the last segment of the picked
        // URI, so the provider's id filter returns exactly this row.
        Media.rows = new Object[][]{{7L, "Morning Bell", "morning_bell.ogg", "/system/media/audio/alarms/morning_bell.ogg"}};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // ShadowMediaPlayer plays only sources it has media info for, so the picked content URI is
        // registered before the editor can preview or use it.
        playable(DataSource.toDataSource(app, picked));
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "ring", true);
        Activity editor = openEditor(alarm);

        editor.findViewById(R.id.rbRingtone).performClick();
        // Clicking the ringtone button starts the system picker for a result with request code 1,
        // which the next lines check before answering.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        assertEquals(1, request.requestCode);
        // Simulates the picker returning with the chosen URI in EXTRA_RINGTONE_PICKED_URI.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // The title comes from the provider's "title" column; both switcher texts are searched
        // because the shown index is unreliable here.
        assertTrue(toneRow(editor).toString(), toneRow(editor).contains("Morning Bell"));

        Alarm saved = save(editor, alarm);
        // Across these tests the tone type is 1 for a ringtone, 2 for music and 3 for a YouTube
        // video.
        assertEquals(1, saved.getToneType());
        assertEquals(picked, saved.getAlarmTone());
    }

    @Test
    public void musicPickerListsTheSongsPreviewsATapAndOkSavesIt() throws Exception {
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "music", true);
        Activity editor = openEditor(alarm);
        RingtonePicker picker = openMusicPicker(editor, "Alpha", "Beta");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ListView list = dialog.findViewById(android.R.id.list);

        // A frequency of exactly one shows the dialog was not shown twice.
        assertEquals(1, Collections.frequency(ShadowDialog.getShownDialogs(), dialog));
        assertEquals(2, list.getAdapter().getCount());
        // With only two songs the search button is GONE; the eleven-song test below does click it.
        assertEquals(View.GONE, dialog.findViewById(R.id.ibSearchMusic).getVisibility());
        // Position 1 is Beta; the tap must start its preview.
        tap(list, 1);
        assertTrue(preview(picker).isPlaying());
        // The player is captured before OK so its shadow state can still be read after the dialog
        // closes; END means it was released.
        MediaPlayer player = preview(picker);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // For music the tone row shows the display name, "Beta.mp3".
        assertTrue(toneRow(editor).contains("Beta.mp3"));
        // Reopened, the picker preselects Beta; OK without a tap keeps it with its title (checked below).
        editor.findViewById(R.id.llRingtone).performClick();
        ((AlertDialog) waitForMusicPicker(editor).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the result reach the editor before Save.
        idle();

        Alarm saved = save(editor, alarm);
        assertEquals(2, saved.getToneType());
        // A music tone is stored as the song's _data path, not as a content URI.
        assertEquals("/sdcard/Music/Beta.mp3", saved.getAlarmTone().toString());
        assertEquals("Beta.mp3", saved.getToneTitle());
    }

    @Test
    public void moreThanTenSongsAreSearchedAndTheTapPicksTheFilteredSong() throws Exception {
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "search", true);
        Activity editor = openEditor(alarm);
        // Eleven songs; only "Echo" and "Kilo Echo" contain "echo" when case is ignored.
        RingtonePicker picker = openMusicPicker(editor, "Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot",
                "Golf", "Hotel", "India", "Juliet", "Kilo Echo");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ListView list = dialog.findViewById(android.R.id.list);

        // The search button reveals the search field, and typing into it filters the list.
        dialog.findViewById(R.id.ibSearchMusic).performClick();
        ((EditText) dialog.findViewById(R.id.etSearchMusicMaterial)).setText("echo");
        assertEquals(2, list.getAdapter().getCount());
        // In the filtered list, position 1 is "Kilo Echo.mp3", while in the full list it would be
        // Bravo. Saving Kilo Echo therefore proves that the tap is mapped through the filter.
        assertEquals("Kilo Echo.mp3", list.getAdapter().getItem(1));
        tap(list, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("/sdcard/Music/Kilo Echo.mp3", save(editor, alarm).getAlarmTone().toString());
    }

    @Test
    public void cancelAndBackStopThePreviewAndKeepTheTone() throws Exception {
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "cancel", true);
        Activity editor = openEditor(alarm);
        RingtonePicker picker = openMusicPicker(editor, "Alpha", "Beta");
        // Starts a Beta preview, so Cancel has something to stop.
        tap((ListView) picker.getDialog().findViewById(android.R.id.list), 1);
        MediaPlayer player = preview(picker);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before the player state is read.
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // The tone row opens the picker again; Back closes it.
        editor.findViewById(R.id.llRingtone).performClick();
        // A new picker instance, so its own player is fetched again.
        picker = waitForMusicPicker(editor);
        tap((ListView) picker.getDialog().findViewById(android.R.id.list), 1);
        player = preview(picker);
        // Back is sent straight to the dialog, the same path as the hardware Back key.
        picker.getDialog().onBackPressed();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Switching to music chose the first song; neither Cancel nor Back changed it.
        assertEquals("/sdcard/Music/Alpha.mp3", save(editor, alarm).getAlarmTone().toString());
    }

    @Test
    public void rotationReleasesThePreview() throws Exception {
        Activity editor = openEditor(AppTestSupport.storeAlarm(7, 0, "rotate", true));
        RingtonePicker picker = openMusicPicker(editor, "Alpha", "Beta");
        tap((ListView) picker.getDialog().findViewById(android.R.id.list), 1);
        MediaPlayer player = preview(picker);
        assertTrue(player.isPlaying());

        // recreate destroys the activity and its dialog fragment; the test requires that to
        // release the preview player.
        editor.recreate();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void musicWithoutStoragePermissionAsksAndOpensThePickerOnGrant() throws Exception {
        // The provider is set up without granting READ_EXTERNAL_STORAGE, so choosing music must
        // first ask for it.
        Media.rows = songs("Alpha", "Beta");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "permission", true);
        Activity editor = openEditor(alarm);
        editor.findViewById(R.id.rbMusic).performClick();

        ShadowActivity.IntentForResult request = null;
        // Polls for up to about 3 s (300 rounds of 10 ms) until the editor has started the
        // permission request.
        for (int i = 0; i < 300 && request == null; i++) {
            Thread.sleep(10);
            idle();
            request = shadowOf(editor).getNextStartedActivityForResult();
        }
        // Robolectric records requestPermissions as an activity started for a result with this
        // action; the editor uses request code 10.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
        assertEquals(10, request.requestCode);
        // No picker fragment may exist before the permission is answered.
        assertNull(editor.getFragmentManager().findFragmentByTag("dialog"));

        // The system's permission screen answers: granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result carries the permission names and grant results in the platform's extras,
        // which the activity turns into a permission callback.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        RingtonePicker picker = waitForMusicPicker(editor);
        assertEquals(2, ((ListView) picker.getDialog().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicPickerRowsAreDarkTextOnALightDialog() throws Exception {
        Activity editor = openEditor(AppTestSupport.storeAlarm(7, 0, "colours", true));
        RingtonePicker picker = openMusicPicker(editor, "Alpha", "Beta");
        ListView list = picker.getDialog().findViewById(android.R.id.list);
        TextView row = (TextView) list.getChildAt(0);
        View root = picker.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Samples 2 px inside the row's right edge at mid-height, likely past the text. For
        // example, a row at window position (24, 100), 500 wide and 48 high, gives pixel (522,
        // 124). Window coordinates match the bitmap because the whole decor view is drawn at its
        // origin.
        int background = bitmap.getPixel(at[0] + row.getWidth() - 2, at[1] + row.getHeight() / 2);

        assertEquals(Color.BLACK, row.getCurrentTextColor());
        // Color.luminance ranges from 0 to 1, so above 0.6 counts as light; the message gives the
        // pixel in hex.
        assertTrue(Integer.toHexString(background), Color.luminance(background) > 0.6f);
    }

    @Test
    public void youTubeSearchShowsTheMatchesAndTheChosenVideoIsSaved() throws Exception {
        // Each array is {videoId, title} for the local search server.
        startYouTube(new String[]{"vidMorning01", "Morning Birds"}, new String[]{"vidRain00002", "Rain & Birds"},
                new String[]{"vidPiano0003", "Morning Piano"});
        Alarm alarm = AppTestSupport.storeAlarm(7, 0, "video", true);
        Activity editor = openEditor(alarm);
        Dialog dialog = openYouTubeSearch(editor);
        ListView results = dialog.findViewById(R.id.lvYoutubeResults);

        search(dialog, "morning");
        // The expected lists require every query word to match, in any order, ignoring case:
        // "birds rain" leaves out Morning Birds.
        assertEquals(Arrays.asList("Morning Birds", "Morning Piano"), items(results));
        search(dialog, "birds rain");
        assertEquals(Arrays.asList("Rain & Birds"), items(results));
        // The click picks the first result and closes the search; the tone row then shows the
        // video title.
        results.performItemClick(null, 0, 0);
        assertTrue(toneRow(editor).contains("Rain & Birds"));

        Alarm saved = save(editor, alarm);
        assertEquals(3, saved.getToneType());
        // A YouTube tone is stored as the bare video id, with the title kept separately.
        assertEquals("vidRain00002", saved.getAlarmTone().toString());
        assertEquals("Rain & Birds", saved.getToneTitle());
    }

    @Test
    public void youTubeSearchSaysWhenNothingMatchesOrTheServiceFails() throws Exception {
        startYouTube(new String[]{"vidMorning01", "Morning Birds"});
        Dialog dialog = openYouTubeSearch(openEditor(AppTestSupport.storeAlarm(7, 0, "video", true)));
        TextView status = dialog.findViewById(R.id.tvYoutubeSearchStatus);

        search(dialog, "thunder");
        // No match shows the no-results text in the status view.
        assertEquals(app.getString(R.string.youtube_no_results), status.getText().toString());
        search(dialog, "morning");
        // A search with matches hides the status view again.
        assertEquals(View.GONE, status.getVisibility());
        // Stopping the server makes the next search fail with a connection error.
        youTube.stop(0);
        search(dialog, "birds");
        assertEquals(app.getString(R.string.youtube_search_error), status.getText().toString());
        // After the failure the list is empty, even though the previous search had one result.
        assertEquals(0, ((ListView) dialog.findViewById(R.id.lvYoutubeResults)).getAdapter().getCount());
    }

    // --- helpers ---

    /** MediaStore stand-in: rows {_id, title, _display_name, _data}; an id in the address selects one row. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates reads whatever the test
         * assigned; an empty array by default.
         */
        static Object[][] rows = new Object[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> columns = Arrays.asList("_id", "title", "_display_name", "_data");
            // The cursor has exactly the requested columns, in the requested order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // Only an all-digit last segment is read as an item id. For example, ".../media/7"
                // keeps just the row with id 7, while ".../media" returns every row.
                if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != (Long) row[0]) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns outside the four known ones come back as null. For example,
                    // projection {"_data", "title"} gives {row[3], row[1]}.
                    values[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are served: the methods below return null or 0 and never change rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds one row per name with ids from 1. For example, "Alpha" gives {1L, "Alpha",
     * "Alpha.mp3", "/sdcard/Music/Alpha.mp3"}.
     */
    private static Object[][] songs(String... names) {
        Object[][] rows = new Object[names.length][];
        for (int i = 0; i < names.length; i++) {
            String path = "/sdcard/Music/" + names[i] + ".mp3";
            rows[i] = new Object[]{(long) i + 1, names[i], names[i] + ".mp3", path};
            // Each song's file path is also made playable, so previews of it work.
            playable(DataSource.toDataSource(path));
        }
        return rows;
    }

    private static void playable(DataSource source) {
        // MediaInfo(60000, 0) means a 60 s duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private Activity openEditor(Alarm alarm) {
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("com.fux.alarmclock.alarm_id", alarm.getId());
        // setup drives the activity through create, start, resume and visible, so its views can be
        // clicked at once.
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    private Alarm save(Activity editor, Alarm alarm) {
        editor.findViewById(R.id.btnSave).performClick();
        idle();
        // Reloads by id, so the test checks what Save stored and not the object passed in.
        return AlarmLab.get(app).getAlarm(alarm.getId());
    }

    /** Both texts of the tone row's switcher (Robolectric's ViewAnimator shadow keeps its own shown index). */
    private static List<String> toneRow(Activity editor) {
        TextSwitcher row = editor.findViewById(R.id.tvAlarmPicked);
        return Arrays.asList(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
    }

    /**
     * The rows must be set before the provider is registered, and the permission granted before
     * the click, so the editor opens the picker directly.
     */
    private RingtonePicker openMusicPicker(Activity editor, String... names) throws Exception {
        Media.rows = songs(names);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.rbMusic).performClick();
        return waitForMusicPicker(editor);
    }

    /** The song list loads on an AsyncTask, which then opens the picker. */
    private static RingtonePicker waitForMusicPicker(Activity editor) throws Exception {
        // Polls for up to about 3 s, then fails with an AssertionError.
        for (int i = 0; i < 300; i++) {
            idle();
            DialogFragment picker = (DialogFragment) editor.getFragmentManager().findFragmentByTag("dialog");
            // The fragment can be found before its dialog is created or shown, so all three
            // conditions are checked.
            if (picker != null && picker.getDialog() != null && picker.getDialog().isShowing()) {
                return (RingtonePicker) picker;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the music picker did not open");
    }

    private static void tap(ListView list, int position) {
        // performItemClick needs a row view, so the adapter builds one; the position also serves
        // as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static MediaPlayer preview(RingtonePicker picker) throws Exception {
        // Reads the picker's private player field, because the preview player is not otherwise
        // reachable.
        Field player = RingtonePicker.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(picker);
    }

    private void startYouTube(String[]... videos) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back for the base URL.
        youTube = YouTubeSearchStub.start(0, Arrays.asList(videos));
        System.setProperty("youtube.searchBaseUrl", "http://127.0.0.1:" + youTube.getAddress().getPort());
    }

    private static Dialog openYouTubeSearch(Activity editor) {
        editor.findViewById(R.id.rbYouTube).performClick();
        // Runs the pending fragment transaction, so the "searchYouTube" fragment is there to be
        // looked up.
        editor.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) editor.getFragmentManager().findFragmentByTag("searchYouTube")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the query, presses Search and waits until the answer is shown (the button is enabled again). */
    private static void search(Dialog dialog, String query) throws Exception {
        ((EditText) dialog.findViewById(R.id.etYoutubeSearch)).setText(query);
        // The editor disables Search while a request runs; a disabled button right after the click
        // shows the search started. The wait lasts up to about 5 s.
        View button = dialog.findViewById(R.id.btnYoutubeSearch);
        button.performClick();
        assertFalse(button.isEnabled());
        for (int i = 0; i < 500 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(button.isEnabled());
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static void idle() {
        // Runs the tasks already queued on the paused main looper; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
