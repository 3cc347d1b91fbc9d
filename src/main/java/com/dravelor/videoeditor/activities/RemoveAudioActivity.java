package com.dravelor.videoeditor.activities;

import com.googlecode.mp4parser.authoring.Movie;

/**
 * Saves the chosen video without its audio track.
 */
public class RemoveAudioActivity extends EditorActivity {

    @Override
    Movie edit(Movie movie) {
        return keepTracks(movie, "vide");
    }
}
