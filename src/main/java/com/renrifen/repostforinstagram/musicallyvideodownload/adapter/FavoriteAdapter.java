/*
 * Lists saved favorites from the FavoriteStore, binding each SimpleVideoInfo to an
 * adapter_favorite row with a thumbnail, a title and a delete button. Tapping the row hands only
 * the item's awemeId to the OnFavoriteSelectedListener. The delete button removes that id from the
 * store and then reloads the whole list from it. The list is read from the store in the
 * constructor and on every reload, so the store decides which rows are shown.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.FavoriteStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SimpleVideoInfo;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter {

    private List<SimpleVideoInfo> items;
    private final FavoriteStore dataSource;
    private final OnFavoriteSelectedListener listener;

    public FavoriteAdapter(FavoriteStore dataSource, OnFavoriteSelectedListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        items = dataSource.getFavorites();
    }

    private void onDeleteClick(SimpleVideoInfo item, View view){
        // Deletes by awemeId, then rebuilds the list from the store instead of removing one row,
        // so the view matches whatever the store now holds.
        dataSource.deleteFavorite(item.awemeId);
        reload();
    }

    private void onItemClick(SimpleVideoInfo item, View view){
        listener.onSelected(item.awemeId);
    }

    public FavoriteViewHolder inflateHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View itemView = inflater.inflate(R.layout.adapter_favorite, parent, false);
        // Return a new holder instance
        return new FavoriteViewHolder(itemView);
    }

    public void reload(){
        // Empties the old list before swapping in the store's fresh one; notifyDataSetChanged then
        // redraws every row, because the count may have changed.
        items.clear();
        items = dataSource.getFavorites();
        notifyDataSetChanged();
    }
    public void bindHolder(FavoriteViewHolder holder, int position) {
        // Get the data model based on position
        final SimpleVideoInfo item = items.get(position);

        holder.thumbnailView.setImageURI(item.thumbnail);
        holder.titleView.setText(item.title);

        // Both listeners are replaced on each bind, so a recycled holder acts on the item it now
        // shows.
        holder.rootView.setOnClickListener(view -> onItemClick(item, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(item, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a FavoriteViewHolder.
        this.bindHolder((FavoriteViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder{
        private final SimpleDraweeView thumbnailView;
        private final TextView titleView;
        private final RelativeLayout rootView;
        private final ImageView deleteButton;

        private FavoriteViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            rootView = itemView.findViewById(R.id.root);
            deleteButton = itemView.findViewById(R.id.delete);
        }

    }

    public interface OnFavoriteSelectedListener{
        void onSelected(String awemeId);
    }
}
