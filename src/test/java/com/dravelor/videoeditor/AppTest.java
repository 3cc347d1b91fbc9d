/*
 * Drives MainActivity and the recording picker through Robolectric. It covers the start screen and
 * tab switching, and the edit buttons that store a selection_key preference and open the picker.
 * It also checks the picker's list order, its hand-off to the editor matching that key, and the
 * empty picker.
 */
package com.dravelor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.activities.MainActivity;
import com.dravelor.videoeditor.activities.PickRecordsActivity;
import com.dravelor.videoeditor.activities.RemoveAudioActivity;
import com.dravelor.videoeditor.activities.RemoveVideoActivity;
import com.dravelor.videoeditor.activities.TrimActivity;
import com.dravelor.videoeditor.fragments.HistoryFragment;
import com.dravelor.videoeditor.fragments.ImageFragment;

import org.junit.Test;

/** The start, choosing an edit and picking a recording. */
public class AppTest extends AppTestBase {

    @Test
    public void startShowsEditThenSwitchesScreens() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_trim).getVisibility());
        main.findViewById(R.id.btn_history).performClick();
        // The fragment replace is committed on the main looper, so the looper must run before the
        // container is checked.
        idle();
        assertEquals(HistoryFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        main.findViewById(R.id.btn_screenshots).performClick();
        idle();
        assertEquals(ImageFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    @Test
    public void eachEditButtonStoresItsKeyAndOpensThePicker() {
        MainActivity main = startMain();
        int[] buttons = {R.id.btn_trim, R.id.btn_remove_video, R.id.btn_remove_audio};
        String[] keys = {"TrimVideo", "RemoveVideo", "RemoveAudio"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click overwrites the same preference key, so only the latest choice is checked.
            assertEquals(keys[i], PreferenceManager.getDefaultSharedPreferences(main).getString("selection_key", null));
            // getNextStartedActivity consumes the intent, so each loop round sees the activity its
            // own click started.
            assertEquals(PickRecordsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pickerListsRecordingsLastFirstAndOpensTheChosenEditor() throws Exception {
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecorder", "first.mp4");
        String last = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecorder", "last.mp4").toString();
        // Only the two ScreenRecorder items should be listed; this one lies outside that folder.
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Camera", "other.mp4");
        String[] keys = {"TrimVideo", "RemoveVideo", "RemoveAudio"};
        Class<?>[] editors = {TrimActivity.class, RemoveVideoActivity.class, RemoveAudioActivity.class};
        for (int i = 0; i < keys.length; i++) {
            PickRecordsActivity picker = startPicker(keys[i]);
            RecyclerView grid = picker.findViewById(R.id.recycler_view_records);
            assertEquals(2, grid.getAdapter().getItemCount());
            // The later of the two added recordings comes first.
            assertEquals("last.mp4", ((TextView) row(grid, 0).findViewById(R.id.tv_file_name)).getText().toString());
            assertEquals("first.mp4", ((TextView) row(grid, 1).findViewById(R.id.tv_file_name)).getText().toString());
            row(grid, 0).performClick();
            Intent editor = shadowOf(picker).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // The editor gets the picked item's content URI as a string, the form EditorActivity
            // parses from Android Q on.
            assertEquals(last, editor.getStringExtra("video_uri"));
        }
    }

    @Test
    public void emptyPickerShowsItsEmptyViewAndNoBanner() {
        PickRecordsActivity picker = startPicker("TrimVideo");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_show_layout).getVisibility());
        for (int id : new int[]{R.id.adBannerLayoutTop, R.id.adBannerLayoutBottom}) {
            assertEquals(View.GONE, picker.findViewById(id).getVisibility());
            // Each banner container is hidden but still has one child view.
            assertEquals(1, ((android.view.ViewGroup) picker.findViewById(id)).getChildCount());
        }
    }
}
