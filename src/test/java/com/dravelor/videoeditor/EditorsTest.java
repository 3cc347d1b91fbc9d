/*
 * Runs each editor end to end on the sample clip. A recording is registered, the picker starts the
 * editor, Save is tapped, and the written file is parsed back with MovieCreator to check its
 * tracks. The save helper also opens History to check that the new file is its first row.
 */
package com.dravelor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.activities.RemoveAudioActivity;
import com.dravelor.videoeditor.activities.RemoveVideoActivity;
import com.dravelor.videoeditor.activities.TrimActivity;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The three editors, each started from the picker on the sample clip. */
public class EditorsTest extends AppTestBase {

    @Before
    public void addRecording() throws Exception {
        // Registered before each test so the picker has a row for startEditor to tap.
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ScreenRecorder", "rec.mp4");
    }

    /**
     * listFiles gives null when the ScreenRecEdited folder was never made; that counts as no
     * files.
     */
    private static File[] edited(String folder) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(folder), "ScreenRecEdited").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Saves, then returns the one result, which History must list. */
    private static File save(Activity editor, String folder) {
        editor.findViewById(R.id.btn_save).performClick();
        // finish is called only after a successful write, so this shows that save reached the end.
        assertTrue(editor.isFinishing());
        File[] files = edited(folder);
        assertEquals(1, files.length);
        RecyclerView history = showTab(startMain(), R.id.btn_history, R.id.recycler_view_history);
        // A fresh MainActivity builds History from storage again, so its first row must be the
        // file just written.
        assertEquals(files[0].getName(), ((TextView) row(history, 0).findViewById(R.id.fileName)).getText().toString());
        return files[0];
    }

    @Test
    public void trimKeepsOnlyTheSpan() throws Exception {
        TrimActivity trim = startEditor("TrimVideo", TrimActivity.class);
        ((EditText) trim.findViewById(R.id.et_start)).setText("1");
        ((EditText) trim.findViewById(R.id.et_end)).setText("2");
        // Cuts 1 s to 2 s from the sample clip; both tracks must survive the cut.
        Movie movie = MovieCreator.build(save(trim, Environment.DIRECTORY_MOVIES).getPath());
        assertEquals(2, movie.getTracks().size());
        for (Track track : movie.getTracks()) {
            // Each track lasts about one second, within 0.1 s, even though the start snaps back to
            // a keyframe.
            assertEquals(1.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.1);
            if (track.getHandler().equals("vide")) {
                // The cut video begins on a sync sample, numbered from 1.
                assertEquals(1, track.getSyncSamples()[0]);
            }
        }
    }

    @Test
    public void trimRefusesAnEmptyOrReversedSpan() {
        TrimActivity trim = startEditor("TrimVideo", TrimActivity.class);
        // An empty start fails to parse; a reversed span and an equal span are both refused as out
        // of order.
        String[][] spans = {{"", "2"}, {"2", "1"}, {"1", "1"}};
        for (String[] span : spans) {
            ((EditText) trim.findViewById(R.id.et_start)).setText(span[0]);
            ((EditText) trim.findViewById(R.id.et_end)).setText(span[1]);
            trim.findViewById(R.id.btn_save).performClick();
            // Refused spans return null from edit, so save stops without finishing or writing.
            assertFalse(trim.isFinishing());
            assertEquals(0, edited(Environment.DIRECTORY_MOVIES).length);
        }
        // The last two spans both end on the order message, so it is the latest toast.
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAudioKeepsTheVideoTrackAlone() throws Exception {
        RemoveAudioActivity editor = startEditor("RemoveAudio", RemoveAudioActivity.class);
        Movie movie = MovieCreator.build(save(editor, Environment.DIRECTORY_MOVIES).getPath());
        assertEquals(1, movie.getTracks().size());
        assertEquals("vide", movie.getTracks().get(0).getHandler());
    }

    @Test
    public void removeVideoSavesTheAudioTrackAsM4a() throws Exception {
        RemoveVideoActivity editor = startEditor("RemoveVideo", RemoveVideoActivity.class);
        File result = save(editor, Environment.DIRECTORY_MUSIC);
        assertTrue(result.getName().endsWith(".m4a"));
        Movie movie = MovieCreator.build(result.getPath());
        assertEquals(1, movie.getTracks().size());
        assertEquals("soun", movie.getTracks().get(0).getHandler());
    }
}
