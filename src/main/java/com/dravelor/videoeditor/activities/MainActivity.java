/*
 * Hosts one fragment at a time in fragment_container, starting with the edit screen. The edit,
 * history and screenshots buttons each replace it with a newly created fragment.
 */
package com.dravelor.videoeditor.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.fragments.EditFragment;
import com.dravelor.videoeditor.fragments.HistoryFragment;
import com.dravelor.videoeditor.fragments.ImageFragment;

/**
 * The launcher. Shows the edit screen first; three buttons switch between edit, history and
 * screenshots. Each switch shows a new fragment, since those fragments fill their list when their
 * view is created.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first start: after recreation the fragment manager restores the fragment that
        // was shown, and replacing it would jump back to edit.
        if (savedInstanceState == null) {
            showFragment(new EditFragment());
        }
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EditFragment());
            }
        });
        findViewById(R.id.btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HistoryFragment());
            }
        });
        findViewById(R.id.btn_screenshots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ImageFragment());
            }
        });
    }

    /**
     * replace removes whatever fragment is there. commit runs later on the main looper, which is
     * why the tests run the looper before they check.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
