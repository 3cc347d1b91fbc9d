/*
 * Offers three edit choices. Each click writes the choice name ("TrimVideo", "RemoveVideo" or
 * "RemoveAudio") to the default SharedPreferences under "selection_key" and only then starts
 * PickRecordsActivity. The choice therefore reaches later screens through preferences rather than
 * the intent, and a newer click overwrites an older one.
 */
package com.dravelor.videoeditor.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.activities.PickRecordsActivity;

/**
 * Entry screen for editing. Each button records which edit was chosen, then opens
 * PickRecordsActivity so the input video can be picked.
 */
public class EditFragment extends Fragment {
    private static final String TAG = "EditFragment";
    private static final int PICK_VIDEO_RQ=444;
    /**
     * Reassigned on every click, so it only holds the editor of the most recent write.
     */
    SharedPreferences.Editor editor;

    Uri videoUri;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_edit,container,false);
        setupClickListeners(view);
        return view;
    }

    private void setupClickListeners(View view) {
        view.findViewById(R.id.btn_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),PickRecordsActivity.class);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started on the next line already reads the new
                // selection.
                editor= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putString("selection_key","TrimVideo");
                editor.apply();
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_remove_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),PickRecordsActivity.class);
                // Same flow as the trim button; only the stored name differs.
                editor= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putString("selection_key","RemoveVideo");
                editor.apply();
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_remove_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),PickRecordsActivity.class);
                editor= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putString("selection_key","RemoveAudio");
                editor.apply();
                startActivity(intent);
            }
        });
    }
}
