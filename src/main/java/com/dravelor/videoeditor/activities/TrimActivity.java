/*
 * Parses the start and end seconds the user types and refuses non-numbers and spans that end at or
 * before their start. It then moves the start back to the earliest snapped sync time over the
 * tracks that have sync samples. Each track is cut by sample index with CroppedTrack, and tracks
 * with no sample in the span are left out.
 */
package com.dravelor.videoeditor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravelor.videoeditor.R;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

/**
 * Saves the span between the start and end the user enters, in seconds. Every track is cut to it;
 * the start snaps back to the video's sync sample before it, so the cut begins on a keyframe.
 */
public class TrimActivity extends EditorActivity {
    private EditText startText;
    private EditText endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.trim_fields).setVisibility(View.VISIBLE);
        startText = findViewById(R.id.et_start);
        endText = findViewById(R.id.et_end);
    }

    @Override
    Movie edit(Movie movie) {
        double start;
        double end;
        try {
            // Empty or non-numeric text throws here; negative values pass.
            start = Double.parseDouble(startText.getText().toString());
            end = Double.parseDouble(endText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter a start and an end", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (end <= start) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return null;
        }
        for (Track track : movie.getTracks()) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                // Math.min keeps the earliest snapped time over all tracks. For example, 1.5 s
                // with keyframes at 0 and 1.0 gives 1.0.
                start = Math.min(start, syncTimeBefore(track, start));
            }
        }
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            long[] durations = track.getSampleDurations();
            // Seconds become the track's own ticks; for example, 1.0 s at timescale 44100 is
            // 44100.
            long startTicks = Math.round(start * track.getTrackMetaData().getTimescale());
            long endTicks = Math.round(end * track.getTrackMetaData().getTimescale());
            long ticks = 0;
            long from = -1;
            long to = 0;
            for (int i = 0; i < durations.length; i++) {
                // from is the first sample starting at or after the start; to is one past the last
                // sample starting before the end. With 1000-tick samples at timescale 1000, 1 s to
                // 2 s gives from 1 and to 2, which is one sample.
                if (from < 0 && ticks >= startTicks) {
                    from = i;
                }
                if (ticks < endTicks) {
                    to = i + 1;
                }
                ticks += durations[i];
            }
            // If every track is dropped, the empty movie makes save report that there is nothing
            // to save.
            if (from >= 0 && to > from) {
                result.addTrack(new CroppedTrack(track, from, to));
            }
        }
        return result;
    }

    /**
     * The time of the last sync sample (numbered from 1) that starts at or before the given time.
     */
    private static double syncTimeBefore(Track track, double time) {
        // Sync sample numbers are taken to ascend, since s moves on only after a match. The scan
        // stops once a sample starts after time. With 100-tick samples at timescale 1000, sync
        // samples 1 and 11 and time 1.5, sample 11 starts at 1000, so 1.0 is returned. With no
        // sync sample at or before time, 0 is returned.
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        long timeTicks = Math.round(time * track.getTrackMetaData().getTimescale());
        long ticks = 0;
        long syncTicks = 0;
        for (int i = 0, s = 0; i < durations.length && ticks <= timeTicks; i++) {
            if (s < syncSamples.length && syncSamples[s] == i + 1) {
                syncTicks = ticks;
                s++;
            }
            ticks += durations[i];
        }
        return (double) syncTicks / track.getTrackMetaData().getTimescale();
    }
}
