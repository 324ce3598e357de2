/*
 * Runs a YouTube search from a dialog and hands the chosen video back to the fragment that opened
 * it. A click or the keyboard's search action calls search, which reads the query, base address
 * and key on the UI thread. It then fetches and parses the results on a new thread through
 * searchVideos and posts them to showResults on the main thread. showResults fills two parallel
 * lists of ids and titles; the titles list also backs the adapter, so a tapped position indexes
 * both.
 */
package com.telnovio.alarmclock.YouTube;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovio.alarmclock.Methods;
import com.telnovio.alarmclock.MyAppClass;
import com.telnovio.alarmclock.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Picks a YouTube video as the alarm tone. It searches with YouTube Data API v3's search call
 * (GET {base}/search?part=snippet&type=video&maxResults=..&q=..&key=..) on a background thread and
 * lists the titles; a tap returns the video to the target fragment (AlarmFragment, request 3) as
 * RESULT_OK with the String extras "videoId" (the bare id) and "title". Cancel only dismisses.
 *
 * The key ("youtube.apikeySearch") and the base address ("youtube.searchBaseUrl") come from
 * assets/youtube.properties. The Java system property "youtube.searchBaseUrl" overrides the base
 * address, e.g. -Dyoutube.searchBaseUrl=http://127.0.0.1:8089 to use the local stand-in server.
 */
public class SearchYoutubeDialog extends DialogFragment {

    private static final String TABLET_ON_LANDSCAPE = "tabletOnLandscape";
    /** Name of both the system property and the youtube.properties entry for the base address. */
    public static final String BASE_URL_PROPERTY = "youtube.searchBaseUrl";
    static final String DEFAULT_BASE_URL = "https://www.googleapis.com/youtube/v3";
    private static final String API_KEY_PROPERTY = "youtube.apikeySearch";
    /**
     * Sent as maxResults, so one search lists at most 20 videos.
     */
    private static final int MAX_RESULTS = 20;
    /**
     * Applied separately to connecting and to each read, so a slow but steady answer can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    SharedPreferences pref;
    /**
     * Loaded once in onCreate; search reads the key from it, and getBaseUrl reads the base
     * address.
     */
    Properties mProperties;
    boolean mTabletOnLandscape;

    EditText mQuery;
    Button mSearch;
    TextView mStatus;
    ListView mResults;
    ArrayAdapter<String> mAdapter;

    /**
     * Parallel to mTitles: entry i of each list belongs to the same video. Both lists are changed
     * only on the main thread, in showResults.
     */
    final List<String> mVideoIds = new ArrayList<String>();
    /**
     * Also the adapter's backing list, so changes show only after notifyDataSetChanged.
     */
    final List<String> mTitles = new ArrayList<String>();

    /**
     * Bound to the main looper, so runnables posted from the worker thread run on the UI thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public SearchYoutubeDialog() {
    }

    public SearchYoutubeDialog(boolean tabletOnLandscape) {
        // Kept in the arguments so the flag survives re-creation through the no-arg constructor.
        Bundle args = new Bundle();
        args.putBoolean(TABLET_ON_LANDSCAPE, tabletOnLandscape);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When the dialog is created without arguments, as through the no-arg constructor, the
        // flag is false.
        mTabletOnLandscape = getArguments() != null && getArguments().getBoolean(TABLET_ON_LANDSCAPE, false);

        // A missing file leaves the properties empty; the search then fails and says so.
        mProperties = new Properties();
        try {
            InputStream inputStream = getActivity().getAssets().open("youtube.properties");
            mProperties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), Methods.getAlertDialogStyle(pref)));
        // Inflated with the dialog's themed context, so the text colors follow the dialog style.
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.search_youtube_dialog, null);

        mQuery = (EditText) view.findViewById(R.id.etYoutubeSearch);
        mSearch = (Button) view.findViewById(R.id.btnYoutubeSearch);
        mStatus = (TextView) view.findViewById(R.id.tvYoutubeSearchStatus);
        mResults = (ListView) view.findViewById(R.id.lvYoutubeResults);

        mAdapter = new ArrayAdapter<String>(builder.getContext(), android.R.layout.simple_list_item_1, mTitles);
        mResults.setAdapter(mAdapter);
        mResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both lists at once, which holds because showResults refills
                // them together.
                returnVideo(mVideoIds.get(position), mTitles.get(position));
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        return builder
                .setTitle(R.string.youtube_search_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gradient dialog styles are drawn on a transparent window, as in AlarmListFragment.
        if (getDialog() != null && getDialog().getWindow() != null && Methods.usingGradientTheme(pref))
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void search() {
        // Surrounding spaces are dropped. An empty or blank query returns at once, with no request
        // and no change on screen.
        final String query = mQuery.getText().toString().trim();
        if (query.length() == 0)
            return;

        // Re-enabled in showResults, so the button starts at most one search at a time.
        mSearch.setEnabled(false);
        mStatus.setText(R.string.youtube_searching);
        mStatus.setVisibility(View.VISIBLE);

        // Both values are read here on the UI thread and handed to the worker as finals, so the
        // worker reads neither the views nor mProperties.
        final String baseUrl = getBaseUrl();
        final String apiKey = mProperties.getProperty(API_KEY_PROPERTY, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String[]> videos = null;
                try {
                    // Any IOException or JSONException, a non-200 answer included, leaves videos
                    // null, which showResults reports as an error.
                    videos = searchVideos(baseUrl, apiKey, query);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final List<String[]> result = videos;
                // Views must be touched only on the main thread, so the list travels there through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the UI thread. A null list means the search failed. Results that arrive after the
     * dialog was closed are dropped.
     */
    private void showResults(List<String[]> videos) {
        if (!isAdded() || getDialog() == null)
            return;
        mSearch.setEnabled(true);
        // Old results are cleared in every case, so an error or an empty answer also empties the
        // list on screen.
        mVideoIds.clear();
        mTitles.clear();
        if (videos == null) {
            mStatus.setText(R.string.youtube_search_error);
        } else if (videos.isEmpty()) {
            mStatus.setText(R.string.youtube_no_results);
        } else {
            for (String[] video : videos) {
                mVideoIds.add(video[0]);
                mTitles.add(video[1]);
            }
            // The status line is hidden only when there are results; errors and empty answers keep
            // it visible with their message.
            mStatus.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void returnVideo(String videoId, String title) {
        Intent intent = new Intent();
        intent.putExtra("videoId", videoId);
        intent.putExtra("title", title);
        // Without a target fragment the choice is dropped and the dialog just closes.
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * The system property wins over youtube.properties; without either the real service is used.
     * A trailing '/' is dropped.
     */
    String getBaseUrl() {
        // Example: with no system property and a properties entry ending in two slashes, both
        // slashes are removed, so appending "/search" yields exactly one slash.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        // A blank value counts as unset and falls through to the next source.
        if (baseUrl == null || baseUrl.trim().length() == 0)
            baseUrl = mProperties.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null || baseUrl.trim().length() == 0)
            baseUrl = DEFAULT_BASE_URL;
        baseUrl = baseUrl.trim();
        while (baseUrl.endsWith("/"))
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        return baseUrl;
    }

    /**
     * Blocking: call it off the UI thread. Returns {videoId, title} pairs in the service's order;
     * items without a video id are skipped. The service sends titles HTML-escaped, so they are
     * decoded here.
     */
    static List<String[]> searchVideos(String baseUrl, String apiKey, String query) throws IOException, JSONException {
        // URLEncoder encodes form-style, so the query "rock music" is sent as q=rock+music; the
        // key is encoded the same way.
        String address = baseUrl + "/search?part=snippet&type=video&maxResults=" + MAX_RESULTS
                + "&q=" + URLEncoder.encode(query, "UTF-8")
                + "&key=" + URLEncoder.encode(apiKey, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request. Any status other than 200 ends the call with an
            // IOException before the body is read.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new IOException("YouTube search answered HTTP " + responseCode);

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is gathered as bytes and decoded once at the end, so a multi-byte
            // UTF-8 character split across two reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                body.write(buffer, 0, read);
            inputStream.close();

            List<String[]> videos = new ArrayList<String[]>();
            // A response without an "items" array gives an empty list, which showResults reports
            // as no results. A body that is not JSON throws JSONException.
            JSONArray items = new JSONObject(body.toString("UTF-8")).optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject id = item.optJSONObject("id");
                    JSONObject snippet = item.optJSONObject("snippet");
                    String videoId = id != null ? id.optString("videoId", "") : "";
                    if (videoId.length() == 0)
                        continue;
                    // A missing title falls back to the video id, so every kept entry has text to
                    // show. Html.fromHtml turns entities such as &amp; back into their characters.
                    String title = snippet != null ? snippet.optString("title", videoId) : videoId;
                    videos.add(new String[]{videoId, Html.fromHtml(title).toString()});
                }
            }
            return videos;
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
