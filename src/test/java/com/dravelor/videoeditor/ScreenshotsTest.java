/*
 * Robolectric tests for the screenshots tab of MainActivity: before each test a 2048-byte file is
 * written to RecShots under the public Pictures folder, and each test drives the tab through the
 * inherited helpers startMain, showTab, row, idle and assertTapAndShareGrant. The first test
 * checks the listed name and size and the content URI used when the row is tapped and shared. The
 * second test cancels a delete, then confirms it, checking both the file and the list.
 */
package com.dravelor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Screenshots in Pictures/RecShots: listed, opened and shared through the FileProvider, deleted. */
public class ScreenshotsTest extends AppTestBase {
    private File shot;

    /**
     * Runs before each test, so every test starts with exactly this one file in the folder.
     */
    @Before
    public void addScreenshot() throws Exception {
        shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RecShots/shot.png");
        // RecShots may not exist yet, and Files.write fails without its parent folder.
        shot.getParentFile().mkdirs();
        // 2048 zero bytes give the "2 KB" label checked below, since 2048 / 1024 = 2.
        Files.write(shot.toPath(), new byte[2048]);
    }

    @Test
    public void listsOpensAndSharesThroughTheFileProvider() {
        MainActivity main = startMain();
        RecyclerView list = showTab(main, R.id.btn_screenshots, R.id.recycler_view_images);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shot.png", ((TextView) row(list, 0).findViewById(R.id.fileName)).getText().toString());
        assertEquals("2 KB", ((TextView) row(list, 0).findViewById(R.id.fileSize)).getText().toString());
        // The expected URI is the FileProvider authority followed by the file's path under
        // external storage, so changing the folder or file name means changing this string too.
        assertTapAndShareGrant(main, list, Uri.parse("content://com.dravelor.videoeditor.fileprovider/external/Pictures/RecShots/shot.png"));
    }

    @Test
    public void deleteAsksThenDeletesOnlyOnYes() {
        RecyclerView list = showTab(startMain(), R.id.btn_screenshots, R.id.recycler_view_images);
        row(list, 0).findViewById(R.id.ic_delete_item).performClick();
        // The negative button is tried first, and idle() lets any posted work run, so the file
        // must still exist afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shot.exists());
        row(list, 0).findViewById(R.id.ic_delete_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shot.exists());
        // The row must also leave the adapter, not just the file on disk.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
