/*
 * Shows the downloads returned by the DownloadStore as a RecyclerView list, one adapter_download
 * row per DlData with its thumbnail and title. The list is fetched in the constructor and again
 * only when reload is called, so later changes in the store stay hidden until then. Tapping a row
 * passes the whole DlData to the OnDownloadSelectedListener, and onCreateViewHolder and
 * onBindViewHolder just forward to inflateHolder and bindHolder.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * Snapshot of the store taken at construction or on the last reload; adapter positions index
     * into it directly.
     */
    private List<DlData> downloads;
    private final DownloadStore dataSource;
    private final OnDownloadSelectedListener listener;

    public DownloadAdapter(DownloadStore dataSource, OnDownloadSelectedListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        downloads = dataSource.getDownloads();
    }


    private void onItemClick(DlData item, View view){
        listener.onSelected(item);
    }

    public DownloadViewHolder inflateHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View itemView = inflater.inflate(R.layout.adapter_download, parent, false);
        // Return a new holder instance
        return new DownloadViewHolder(itemView);
    }

    public void reload(){
        downloads = dataSource.getDownloads();
        // Rebinds every row, since the fresh list may differ in size and order from the old one.
        notifyDataSetChanged();
    }
    public void bindHolder(DownloadViewHolder holder, int position) {
        // Get the data model based on position
        final DlData item = downloads.get(position);

        holder.thumbnailView.setImageURI(item.thumbUrl);
        holder.titleView.setText(item.title);

        // Set on every bind because holders are recycled; the lambda captures this bind's item, so
        // a reused row reports the download it shows now rather than the one it showed before.
        holder.rootView.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a DownloadViewHolder.
        this.bindHolder((DownloadViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder{
        private final SimpleDraweeView thumbnailView;
        private final TextView titleView;
        private final RelativeLayout rootView;

        private DownloadViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            rootView = itemView.findViewById(R.id.root);
        }

    }

    public interface OnDownloadSelectedListener{
        void onSelected(DlData item);
    }
}
