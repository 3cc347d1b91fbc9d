/*
 * Plays the video named by the "video_uri" extra. When Save is tapped, it opens that source,
 * parses it with mp4parser, passes the Movie to the subclass's edit and writes the result as a new
 * MP4 container. isAudio, which subclasses may override, sets the extension, file type box, MIME
 * type, media collection and folder together. A null edit result or a movie with no tracks ends
 * the save with no output. Any IOException or RuntimeException during the save is logged and shown
 * as a toast, and the screen stays open.
 */
package com.dravelor.videoeditor.activities;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.FileTypeBox;
import com.dravelor.videoeditor.R;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Shows the video passed as "video_uri" (a content URI from Android Q on, a file path below) and,
 * on Save, writes the subclass's edit of it to ScreenRecEdited without re-encoding: videos under
 * Movies, audio under Music.
 */
public abstract class EditorActivity extends AppCompatActivity {
    private static final String TAG = "EditorActivity";
    /**
     * Set once in onCreate and read again by save: parsed as a content URI from Android Q on,
     * opened as a file path below it.
     */
    String videoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        videoUri = getIntent().getStringExtra("video_uri");
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(videoUri));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Returns the edited movie, or null after telling the user why nothing is saved.
     */
    abstract Movie edit(Movie movie);

    /**
     * True when the result is the audio alone, saved as .m4a under Music.
     */
    boolean isAudio() {
        // RemoveVideoActivity overrides this to true; the other editors shown save video.
        return false;
    }

    /**
     * A new movie that holds only the tracks of the given handler ("vide" or "soun").
     */
    static Movie keepTracks(Movie movie, String handler) {
        // Tracks keep their order. If no track has exactly this handler, the result has no tracks
        // and save reports that there is nothing to save.
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            if (track.getHandler().equals(handler)) {
                result.addTrack(track);
            }
        }
        return result;
    }

    private void save() {
        // The source stays open while the movie is built, since its samples are read lazily.
        try (ParcelFileDescriptor input = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getContentResolver().openFileDescriptor(Uri.parse(videoUri), "r")
                : ParcelFileDescriptor.open(new File(videoUri), ParcelFileDescriptor.MODE_READ_ONLY)) {
            // The channel reads through the descriptor held by input, so the Movie can only be
            // used inside this try block.
            Movie movie = edit(MovieCreator.build(new FileDataSourceImpl(
                    new FileInputStream(input.getFileDescriptor()).getChannel())));
            // Null means edit has already shown its own message, so no toast is added here.
            if (movie == null) {
                return;
            }
            if (movie.getTracks().isEmpty()) {
                Toast.makeText(this, "Nothing to save in this video", Toast.LENGTH_SHORT).show();
                return;
            }
            // The current time in milliseconds keeps names apart: Edited_, then the millis, then
            // .mp4, or .m4a for audio.
            String name = "Edited_" + System.currentTimeMillis() + (isAudio() ? ".m4a" : ".mp4");
            // Building before openOutput means a builder failure creates no empty output entry.
            Container container = build(movie);
            try (ParcelFileDescriptor output = openOutput(name)) {
                FileChannel channel = new FileOutputStream(output.getFileDescriptor()).getChannel();
                container.writeContainer(channel);
                // Cuts off anything past the last written byte, so the file ends exactly where the
                // container does.
                channel.truncate(channel.position());
            }
            Log.d(TAG, "save: " + name);
            Toast.makeText(this, "Saved " + name, Toast.LENGTH_SHORT).show();
            // Only a full write closes the editor; every early return and failure leaves it open
            // to try again.
            finish();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "save: ", e);
            Toast.makeText(this, "Edit failed", Toast.LENGTH_SHORT).show();
        }
    }

    private Container build(Movie movie) {
        DefaultMp4Builder builder = new DefaultMp4Builder() {
            @Override
            protected FileTypeBox createFileTypeBox(Movie movie) {
                // Audio gets an M4A major brand with mp42 and isom as compatible brands; video
                // keeps the builder's default file type box.
                return isAudio() ? new FileTypeBox("M4A ", 0, Arrays.asList("M4A ", "mp42", "isom"))
                        : super.createFileTypeBox(movie);
            }
        };
        // One sample per fragment: the default can give no chunk for a short cut.
        builder.setFragmenter(new DefaultFragmenterImpl(1));
        return builder.build(movie);
    }

    /**
     * Opens a writable descriptor for the new file in ScreenRecEdited under Music or Movies; the
     * caller's try-with-resources closes it.
     */
    private ParcelFileDescriptor openOutput(String name) throws IOException {
        String folder = isAudio() ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, isAudio() ? "audio/mp4" : "video/mp4");
            // For example Music/ScreenRecEdited for audio or Movies/ScreenRecEdited for video.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/ScreenRecEdited");
            // The collection follows isAudio, matching the MIME type and folder chosen above.
            Uri uri = getContentResolver().insert(isAudio() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            return getContentResolver().openFileDescriptor(uri, "w");
        }
        File directory = new File(Environment.getExternalStoragePublicDirectory(folder), "ScreenRecEdited");
        // The result of mkdirs is ignored; if the folder is still missing, the open below throws
        // an IOException and save shows the failure.
        directory.mkdirs();
        return ParcelFileDescriptor.open(new File(directory, name), ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }
}
