/*
 * Shows recorded videos from FileModel entries as rows with a thumbnail and a name, and reports a
 * tap on a row to the listener given in the constructor. On Android 10 (Q) and later the row uses
 * the model's content URI string and name, and the tap passes that URI string. Earlier versions
 * use the model's File, showing its name and passing its absolute path. The listener is also told
 * when the list is null or empty.
 */
package com.dravelor.videoeditor.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelor.videoeditor.R;
import com.dravelor.videoeditor.models.FileModel;

import java.util.ArrayList;

public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.StudioViewHolder> {

    private final Context context;
    private final ArrayList<FileModel> recordsList;
    private final OnRecordsClickListener recordsClickListener;
    private static final String TAG = "StudioAdapter";

    public RecordsAdapter(Context context, ArrayList<FileModel> recordsList, OnRecordsClickListener clickListener) {
        this.context = context;
        this.recordsList = recordsList;
        this.recordsClickListener = clickListener;
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use item_record, whose holder looks up only the thumbnail and name views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new StudioViewHolder(view, recordsClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {
        final FileModel model = recordsList.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later a failure while loading or reading the model is only logged, and the
            // row keeps what a recycled holder last showed.
            try {
                Glide.with(context)
                        .load(model.getContentUri())
                        .placeholder(R.drawable.ic_launcher_background)
                        .into(holder.fileImage);
                holder.fileName.setText(model.getFileName());
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets a content URI string here but a filesystem path in the
                    // other branch, so the string it receives may be either form.
                    recordsClickListener.onClickRecord(model.getContentUri());
                }
            });

        } else {
            Glide.with(context)
                    .load(model.getFile().getAbsolutePath())
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(holder.fileImage);
            holder.fileName.setText(model.getFile().getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordsClickListener.onClickRecord(model.getFile().getAbsolutePath());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list returns 0 and calls onListEmpty(true) on each such query; nothing
        // here sends false.
        if (recordsList != null && recordsList.size() > 0) {
            return recordsList.size();
        } else {
            recordsClickListener.onListEmpty(true);
            return 0;
        }
    }

    static class StudioViewHolder extends RecyclerView.ViewHolder {

        ImageView fileImage;
        TextView fileName;

        OnRecordsClickListener onRecordsClickListener;

        public StudioViewHolder(@NonNull View itemView, OnRecordsClickListener clickListener) {
            super(itemView);

            fileImage = itemView.findViewById(R.id.iv_video);
            fileName = itemView.findViewById(R.id.tv_file_name);
            this.onRecordsClickListener = clickListener;
        }

    }

    /**
     * Callbacks the hosting screen implements; onClickRecord's argument is a URI string or a path
     * depending on the Android version.
     */
    public interface OnRecordsClickListener {

        void onClickRecord(String filePath);

        void onListEmpty(boolean isEmpty);
    }
}
