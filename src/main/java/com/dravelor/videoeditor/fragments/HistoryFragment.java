/*
 * Lists the media the app saved under "ScreenRecEdited" folders and lets the user delete or share
 * each item. From Android Q, getVideos and then getAudios scan MediaStore and keep rows whose
 * relative path contains "/ScreenRecEdited". Before Q, getFiles lists the Movies and Music folders
 * of that name directly. Every loader prepends to filesList, the list the FilesAdapter is built
 * over. The adapter calls back through OnStudioClickListener: delete opens a confirmation dialog,
 * share sends the content URI to a chooser, and the empty-state callback toggles the placeholder
 * layout.
 */
package com.dravelor.videoeditor.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.adapters.FilesAdapter;
import com.dravelor.videoeditor.models.FileModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HistoryFragment extends Fragment implements FilesAdapter.OnStudioClickListener {
    private static final String TAG = "HistoryFragment";
    private RecyclerView recyclerViewHistory;
    private RecyclerView.LayoutManager layoutManager;
    private FilesAdapter filesAdapter;
    /**
     * Created once in the constructor and reused across view recreations. Loaders add at index 0,
     * and deletion removes by the position the adapter reports.
     */
    private ArrayList<FileModel> filesList;
    /**
     * Placeholder shown only when the adapter reports an empty list through onListEmpty(true).
     */
    private LinearLayout noShowLayout;

    public HistoryFragment() {
        filesList=new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initViews(view);
        layoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerViewHistory.setLayoutManager(layoutManager);
        noShowLayout.setVisibility(View.GONE);
        // The fragment can outlive its view, so a recreated view loads the files afresh.
        filesList.clear();
        // The adapter is built before loading because getFiles notifies it after every file it
        // adds.
        filesAdapter=new FilesAdapter(getContext(),filesList, HistoryFragment.this);
        recyclerViewHistory.setAdapter(filesAdapter);
        // RELATIVE_PATH, the column the Q branch filters on, exists only from Android Q, so older
        // versions fall back to reading the folders with File. Videos load before audios, and
        // since both prepend, audio rows end up above video rows: videos V1, V2 give [V2, V1],
        // then audio A1 gives [A1, V2, V1].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getVideos();
            getAudios();
        }else{
            // Path is the public Movies directory plus "/ScreenRecEdited"; the next line does the
            // same for Music.
            getFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+"/ScreenRecEdited");
            getFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/ScreenRecEdited");
        }
        return view;
    }

    /**
     * Queries every audio row on the external volume with no selection or sort order and turns
     * each into a FileModel. Only those in a ScreenRecEdited folder are kept; the folder test is
     * done in Java, row by row.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void getAudios() {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[0];
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            projection=new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATE_TAKEN,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.RELATIVE_PATH};
        } else{
            Log.d(TAG, "getAudios: VERSION.SDK_INT < Q");
        }

        // A null selection returns all rows, so filtering happens in the loop below.
        Cursor cursor = contentResolver.query(collection, projection, null, null, null);
        int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        // The Video constants name columns shared by all MediaStore media tables, so they resolve
        // in this audio cursor as well. getColumnIndexOrThrow throws IllegalArgumentException if a
        // column is absent from the projection.
        int dateAddedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_TAKEN);
        int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
        int titleColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        int displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int relativePathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH);
        // moveToFirst returns false on an empty cursor, so the do-while body never runs with no
        // rows.
        if (cursor.moveToFirst()) {
            do {
                FileModel fileModel = new FileModel();

                long id = cursor.getLong(idColumnIndex);
                // Appends the row id to the collection URI; for example, id 42 gives the audio
                // collection URI followed by "/42".
                Uri contentUri = ContentUris.withAppendedId(
                        collection, id);
                fileModel.setContentUri(contentUri.toString());
                Log.d(TAG, "getAudios: content uri=== "+fileModel.getContentUri());
                fileModel.setDateAdded(cursor.getString(dateAddedColumnIndex));
                fileModel.setFilePath(cursor.getString(dataColumnIndex));
                Log.d(TAG, "getAudios: audio path=== "+cursor.getString(dataColumnIndex));
                fileModel.setDateTaken(cursor.getString(dateTakenColumnIndex));
                Log.d(TAG, "getAudios: size=== "+cursor.getString(sizeColumnIndex));
                // SIZE is copied only when non-null; otherwise the FileModel keeps whatever size
                // it was constructed with.
                if(cursor.getString(sizeColumnIndex)!=null){
                    fileModel.setFileSize(cursor.getString(sizeColumnIndex));
                }
                Log.d(TAG, "getAudios: getting size== "+fileModel.getFileSize());
                fileModel.setMimeType(cursor.getString(mimeTypeColumnIndex));
                fileModel.setTitle(cursor.getString(titleColumnIndex));
                fileModel.setFileName(cursor.getString(displayNameColumnIndex));
                Log.d(TAG, "getAudios: relative path=== "+cursor.getString(relativePathColumnIndex));
                // Relative paths look like "Music/ScreenRecEdited/". Because the test is
                // contains(), nested folders under it also match, as does any folder whose name
                // starts with "ScreenRecEdited". A row with no relative path is skipped.
                if (cursor.getString(relativePathColumnIndex) != null && cursor.getString(relativePathColumnIndex).contains("/ScreenRecEdited")) {
                    // Prepending reverses cursor order, so the last matching row lands at index 0.
                    filesList.add(0, fileModel);
                }
            } while (cursor.moveToNext());
        }
        // Releases the cursor once every row has been read.
        cursor.close();
        Log.d(TAG, "getAudios: selection video list=== "+filesList.size());
    }

    /**
     * Same scan as getAudios over the video collection. It runs first in onCreateView, so its rows
     * sit below the audio rows in filesList.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void getVideos() {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[0];
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            projection=new String[]{
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.RELATIVE_PATH};
        } else{
            Log.d(TAG, "getVideos: VERSION.SDK_INT < Q");
        }

            Cursor cursor = contentResolver.query(collection, projection, null, null, null);
        int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int dateAddedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
        int sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
        int titleColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        int displayNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int relativePathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH);
        if (cursor.moveToFirst()) {
            do {
                FileModel fileModel = new FileModel();

                long id = cursor.getLong(idColumnIndex);
                Uri contentUri = ContentUris.withAppendedId(
                        collection, id);
                fileModel.setContentUri(contentUri.toString());
                Log.d(TAG, "getVideos: content uri=== "+fileModel.getContentUri());
                fileModel.setDateAdded(cursor.getString(dateAddedColumnIndex));
                fileModel.setFilePath(cursor.getString(dataColumnIndex));
                Log.d(TAG, "getVideos: video path=== "+cursor.getString(dataColumnIndex));
                fileModel.setDateTaken(cursor.getString(dateTakenColumnIndex));
                Log.d(TAG, "getVideos: size=== "+cursor.getString(sizeColumnIndex));
                if(cursor.getString(sizeColumnIndex)!=null){
                    fileModel.setFileSize(cursor.getString(sizeColumnIndex));
                }
                Log.d(TAG, "getVideos: getting size== "+fileModel.getFileSize());
                fileModel.setMimeType(cursor.getString(mimeTypeColumnIndex));
                fileModel.setTitle(cursor.getString(titleColumnIndex));
                fileModel.setFileName(cursor.getString(displayNameColumnIndex));
                Log.d(TAG, "getVideos: relative path=== "+cursor.getString(relativePathColumnIndex));
                // Same "/ScreenRecEdited" containment test as getAudios; only matching rows are
                // prepended.
                if (cursor.getString(relativePathColumnIndex) != null && cursor.getString(relativePathColumnIndex).contains("/ScreenRecEdited")) {
                    filesList.add(0, fileModel);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "getVideos: selection video list=== "+filesList.size());
    }

    /**
     * Prepends a FileModel for every entry of the folder, files and subfolders alike, notifying
     * the adapter after each one.
     */
    private void getFiles(String directoryPath) {
        File directory = new File(directoryPath);
        // listFiles returns null when the path is not an existing directory or cannot be read, and
        // then nothing is added. Its order is unspecified, and prepending reverses it.
        File[] files = directory.listFiles();
        if(files!=null){
            Log.e(TAG, "getFiles: " + files.length);
            for (File file : files) {
                filesList.add(0, new FileModel(file));
                filesAdapter.notifyDataSetChanged();
            }
        }

    }

    private void initViews(View view){
        noShowLayout=view.findViewById(R.id.no_show_layout);
        recyclerViewHistory=view.findViewById(R.id.recycler_view_history);
    }

    /**
     * position indexes filesList, as reported by the adapter. On Q and later the item's stored
     * path is turned into a File and its MediaStore row is deleted by path; before Q the file
     * itself is deleted. A toast reports the outcome.
     */
    private void deletionAlert(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage("Do you really want to delete this video?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String filepath=filesList.get(position).getFilePath();
                            Log.d(TAG, "deletionAlert: File Path: "+filepath);
                            File file = new File(filepath);
                            if (file.exists()) {
                                // A positive row count means at least one MediaStore row matched
                                // the path. Zero shows the failure toast and returns, leaving the
                                // list untouched.
                                if (deleteFileFromMediaStore(requireContext().getContentResolver(),file) > 0) {
                                    Toast.makeText(getContext(), "Video deleted successfully", Toast.LENGTH_SHORT).show();
                                } else{Toast.makeText(getContext(), "Video deletion failed", Toast.LENGTH_SHORT).show(); return;}
                            } else{
                                Toast.makeText(getContext(), "Video deletion failed", Toast.LENGTH_SHORT).show();
                            }
                        } else{
                            // A missing file skips the delete without a toast, and the row is
                            // still removed below.
                            File file=filesList.get(position).getFile();
                            if (file.exists()) {
                                if (file.delete()) {
                                    Toast.makeText(getContext(), "Video deleted successfully", Toast.LENGTH_SHORT).show();
                                } else{Toast.makeText(getContext(), "Video deletion failed", Toast.LENGTH_SHORT).show(); return;}
                            }
                        }
                        // The row stays when its file was found but not deleted, and is dropped
                        // otherwise.
                        filesList.remove(position);
                        filesAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses the dialog and redraws the list with no data change.
                        dialog.cancel();
                        filesAdapter.notifyDataSetChanged();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes the MediaStore rows whose DATA column equals the file's path. The canonical path is
     * tried first. If no row matched and the absolute path differs, for example
     * "/sdcard/Movies/a.mp4" against "/storage/emulated/0/Movies/a.mp4", the absolute path is
     * tried too. Returns the number of rows deleted.
     */
    public int deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The Files collection of the "external" volume spans every media type, so one DATA match
        // reaches audio and video rows alike.
        final Uri uri = MediaStore.Files.getContentUri("external");
        // The path is passed as a bound selection argument, so characters in it are not read as
        // SQL.
        int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                result = contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
        return result;
    }

    @Override
    public void onDeleteClick(int position) {
        deletionAlert(position);
    }

    @Override
    public void onShareClick(int position, String contentUri) {
        // ACTION_SEND carries the MediaStore content URI both as EXTRA_STREAM and as the intent
        // data.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri=Uri.parse(contentUri);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(uri, "video/*");
        // createChooser makes the system show the app picker every time instead of a remembered
        // default.
        startActivity(Intent.createChooser(shareIntent, "Open Video"));
    }

    @Override
    public void onListEmpty(boolean isEmpty) {
        // true shows the placeholder. false hides it and builds a fresh adapter over the same
        // filesList, which redraws every row.
        if (isEmpty) {
            noShowLayout.setVisibility(View.VISIBLE);
        }else{
            noShowLayout.setVisibility(View.GONE);
            filesAdapter=new FilesAdapter(getContext(),filesList, HistoryFragment.this);
            recyclerViewHistory.setAdapter(filesAdapter);
        }
    }
}
