package com.dravelor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.activities.MainActivity;
import com.dravelor.videoeditor.activities.PickRecordsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import device.MediaStoreStandIn;

/** The device as the app sees it: public folders under external storage, the media provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File SAMPLE = new File("src/test/data/sample.mp4");

    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // FileProvider keeps its roots across tests, while each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Registers a copy of the sample clip in the given collection and folder, as a recorder would. */
    static Uri addMedia(Uri collection, String relativePath, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        Files.copy(SAMPLE.toPath(), Paths.get(dataOf(uri)), StandardCopyOption.REPLACE_EXISTING);
        return uri;
    }

    static String dataOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps one of MainActivity's buttons and returns the list of the screen it shows. */
    static RecyclerView showTab(MainActivity main, int buttonId, int listId) {
        main.findViewById(buttonId).performClick();
        idle();
        RecyclerView list = main.findViewById(listId);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first row and its share icon; both must hand on the expected URI with a read grant. */
    static void assertTapAndShareGrant(Activity main, RecyclerView list, Uri expected) {
        row(list, 0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(list, 0).findViewById(R.id.ic_share_item).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static PickRecordsActivity startPicker(String selectionKey) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selection_key", selectionKey).apply();
        PickRecordsActivity picker = Robolectric.buildActivity(PickRecordsActivity.class).setup().get();
        idle();
        return picker;
    }

    /** Picks the first recording for the given edit and starts the editor the picker names. */
    static <T extends Activity> T startEditor(String selectionKey, Class<T> editor) {
        PickRecordsActivity picker = startPicker(selectionKey);
        row(picker.findViewById(R.id.recycler_view_records), 0).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        return Robolectric.buildActivity(editor, intent).setup().get();
    }
}
