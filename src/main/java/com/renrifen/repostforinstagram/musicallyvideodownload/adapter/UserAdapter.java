/*
 * Lists saved users from the UserLoader, binding each UserData's avatar and title to an
 * adapter_user row with a delete button. A tap on the row passes the whole UserData to the
 * OnUserSelectedListener. The delete button removes the user by uid from the loader and reloads
 * the list. The list is read from the loader only in the constructor and on each reload.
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
import com.renrifen.repostforinstagram.musicallyvideodownload.database.UserLoader;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.UserData;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter{

	private List<UserData> users;
	private final UserLoader dataSource;
	private final OnUserSelectedListener listener;

	public UserAdapter(UserLoader dataSource, OnUserSelectedListener listener) {
		this.dataSource = dataSource;
		this.listener = listener;
		users = dataSource.getUsers();
	}

	private void onDeleteClick(UserData item, View view){
		// Removes by uid, then fetches everything again so the list mirrors the loader instead of
		// patching one row.
		dataSource.deleteUser(item.uid);
		reload();
	}

	private void onItemClick(UserData item, View view){
		listener.onSelected(item);
	}

	public UserViewHolder inflateHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the layout
		View itemView = inflater.inflate(R.layout.adapter_user, parent, false);
		// Return a new holder instance
		return new UserViewHolder(itemView);
	}

	public void reload(){
		// Clears the previous list, takes the loader's new one and redraws all rows.
		users.clear();
		users = dataSource.getUsers();
		notifyDataSetChanged();
	}
	public void bindHolder(UserViewHolder holder, int position) {
		// Get the data model based on position
		final UserData item = users.get(position);

		holder.thumbnailView.setImageURI(item.avatar);
		holder.titleView.setText(item.title);

		// Both click listeners are replaced on each bind, so a recycled holder acts on the user it
		// now shows.
		holder.rootView.setOnClickListener(view -> onItemClick(item, view));
		holder.deleteButton.setOnClickListener(view -> onDeleteClick(item, view));
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only makes UserViewHolder.
		this.bindHolder((UserViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.inflateHolder(parent, viewType);
	}

	public class UserViewHolder extends RecyclerView.ViewHolder{
		private final SimpleDraweeView thumbnailView;
		private final TextView titleView;
		private final RelativeLayout rootView;
		private final ImageView deleteButton;

		private UserViewHolder(View itemView) {
			super(itemView);

			thumbnailView = itemView.findViewById(R.id.thumbnail);
			titleView = itemView.findViewById(R.id.title);
			rootView = itemView.findViewById(R.id.root);
			deleteButton = itemView.findViewById(R.id.delete);
		}

	}

	public interface OnUserSelectedListener {
		void onSelected(UserData item);
	}
}
