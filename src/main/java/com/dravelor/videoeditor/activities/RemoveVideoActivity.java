package com.dravelor.videoeditor.activities;

import com.googlecode.mp4parser.authoring.Movie;

/**
 * Saves the audio track of the chosen video alone, as .m4a.
 */
public class RemoveVideoActivity extends EditorActivity {

    @Override
    Movie edit(Movie movie) {
        return keepTracks(movie, "soun");
    }

    @Override
    boolean isAudio() {
        return true;
    }
}
