/*
 * Holds one grid cell's views, each looked up once when the holder is created, so that binding
 * code can set the thumbnail, like and message counts and title without calling findViewById
 * again.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public final SimpleDraweeView thumbnail;
    public final RelativeLayout rootLayout;
    public final TextView messageCount, likeCount, title;

    public VideoViewHolder(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.root);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        likeCount = itemView.findViewById(R.id.countLike);
        messageCount = itemView.findViewById(R.id.countMsg);
        title = itemView.findViewById(R.id.title);
    }
}
