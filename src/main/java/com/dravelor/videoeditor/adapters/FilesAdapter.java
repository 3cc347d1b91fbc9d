/*
 * Shows a list of FileModel video entries as rows with a round thumbnail, name, human-readable
 * size and last-modified time, plus open, share and delete controls. On Android 10 (Q) and later
 * each row reads the model's content URI string, name, size string and path. On older versions it
 * reads everything from the model's File and builds FileProvider URIs from it. Share and delete
 * taps go to the listener passed to the constructor, together with the row position. The same
 * listener is told when the list is null or empty, and the static size helpers and the date
 * formatter serve the binding code.
 */
package com.dravelor.videoeditor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dravelor.videoeditor.models.FileModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.StudioViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so after adding or removing entries the caller must
     * also notify the adapter for the rows to change.
     */
    private final ArrayList<FileModel> filesList;
    private final OnStudioClickListener studioClickListener;
    private static final String TAG = "FilesAdapter";

    public FilesAdapter(Context context, ArrayList<FileModel> filesList, OnStudioClickListener studioClickListener) {
        this.context = context;
        this.filesList = filesList;
        this.studioClickListener = studioClickListener;
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new StudioViewHolder(view, studioClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {
        FileModel model = filesList.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Any exception here, such as a size string that is not a number, is only logged;
            // fields after the failing step keep whatever a recycled row last showed.
            try {
                Glide.with(context)
                        .load(model.getContentUri())
                        .circleCrop()
                        .placeholder(R.drawable.ic_music)
                        .into(holder.fileImage);
                holder.fileName.setText(model.getFileName());
                // The size is stored as a byte-count string, so "1536" parses to 1536 and prints
                // as "1.5 KB".
                holder.fileSize.setText(bytesToHuman(Long.parseLong(model.getFileSize())));

                // File.lastModified returns 0 for a missing or unreadable path, which formats as
                // the start of the epoch.
                Date lastModified = new Date(new File(model.getFilePath()).lastModified());
                holder.fileTime.setText(formatDate(lastModified));
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The content URI string is parsed back into a Uri and offered through a
                    // chooser so the user picks the video player.
                    intent.setDataAndType(Uri.parse(model.getContentUri()), "video/*");
                    context.startActivity(Intent.createChooser(intent, "Open Video"));
                }
            });

        } else {
            Glide.with(context)
                    .load(model.getFile().getAbsolutePath())
                    .circleCrop()
                    .placeholder(R.drawable.ic_music)
                    .into(holder.fileImage);
            holder.fileName.setText(model.getFile().getName());
            holder.fileSize.setText(bytesToHuman(model.getFile().length()));

            Date lastModified = new Date(model.getFile().lastModified());
            holder.fileTime.setText(formatDate(lastModified));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A viewer needs a content URI it may read, not a bare path.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for that provider authority.
                    intent.setDataAndType(FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".fileprovider", model.getFile()), "video/*");
                    context.startActivity(Intent.createChooser(intent, "Open Video"));
                }
            });
        }

        // Both branches hand the listener a URI string, a content URI on Q and later and a
        // FileProvider URI otherwise, so the listener gets one type either way.
        holder.icShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    studioClickListener.onShareClick(position, model.getContentUri());
                } else {
                    studioClickListener.onShareClick(position, FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".fileprovider", model.getFile()).toString());
                }
            }
        });

        holder.icDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                studioClickListener.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 and calls onListEmpty(true); RecyclerView may query the
        // count often, so the callback can fire repeatedly, and nothing here reports false, so the
        // listener must be non-null.
        if (filesList != null && filesList.size() > 0) {
            return filesList.size();
        } else {
            studioClickListener.onListEmpty(true);
            return 0;
        }
    }

    static class StudioViewHolder extends RecyclerView.ViewHolder {

        ImageView fileImage, icDelete, icShare;
        TextView fileName, fileSize, fileTime;

        OnStudioClickListener onStudioClickListener;

        public StudioViewHolder(@NonNull View itemView, OnStudioClickListener studioClickListener) {
            super(itemView);

            fileImage = itemView.findViewById(R.id.imgFile);
            icDelete = itemView.findViewById(R.id.ic_delete_item);
            icShare = itemView.findViewById(R.id.ic_share_item);
            fileName = itemView.findViewById(R.id.fileName);
            fileSize = itemView.findViewById(R.id.fileSize);
            fileTime = itemView.findViewById(R.id.tv_file_time);
            onStudioClickListener = studioClickListener;
        }

    }

    /**
     * Callbacks the hosting screen implements; delete and share receive the tapped row's position,
     * and share also receives the URI string built in onBindViewHolder.
     */
    public interface OnStudioClickListener {
        void onDeleteClick(int pos);

        void onListEmpty(boolean isEmpty);

        void onShareClick(int pos, String path);
    }

    /**
     * The pattern gives abbreviated month, unpadded day and 12-hour time with an AM/PM marker in
     * the device locale, with no year; a new formatter per call keeps no shared state.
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
        // "#.#" keeps at most one fraction digit and drops a zero one, so 3.0 gives "3" and 1.96
        // rounds to "2"; the decimal separator follows the default locale.
        return new DecimalFormat("#.#").format(num);
    }

    /**
     * Convert bytes to human readable format
     *
     * @param bytes input bytes
     * @return file size in human-readble format
     */
    public static String bytesToHuman(long bytes) {
        // Each unit is 1024 times the last; 5242880 bytes falls in the MB range and gives 5242880
        // / 1048576 = 5, printed "5 MB", while negative input takes this first branch.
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
