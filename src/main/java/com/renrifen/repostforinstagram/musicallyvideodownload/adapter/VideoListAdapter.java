/*
 * Shows video results as view_holder_video rows and adds an ad row after every 15 videos. addItems
 * appends videos one at a time. Whenever the video count reaches a multiple of 15, it also inserts
 * an empty AwemeList placeholder into the same list, so adapter positions and list indices stay
 * equal. getItemViewType uses the recorded ad positions to return type 0 for ads and 1 for videos.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder either hands the ad
 * container to the AdManager or fills the video row.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.SortVideoInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AwemeList> items;
    private final AdManager adLoader;
    private final OnVideoSelectedListener listener;
    /**
     * itemPositions holds the adapter position of each video and is read here only for its size;
     * adPositions holds the positions of placeholder rows. clear empties both together with items.
     */
    private ArrayList<Integer> itemPositions, adPositions;

    public VideoListAdapter(AdManager loader, OnVideoSelectedListener listener) {
        this.adLoader = loader;
        this.listener = listener;
        this.items = new ArrayList<>();
        adPositions = new ArrayList<>();
        itemPositions = new ArrayList<>();
    }

    private void onItemClick(AwemeList item, View view){
        listener.onSelected(item);
    }

    public void clear(){
        items.clear();
        adPositions.clear();
        itemPositions.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<AwemeList> items){
        for(AwemeList item : items) {
            int position = this.items.size();

            this.items.add(item);
            itemPositions.add(position);
            notifyItemInserted(position);

            // Example: videos fill positions 0 to 14, the fifteenth makes the count 15, and an ad
            // goes at 15. The next 15 videos take 16 to 30 and the next ad goes at 31, then 47.
            // The count carries across calls, so batches of 10 and 10 put the ad after the fifth
            // video of the second batch.
            if (itemPositions.size() > 0 && itemPositions.size() % 15 == 0) {
                int adPos = this.items.size();
                // The placeholder is never read for data; it only fills the index so
                // items.get(position) still lines up with the video rows.
                AwemeList adItem = new AwemeList();
                this.items.add(adItem);
                notifyItemInserted(adPos);
                adPositions.add(adPos);
            }
        }
    }

    public boolean isAdPosition(int position){
        // A linear search over adPositions; getItemViewType does the same lookup for each
        // position.
        return adPositions.contains(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(adPositions.contains(position)){
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        // Type 0 is the AdViewHolder made in onCreateViewHolder; the banner is requested again on
        // every bind of that row.
        if (viewType == 0) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adView.setVisibility(View.VISIBLE);
            adLoader.addBanner(adHolder.adView, AdSize.RECTANGLE_HEIGHT_250);
        }else{
            final AwemeList item = items.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // The thumbnail, title and counts shown come from the SortVideoInfo built from the
            // item, not from the AwemeList directly.
            SortVideoInfo videoInfo = VideoUtils.toSortVideoInfo(item);

            videoHolder.thumbnail.setImageURI(videoInfo.thumbUrl);
            videoHolder.title.setText(videoInfo.title);
            videoHolder.likeCount.setText(videoInfo.countLike);
            videoHolder.messageCount.setText(videoInfo.countMsg);

            videoHolder.rootLayout.setOnClickListener(view -> onItemClick(item, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view, which defines the UI of the list item
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View adItemView = inflater.inflate(R.layout.view_holder_ads, parent, false);
                viewHolder = new AdViewHolder(adItemView);
                break;
            case 1:
                View videoItemView = inflater.inflate(R.layout.view_holder_video, parent, false);
                viewHolder = new VideoViewHolder(videoItemView);
                break;
            // Unknown types fall back to a video row; getItemViewType itself only returns 0 or 1.
            default:
                View defaultItemView = inflater.inflate(R.layout.view_holder_video, parent, false);
                viewHolder = new VideoViewHolder(defaultItemView);
                break;
        }

        return viewHolder;

    }

    public interface OnVideoSelectedListener{
        void onSelected(AwemeList item);
    }
}
