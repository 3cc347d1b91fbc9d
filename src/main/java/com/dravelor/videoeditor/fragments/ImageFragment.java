/*
 * Lists screenshot files from the public Pictures/RecShots folder and lets the user delete or
 * share them. getFiles fills imagesList with absolute paths, prepending each, and the
 * ImagesAdapter built over that list reports clicks back through OnImagesClickListener. Delete
 * asks for confirmation, removes the file with File.delete and then its MediaStore row, and drops
 * the entry from imagesList. Share wraps the path in a FileProvider content URI before handing it
 * to a chooser.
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
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.adapters.ImagesAdapter;
import com.dravelor.videoeditor.models.FileModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageFragment extends Fragment implements ImagesAdapter.OnImagesClickListener {
    private static final String TAG = "ImageFragment";
    private RecyclerView recyclerViewImages;
    private RecyclerView.LayoutManager layoutManager;
    private ImagesAdapter imagesAdapter;
    /**
     * Absolute file paths, created once in the constructor so the list outlives the view; adapter
     * positions index it.
     */
    private ArrayList<String> imagesList;
    /**
     * Placeholder shown only when onListEmpty(true) arrives from the adapter.
     */
    private LinearLayout noShowLayout;

    public ImageFragment() {
        imagesList=new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        initViews(view);
        layoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerViewImages.setLayoutManager(layoutManager);
        noShowLayout.setVisibility(View.GONE);
        // The fragment can outlive its view, so a recreated view lists the folder afresh.
        imagesList.clear();
        // Built before getFiles runs, because getFiles notifies it after each added path.
        imagesAdapter=new ImagesAdapter(getContext(),imagesList, ImageFragment.this);
        recyclerViewImages.setAdapter(imagesAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reads the folder with the File API; the path is the public Pictures directory plus
            // "/RecShots".
            getFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/RecShots");
        }else{
            getFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/RecShots");
        }
        return view;
    }

    /**
     * position comes from the adapter and indexes imageList, the list the adapter passed in, which
     * supplies the path to delete. The entry removed afterwards is taken from the imagesList field
     * at the same position.
     */
    private void deletionAlert(int position,ArrayList<String> imageList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage("Do you really want to delete this screenshot?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both branches use a direct File.delete(), then drop the file's MediaStore
                        // row so galleries do not keep a stale entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String filepath=imageList.get(position);
                            Log.d(TAG, "deletionAlert: File Path: "+filepath);
                            File file = new File(filepath);
                            if (file.exists()) {
                                // The MediaStore row is removed only after the file is gone. A
                                // failed delete shows a toast and returns with the list unchanged.
                                if (file.delete()) {
                                deleteFileFromMediaStore(requireContext().getContentResolver(), file);
                                Toast.makeText(getContext(), "Screenshot deleted successfully", Toast.LENGTH_SHORT).show();
                                } else{Toast.makeText(getContext(), "Screenshot deletion failed", Toast.LENGTH_SHORT).show(); return;}
                            }
                        }else{
                            File file=new File(imageList.get(position));
                            // If the file no longer exists, no toast is shown and the entry is
                            // still removed below.
                            if (file.exists()) {
                                if (file.delete()) {
                                    deleteFileFromMediaStore(requireContext().getContentResolver(), file);
                                    Toast.makeText(getContext(), "Screenshot deleted successfully", Toast.LENGTH_SHORT).show();
                                } else{Toast.makeText(getContext(), "Screenshot deletion failed", Toast.LENGTH_SHORT).show(); return;}
                                 }
                        }
                        // The entry stays when its file was found but not deleted, and is removed
                        // otherwise.
                        imagesList.remove(position);
                        imagesAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses the dialog and redraws the unchanged list.
                        dialog.cancel();
                        imagesAdapter.notifyDataSetChanged();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the MediaStore rows whose DATA column equals the file's canonical path. It falls
     * back to the absolute path when the first delete matches nothing and the two paths differ.
     * The row count is discarded, so callers learn nothing of the outcome; here it only runs after
     * File.delete succeeded.
     */
    public void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            // getCanonicalPath resolves symbolic links and "." or ".." parts. If that I/O fails,
            // the absolute path is used, the two paths are equal, and the second delete is
            // skipped.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The Files collection on the "external" volume spans all media types, so image rows match
        // here.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void getImages() {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[0];
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            projection=new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.RELATIVE_PATH};
        } else{
            Log.d(TAG, "getImages: VERSION.SDK_INT < Q");
        }

        Cursor cursor = contentResolver.query(collection, projection, null, null, null);
        int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int dateAddedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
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
                Log.d(TAG, "getImages: content uri=== "+fileModel.getContentUri());
                fileModel.setDateAdded(cursor.getString(dateAddedColumnIndex));
                fileModel.setFilePath(cursor.getString(dataColumnIndex));
                Log.d(TAG, "getImages: video path=== "+cursor.getString(dataColumnIndex));
                fileModel.setDateTaken(cursor.getString(dateTakenColumnIndex));
                Log.d(TAG, "getImages: size=== "+cursor.getString(sizeColumnIndex));
                if(cursor.getString(sizeColumnIndex)!=null){
                    fileModel.setFileSize(cursor.getString(sizeColumnIndex));
                }
                Log.d(TAG, "getImages: getting size== "+fileModel.getFileSize());
                fileModel.setMimeType(cursor.getString(mimeTypeColumnIndex));
                fileModel.setTitle(cursor.getString(titleColumnIndex));
                fileModel.setFileName(cursor.getString(displayNameColumnIndex));
                Log.d(TAG, "getImages: relative path=== "+cursor.getString(relativePathColumnIndex));
                cursor.getString(relativePathColumnIndex).contains("/RecShots");
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "getImages: selection images list=== "+imagesList.size());
    }

    /**
     * Prepends the absolute path of every entry in the folder, subfolders included, and notifies
     * the adapter after each. listFiles returns null when the folder is missing or unreadable,
     * leaving the list empty. Its order is unspecified and prepending reverses it, so entries a,
     * b, c become [c, b, a].
     */
    private void getFiles(String directoryPath) {
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        if(files!=null){
            Log.e(TAG, "getFiles: " + files.length);
            for (File file : files) {
                imagesList.add(0, file.getAbsolutePath());
                imagesAdapter.notifyDataSetChanged();
            }
        }

    }

    private void initViews(View view){
        noShowLayout=view.findViewById(R.id.no_show_layout);
        recyclerViewImages=view.findViewById(R.id.recycler_view_images);
    }

    @Override
    public void onDeleteClick(int position,ArrayList<String> imagesList) {
        deletionAlert(position,imagesList);
    }

    @Override
    public void onShareClick(int position, String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri;

        // getUriForFile needs the authority under which the FileProvider is declared, here the
        // package name plus ".fileprovider". It throws IllegalArgumentException when the file is
        // outside the paths that provider serves.
        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // setFlags replaces any earlier flags; read permission lets the receiver open the content
        // URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.setDataAndType(uri, "image/*");
        // createChooser shows the app picker every time instead of a remembered default.
        startActivity(Intent.createChooser(shareIntent, "Open Image"));
    }

    @Override
    public void onListEmpty(boolean isEmpty) {
        // true shows the placeholder; false hides it and attaches a fresh adapter over the same
        // imagesList, which redraws every row.
        if (isEmpty) {
            noShowLayout.setVisibility(View.VISIBLE);
        }else{
            noShowLayout.setVisibility(View.GONE);
            imagesAdapter=new ImagesAdapter(getContext(),imagesList, ImageFragment.this);
            recyclerViewImages.setAdapter(imagesAdapter);
        }
    }
}
