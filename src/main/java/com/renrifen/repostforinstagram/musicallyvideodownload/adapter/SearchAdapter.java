/*
 * Shows one kind of search result at a time (music, users or challenges) in search_adapter cards,
 * and puts a banner in the card's ad container at every tenth position. Results arrive page by
 * page through addMusic, addUsers or addChallenges, each of which creates its list on first use
 * and appends to it. getItemCount and bindHolder both check the lists in the same order, music,
 * then users, then challenges, so the first non-null list decides what is counted and drawn. A tap
 * sends the card's Music, User or ChallengeInfo to the OnSearchResultListener.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.ChallengeInfo;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.ChallengeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Music;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.User;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserList;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AdManager;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * Each list stays null until its add method first runs; when more than one is non-null, music
     * wins over users and users win over challenges.
     */
    private List<Music> musicItems;
    private List<UserList> userItems;
    private List<ChallengeList> challengeItems;

    private final AdManager adLoader;
    private final OnSearchResultListener listener;
    private final Resources resources;


    public SearchAdapter(Resources resources, AdManager adLoader, OnSearchResultListener listener) {
        this.resources = resources;
        this.adLoader = adLoader;
        this.listener = listener;
    }

    private void onMusicClick(Music item, View view){
        listener.onMusicSelected(item);
    }

    private void onUserClick(User item, View view){
        listener.onUserSelected(item);
    }

    private void onChallengeClick(ChallengeInfo item, View view){
        listener.onChallengeSelected(item);
    }

    public SearchViewHolder inflateHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View itemView = inflater.inflate(R.layout.search_adapter, parent, false);
        // Return a new holder instance
        return new SearchViewHolder(itemView);
    }

    /**
     * Empties the lists but leaves them allocated, so a list that has been used keeps its
     * precedence in getItemCount and bindHolder afterwards.
     */
    public void clear(){
        if(musicItems != null){
            musicItems.clear();
        }

        if(userItems != null){
            userItems.clear();
        }

        if(challengeItems != null){
            challengeItems.clear();
        }

        notifyDataSetChanged();
    }
    public void bindHolder(SearchViewHolder holder, int position) {
        // Get the data model based on position
        String title = "", subtitle = "";

        // Visibility, text and listeners are set in both branches because holders are recycled and
        // could still show an earlier card.
        if(musicItems != null) {
            final Music item = musicItems.get(position);
            // A null entry hides the card but still takes a position, so it still counts toward
            // the ad spacing below.
            if(item == null){
                holder.cardView.setVisibility(View.GONE);
            }else {
                holder.cardView.setVisibility(View.VISIBLE);
                title = item.title != null && !item.title.isEmpty() ? item.title : "";
                holder.titleView.setText(title);

                subtitle = item.author != null && !item.author.isEmpty() ? item.author : "";
                holder.subtitleView.setText(subtitle);

                String imageUrl = VideoUtils.getMusicCoverUrl(item);
                holder.thumbnailView.setImageURI(imageUrl);

                holder.cardView.setOnClickListener(view -> onMusicClick(item, view));
            }
        }else if(userItems != null){
            UserList userList = userItems.get(position);
            if(userList == null || userList.user == null){
                holder.cardView.setVisibility(View.GONE);
            }else {
                holder.cardView.setVisibility(View.VISIBLE);
                User item = userList.user;
                // Falls back to uid when the nickname is null or empty.
                title = item.nickname != null && !item.nickname.isEmpty() ? item.nickname : item.uid;
                holder.titleView.setText(title);

                // The subtitle is the user_et string formatted with uniqueId, or with shortId if
                // uniqueId is missing; with neither, it is cleared so a recycled card does not
                // keep an old handle.
                if(item.uniqueId != null && !item.uniqueId.isEmpty()) {
                    subtitle = resources.getString(R.string.user_et, item.uniqueId);
                    holder.subtitleView.setText(subtitle);
                }else if(item.shortId != null && !item.shortId.isEmpty()){
                    subtitle = resources.getString(R.string.user_et, item.shortId);
                    holder.subtitleView.setText(subtitle);
                }else{
                    holder.subtitleView.setText("");
                }

                String imageUrl = VideoUtils.getUserAvatarUrl(item);
                holder.thumbnailView.setImageURI(imageUrl);

                holder.cardView.setOnClickListener(view -> onUserClick(item, view));

            }

        }else if(challengeItems != null){

            ChallengeList challengeList = challengeItems.get(position);
            if(challengeList == null || challengeList.challengeInfo == null){
                holder.cardView.setVisibility(View.GONE);
            }else {
                holder.cardView.setVisibility(View.VISIBLE);
                ChallengeInfo item = challengeList.challengeInfo;
                title = item.chaName != null && !item.chaName.isEmpty() ? item.chaName : "";
                holder.titleView.setText(title);


                // Formats the users string with userCount; challenges carry no image here, so the
                // hashtag drawable is set instead.
                subtitle = resources.getString(R.string.users, item.userCount);
                holder.subtitleView.setText(subtitle);

                holder.cardView.setOnClickListener(view -> onChallengeClick(item, view));
                holder.thumbnailView.setImageResource(R.drawable.ic_hashtag);
            }
        }

        // Ad slots fall on positions 10, 20, 30 and so on; the position > 0 check skips position 0
        // even though 0 % 10 is 0. The banner shares the holder with the result card, so an ad row
        // still shows its result as well.
        if(position > 0 && (position % 10) == 0) {
            holder.adContainer.setVisibility(View.VISIBLE);
            // Called on every bind of an ad position, including rebinds of a recycled holder.
            adLoader.addBanner(holder.adContainer, AdSize.RECTANGLE_HEIGHT_250);
        }else{
            holder.adContainer.setVisibility(View.GONE);
        }
    }

    public void addMusic(List<Music> items){
        if(musicItems == null){
            musicItems = new ArrayList<>();
        }
        // The old size is the first new index: with 20 results and 10 more,
        // notifyItemRangeInserted(20, 10) animates only the added rows.
        int item_pos = musicItems.size();
        musicItems.addAll(items);
        notifyItemRangeInserted(item_pos, items.size());
    }

    public void addUsers(List<UserList> items){
        if(userItems == null){
            userItems = new ArrayList<>();
        }
        // Same append-and-notify steps as addMusic, starting at the current user count.
        int item_pos = userItems.size();
        userItems.addAll(items);
        notifyItemRangeInserted(item_pos, items.size());
    }

    public void addChallenges(List<ChallengeList> items){
        if(challengeItems == null){
            challengeItems = new ArrayList<>();
        }
        // Same append-and-notify steps, starting at the current challenge count.
        int item_pos = challengeItems.size();
        challengeItems.addAll(items);
        notifyItemRangeInserted(item_pos, items.size());
    }

    @Override
    public int getItemCount() {
        // Same precedence as bindHolder; with no list loaded the count is 0.
        if(musicItems != null){
            return musicItems.size();
        }else if(userItems != null){
            return userItems.size();
        }else if(challengeItems != null){
            return challengeItems.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always builds a SearchViewHolder, so the cast holds.
        this.bindHolder((SearchViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{
        private final SimpleDraweeView thumbnailView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final CardView cardView;
        private final LinearLayout adContainer;

        private SearchViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            // The ad container is the layout's adView view; bindHolder shows or hides it for each
            // position.
            adContainer = itemView.findViewById(R.id.adView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }

    }

    public interface OnSearchResultListener {
        void onMusicSelected(Music music);
        void onUserSelected(User user);
        void onChallengeSelected(ChallengeInfo challenge);
    }
}
