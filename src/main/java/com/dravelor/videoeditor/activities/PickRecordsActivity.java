/*
 * Shows a three-column grid of screen recordings for the user to pick from, then opens a trim,
 * remove-video or remove-audio screen for the chosen item, depending on a saved preference.
 * onCreate sets up the toolbar, two banner ads, the grid and its adapter, then fills the shared
 * videoList. On Android Q and later the list comes from MediaStore, keeping only rows whose
 * relative path contains ScreenRecorder; on older versions it comes from listing
 * Movies/ScreenRecorder directly. The adapter reports back through onListEmpty and onClickRecord,
 * which are the two ways control returns to this screen.
 */
package com.dravelor.videoeditor.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dravelor.videoeditor.MyAdsManager;
import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.adapters.RecordsAdapter;
import com.dravelor.videoeditor.models.FileModel;

import java.io.File;
import java.util.ArrayList;

public class PickRecordsActivity extends AppCompatActivity implements RecordsAdapter.OnRecordsClickListener {

    private static final String TAG = "PickVideoActivity";
    /**
     * Filled by either getVideos or getFiles and handed to every adapter this screen builds, so
     * all loading must go into this list.
     */
    ArrayList<FileModel> videoList = new ArrayList<>();
    RecyclerView recordRecyclerView;
    LinearLayout noShowLayout;
    RecyclerView.LayoutManager layoutManager;
    RecordsAdapter recordsAdapter;
    /**
     * Read once in onCreate and matched in onClickRecord to choose which editing screen opens.
     */
    String selectionKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_records);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes this screen instead of navigating to a parent activity.
                finish();
            }
        });
        // Must run before the layout manager and visibility calls below, which use the views it
        // looks up.
        initViews();
        adMobBanner();
        fbBanner();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectionKey = sharedPreferences.getString("selection_key", "");
        layoutManager = new GridLayoutManager(this, 3);
        recordRecyclerView.setLayoutManager(layoutManager);
        // The empty placeholder stays hidden until the adapter reports through onListEmpty.
        noShowLayout.setVisibility(View.GONE);

        // The adapter is built before any loading so that getFiles can call notifyDataSetChanged
        // on it.
        recordsAdapter = new RecordsAdapter(this, videoList, this);
        recordRecyclerView.setAdapter(recordsAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getVideos();
        } else {
            // Concatenating the File gives its path string, so the result is the public Movies
            // folder plus the ScreenRecorder subfolder.
            getFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/ScreenRecorder");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void getVideos() {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Replaced inside the Q branch; because the method requires Q, the else branch only logs.
        String[] projection = new String[]{};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.MediaColumns.RELATIVE_PATH,
            };
        }
        else {
            Log.d(TAG, "getVideos: VERSION.SDK_INT < Q");
        }

        // With no selection and no sort order, every video the provider knows is returned, and
        // filtering happens row by row below. Each getColumnIndexOrThrow call throws
        // IllegalArgumentException if its column is not in the cursor.
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
        int dateAddedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN);
        int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
        int mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);
        int titleColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE);
        int displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
        int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        int relativePathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(idColumnIndex);
                FileModel fileModel = new FileModel();
                // The item URI is the collection URI with the row id appended, so id 42 gives the
                // external video collection URI ending in /42.
                fileModel.setContentUri(ContentUris.withAppendedId(uri, id).toString());
                Log.d(TAG, "getVideos: content uri=== " + fileModel.getContentUri());
                fileModel.setDateAdded(cursor.getString(dateAddedColumnIndex));
                fileModel.setFilePath(cursor.getString(dataColumnIndex));
                Log.d(TAG, "getVideos: video path=== " + cursor.getString(dataColumnIndex));
                fileModel.setDateTaken(cursor.getString(dateTakenColumnIndex));
                Log.d(TAG, "getVideos: size=== " + cursor.getString(sizeColumnIndex));
                // A null size is not stored, so the FileModel keeps whatever default it had.
                if (cursor.getString(sizeColumnIndex) != null) {
                    fileModel.setFileSize(cursor.getString(sizeColumnIndex));
                }
                Log.d(TAG, "getVideos: getting size== " + fileModel.getFileSize());
                fileModel.setMimeType(cursor.getString(mimeTypeColumnIndex));
                fileModel.setTitle(cursor.getString(titleColumnIndex));
                fileModel.setFileName(cursor.getString(displayNameColumnIndex));
                Log.d(TAG, "getVideos: relative path=== " + cursor.getString(relativePathColumnIndex));
                // Only recordings stored in the app's own folder are listed
                if (cursor.getString(relativePathColumnIndex).contains("/ScreenRecorder")) {
                    // Inserting at index 0 reverses the provider's order: rows returned as A, B, C
                    // end up listed as C, B, A.
                    videoList.add(0, fileModel);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into FileModel objects.
        cursor.close();
        Log.d(TAG, "getVideos: selection video list=== " + videoList.size());
    }

    private void getFiles(String directoryPath) {
        File directory = new File(directoryPath);
        // listFiles returns null when the path is missing, is not a directory, or cannot be read;
        // the list then stays empty.
        File[] files = directory.listFiles();
        if (files != null) {
            Log.e(TAG, "getFiles: " + files.length);
            for (File file : files) {
                // Every entry in the folder is added without checking its type, again at the front
                // so the grid shows the entries in reverse of listing order.
                videoList.add(0, new FileModel(file));
                // The adapter is told about each insertion, once per file.
                recordsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        recordRecyclerView = findViewById(R.id.recycler_view_records);
        noShowLayout = findViewById(R.id.no_show_layout);
    }

    @Override
    public void onListEmpty(boolean isEmpty) {
        // A non-empty report rebuilds the adapter on the same videoList and attaches it again, so
        // the grid redraws from the current list contents.
        if (isEmpty) {
            noShowLayout.setVisibility(View.VISIBLE);
        } else {
            noShowLayout.setVisibility(View.GONE);
            recordsAdapter = new RecordsAdapter(this, videoList, this);
            recordRecyclerView.setAdapter(recordsAdapter);
        }
    }

    @Override
    public void onClickRecord(String filePath) {
        Intent intent;
        // If the preference is missing or holds any other value, no case matches and the tap does
        // nothing.
        switch (selectionKey) {
            case "TrimVideo":
                intent = new Intent(this, TrimActivity.class);
                // NO_HISTORY keeps the editor out of the back stack once the user leaves it.
                // CLEAR_TOP removes activities above an existing instance of the target.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The destination reads the selected item from the video_uri extra. The value is
                // whatever string the adapter passes, which can be a content URI or a file path
                // depending on how the list was loaded.
                intent.putExtra("video_uri", filePath);
                startActivity(intent);
                break;

            case "RemoveVideo":
                intent = new Intent(this, RemoveVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("video_uri", filePath);
                startActivity(intent);
                // Unlike the trim case, this screen closes after the editor starts, so going back
                // does not return to the picker.
                finish();
                break;

            case "RemoveAudio":
                intent = new Intent(this, RemoveAudioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("video_uri", filePath);
                startActivity(intent);
                finish();
                break;

        }
    }
    /**
     * Adds an AdMob banner, sized by MyAdsManager, to the bottom container. That container is made
     * visible only when an ad loads.
     */
    public void adMobBanner() {
        AdView adView = new AdView(this);
        adView.setAdSize(MyAdsManager.getAdSize(this));
        adView.setAdUnitId(getString(R.string.admob_banner));
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        RelativeLayout adViewLayout = findViewById(R.id.adBannerLayoutBottom);
        adViewLayout.addView(adView);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                // A failed load is only logged, so the bottom container keeps whatever visibility
                // the layout gave it.
                Log.e("MainAcitivytCSMB", "adload failded:" + adError);

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                // Runs on the main thread, so the container can be shown directly from the
                // callback.
                adViewLayout.setVisibility(View.VISIBLE);
            }

        });
    }
    /**
     * Adds a 50dp-high Facebook banner to the top container. As with the bottom banner, the
     * container is shown only after a successful load.
     */
    public void fbBanner() {

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        RelativeLayout adViewLayout = findViewById(R.id.adBannerLayoutTop);
        adViewLayout.addView(adView);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged; the top container keeps its layout visibility.
                Log.e("MainAcitivytCSMB", "fb adload failded:" + adError);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adViewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener is passed through the load configuration, so it must be built before this
        // call.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }
}
