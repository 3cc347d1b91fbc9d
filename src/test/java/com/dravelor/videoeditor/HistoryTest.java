/*
 * Checks the History tab against media registered with the provider or written straight to the
 * public folders. It covers which items are listed and in what order, the size and time shown, and
 * the view and share intents a row sends. It also covers deletion behind a confirmation dialog,
 * the pre-Q FileProvider path, and lists that keep one row per file after their view is rebuilt.
 * Finally it checks the empty views of History and Screenshots.
 */
package com.dravelor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.activities.MainActivity;
import com.dravelor.videoeditor.adapters.FilesAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** History: edited videos and audio, listed, opened, shared and deleted. */
public class HistoryTest extends AppTestBase {

    /**
     * Text of the TextView with the given id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEditedAudioFirstWithSizeAndTime() throws Exception {
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecEdited", "cut.mp4");
        Uri audio = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/ScreenRecEdited", "sound.m4a");
        // raw.mp4 sits in ScreenRecorder, not ScreenRecEdited, so History must skip it.
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecorder", "raw.mp4");
        // other.m4a is then updated to have no relative path, so it must be skipped too, leaving
        // two rows.
        ContentValues noFolder = new ContentValues();
        noFolder.putNull(MediaStore.MediaColumns.RELATIVE_PATH);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "other.m4a"), noFolder, null, null);
        RecyclerView list = showTab(startMain(), R.id.btn_history, R.id.recycler_view_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Audio is listed ahead of video here, even though it was added second.
        assertEquals("sound.m4a", text(row(list, 0), R.id.fileName));
        assertEquals("cut.mp4", text(row(list, 1), R.id.fileName));
        // The size is the sample clip's byte count, formatted the way FilesAdapter formats it.
        assertEquals(FilesAdapter.bytesToHuman(SAMPLE.length()), text(row(list, 0), R.id.fileSize));
        // The expected time comes from the audio file's last-modified time, in the device's
        // default locale.
        String time = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault())
                .format(new Date(new File(dataOf(audio)).lastModified()));
        assertEquals(time, text(row(list, 0), R.id.tv_file_time));
    }

    @Test
    public void tapViewsAndShareSendsTheContentUri() throws Exception {
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecEdited", "cut.mp4");
        MainActivity main = startMain();
        RecyclerView list = showTab(main, R.id.btn_history, R.id.recycler_view_history);
        row(list, 0).performClick();
        // The started intent wraps the real one in EXTRA_INTENT; the view intent carries the media
        // content URI.
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(video, view.getData());
        // Sharing sends the same content URI as the stream.
        row(list, 0).findViewById(R.id.ic_share_item).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void belowQTapAndShareSendAContentUri() throws Exception {
        // Written straight to the public folder with no provider entry, as files are found below
        // Android Q.
        File cut = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ScreenRecEdited/cut.mp4");
        cut.getParentFile().mkdirs();
        Files.copy(SAMPLE.toPath(), cut.toPath());
        // SDK_INT is forced to Android P so the app takes its pre-Q branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MainActivity main = startMain();
            RecyclerView list = showTab(main, R.id.btn_history, R.id.recycler_view_history);
            // Below Q, tap and share must both send a FileProvider content URI with a read grant,
            // not a file path.
            assertTapAndShareGrant(main, list, Uri.parse("content://com.dravelor.videoeditor.fileprovider/external/Movies/ScreenRecEdited/cut.mp4"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests on the pre-Q
            // branch.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void deleteAsksThenRemovesRowAndFileOnlyOnYes() throws Exception {
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecEdited", "cut.mp4");
        File file = new File(dataOf(video));
        RecyclerView list = showTab(startMain(), R.id.btn_history, R.id.recycler_view_history);
        row(list, 0).findViewById(R.id.ic_delete_item).performClick();
        // No keeps both the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.ic_delete_item).performClick();
        // Yes deletes the file and its provider row, so dataOf returns null, and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertNull(dataOf(video));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The fragment outlives its view, e.g. when detached and attached again. */
    private static RecyclerView reopen(MainActivity main, int buttonId, int listId) {
        showTab(main, buttonId, listId);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.fragment_container);
        // Detach then attach destroys and recreates the fragment's view while the same fragment
        // instance stays; commitNow applies each step at once. The list is looked up again because
        // the old view is gone.
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
        return main.findViewById(listId);
    }

    @Test
    public void recreatedViewsListEachFileOnce() throws Exception {
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecEdited", "cut.mp4");
        // One edited video and one screenshot in Pictures/RecShots, so each list should show
        // exactly one row after its view is rebuilt.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RecShots/shot.png");
        shot.getParentFile().mkdirs();
        assertTrue(shot.createNewFile());
        MainActivity main = startMain();
        // A count of 2 would mean the items from the first view were added again.
        assertEquals(1, reopen(main, R.id.btn_history, R.id.recycler_view_history).getAdapter().getItemCount());
        assertEquals(1, reopen(main, R.id.btn_screenshots, R.id.recycler_view_images).getAdapter().getItemCount());
    }

    @Test
    public void emptyHistoryAndScreenshotsShowTheirEmptyViews() {
        // With nothing registered or written, each tab shows its no_show_layout.
        MainActivity main = startMain();
        showTab(main, R.id.btn_history, R.id.recycler_view_history);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_show_layout).getVisibility());
        showTab(main, R.id.btn_screenshots, R.id.recycler_view_images);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_show_layout).getVisibility());
    }
}
