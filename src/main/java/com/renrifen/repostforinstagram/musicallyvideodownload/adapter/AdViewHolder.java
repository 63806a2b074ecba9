/*
 * Holds the row view used for ad slots and looks up its adView container once, so binding can
 * place a banner without searching the row again.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;

public class AdViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout adView;
    public AdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.adView);
    }
}
