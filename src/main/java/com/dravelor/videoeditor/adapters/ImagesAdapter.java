/*
 * Lists image files, given as path strings, as rows with a round thumbnail, name, human-readable
 * size and last-modified time, with open, share and delete controls. Every field is read from a
 * File built from the path on any Android version. The version check only decides whether errors
 * are caught and whether the viewer is picked through a chooser. Share and delete taps go to the
 * listener passed to the constructor, and delete also receives the adapter's list. The same
 * listener is told when the list is null or empty.
 */
package com.dravelor.videoeditor.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelor.videoeditor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.StudioViewHolder> {

    private final Context context;
    /**
     * The caller's list is held by reference, and onDeleteClick passes this same instance back, so
     * removing from it changes what the adapter shows once the adapter is notified.
     */
    private final ArrayList<String> imagesList;
    private final OnImagesClickListener imagesClickListener;
    private static final String TAG = "ImagesAdapter";

    public ImagesAdapter(Context context, ArrayList<String> imagesList, OnImagesClickListener imagesClickListener) {
        this.context = context;
        this.imagesList = imagesList;
        this.imagesClickListener = imagesClickListener;
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new StudioViewHolder(view, imagesClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {
        // Each entry is a filesystem path; a missing file still binds, since File.length and
        // File.lastModified then return 0.
        final File file = new File(imagesList.get(position));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On Q and later exceptions from loading or file reads are only logged, leaving the
            // remaining fields as a recycled row last had them.
            try {
                Glide.with(context)
                        .load(file.getAbsolutePath())
                        .circleCrop()
                        .placeholder(R.drawable.ic_music)
                        .into(holder.fileImage);
                holder.fileName.setText(file.getName());
                // For example 2048 bytes gives 2048 / 1024 = 2 and prints "2 KB".
                holder.fileSize.setText(bytesToHuman(file.length()));

                Date lastModified = new Date(file.lastModified());
                holder.fileTime.setText(formatDate(lastModified));
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The read grant lets whichever app handles the intent read the FileProvider
                    // URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile throws IllegalArgumentException if the path lies outside the
                    // paths configured for that provider authority.
                    intent.setDataAndType(
                            FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".fileprovider", file), "image/*");
                    context.startActivity(Intent.createChooser(intent, "Open Image"));
                }
            });

        } else {
            Glide.with(context)
                    .load(file.getAbsolutePath())
                    .circleCrop()
                    .placeholder(R.drawable.ic_music)
                    .into(holder.fileImage);
            holder.fileName.setText(file.getName());
            holder.fileSize.setText(bytesToHuman(file.length()));

            Date lastModified = new Date(file.lastModified());
            holder.fileTime.setText(formatDate(lastModified));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".fileprovider", file), "image/*");
                    // Below Q the intent is started directly, without a chooser, so a default
                    // image viewer may open at once; if no app can handle it, startActivity throws
                    // ActivityNotFoundException.
                    context.startActivity(intent);
                }
            });
        }

        holder.icShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Both branches pass the raw absolute path, so the listener receives a path
                    // rather than a URI.
                    imagesClickListener.onShareClick(position, file.getAbsolutePath());
                } else {
                    imagesClickListener.onShareClick(position, file.getAbsolutePath());
                }
            }
        });

        holder.icDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is from bind time; the list is passed along so the listener can
                // remove that index and notify the adapter.
                imagesClickListener.onDeleteClick(position, imagesList);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list returns 0 and calls onListEmpty(true) on every such query; nothing
        // here reports false.
        if (imagesList != null && imagesList.size() > 0) {
            return imagesList.size();
        } else {
            imagesClickListener.onListEmpty(true);
            return 0;
        }
    }

    static class StudioViewHolder extends RecyclerView.ViewHolder {

        ImageView fileImage, icDelete, icShare;
        TextView fileName, fileSize, fileTime;

        OnImagesClickListener onImagesClickListener;

        public StudioViewHolder(@NonNull View itemView, OnImagesClickListener onImagesClickListener) {
            super(itemView);

            fileImage = itemView.findViewById(R.id.imgFile);
            icDelete = itemView.findViewById(R.id.ic_delete_item);
            icShare = itemView.findViewById(R.id.ic_share_item);
            fileName = itemView.findViewById(R.id.fileName);
            fileSize = itemView.findViewById(R.id.fileSize);
            fileTime = itemView.findViewById(R.id.tv_file_time);
            this.onImagesClickListener = onImagesClickListener;
        }

    }

    /**
     * Callbacks for the hosting screen; onDeleteClick gets both the row position and the backing
     * list.
     */
    public interface OnImagesClickListener {
        void onDeleteClick(int pos, ArrayList<String> imagesList);

        void onListEmpty(boolean isEmpty);

        void onShareClick(int pos, String path);
    }

    /**
     * Abbreviated month, unpadded day and 12-hour time with AM/PM in the device locale, with no
     * year.
     */
    private String formatDate(Date date) {
        SimpleDateFormat smp = new SimpleDateFormat("MMM d, h:mm a",
                Locale.getDefault());
        return smp.format(date);
    }

    /**
     * Format a number with at most one decimal digit
     *
     * @param num input number
     * @return formatted number
     */
    public static String floatForm(double num) {
        // Trailing zero fractions are dropped, so 2.0 gives "2", and the separator follows the
        // default locale, so 1.5 may print as "1,5".
        return new DecimalFormat("#.#").format(num);
    }

    /**
     * Convert bytes to human readable format
     *
     * @param bytes input bytes
     * @return file size in human-readble format
     */
    public static String bytesToHuman(long bytes) {
        // Units rise by factors of 1024; 1610612736 bytes is 1.5 × 1073741824 and prints "1.5 GB".
        if (bytes < 1024L) return floatForm(bytes) + " byte";
        if (bytes >= 1024L && bytes < 1048576L) return floatForm((double) bytes / 1024L) + " KB";
        if (bytes >= 1048576L && bytes < 1073741824L)
            return floatForm((double) bytes / 1048576L) + " MB";
        if (bytes >= 1073741824L && bytes < 1099511627776L)
            return floatForm((double) bytes / 1073741824L) + " GB";
        if (bytes >= 1099511627776L && bytes < 1125899906842624L)
            return floatForm((double) bytes / 1099511627776L) + " TB";
        if (bytes >= 1125899906842624L && bytes < 1152921504606846976L)
            return floatForm((double) bytes / 1125899906842624L) + " PB";
        if (bytes >= 1152921504606846976L)
            return floatForm((double) bytes / 1152921504606846976L) + " EB";
        return "???";
    }

}
