/*
 * Shows the viewing history from the HistoryRepository as adapter_history rows, each with a
 * thumbnail and a title from a SimpleVideoInfo. Items are fetched in the constructor and again on
 * reload, so changes in the repository are not seen between those calls. A tap on a row passes
 * only the item's awemeId to the OnHistorySelectedListener, and the RecyclerView callbacks forward
 * to inflateHolder and bindHolder.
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
import com.renrifen.repostforinstagram.musicallyvideodownload.database.HistoryRepository;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private List<SimpleVideoInfo> items;
    private final HistoryRepository dataSource;
    private final OnHistorySelectedListener listener;

    public HistoryAdapter(HistoryRepository dataSource, OnHistorySelectedListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        items = dataSource.getHistory();
    }


    private void onItemClick(SimpleVideoInfo item, View view){
        listener.onSelected(item.awemeId);
    }

    public HistoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View itemView = inflater.inflate(R.layout.adapter_history, parent, false);
        // Return a new holder instance
        return new HistoryViewHolder(itemView);
    }

    public void reload(){
        // The old list is emptied before the new one replaces it, and notifyDataSetChanged then
        // rebinds every row because the size may differ.
        items.clear();
        items = dataSource.getHistory();
        notifyDataSetChanged();
    }
    public void bindHolder(HistoryViewHolder holder, int position) {
        // Get the data model based on position
        final SimpleVideoInfo item = items.get(position);

        holder.thumbnailView.setImageURI(item.thumbnail);
        holder.titleView.setText(item.title);

        // Rebound on every bind because holders are recycled; the lambda captures the item for
        // this position.
        holder.rootView.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates HistoryViewHolder, so this cast holds.
        this.bindHolder((HistoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder{
        private final SimpleDraweeView thumbnailView;
        private final TextView titleView;
        private final RelativeLayout rootView;

        private HistoryViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            rootView = itemView.findViewById(R.id.root);
        }

    }

    public interface OnHistorySelectedListener {
        void onSelected(String awemeId);
    }
}
