/*
 * Adapts a suggestion cursor to rows of the given layout. SimpleCursorAdapter maps the from
 * columns to the to views, and then each row's icon is loaded into its thumbnail view.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;

public class SuggestionAdapter extends SimpleCursorAdapter {

	private final LayoutInflater inflater;
	private final int layoutId;

	// Constructor
	public SuggestionAdapter(Context context, int layout, Cursor cursor, String[] from,
							 int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		layoutId = layout;
		inflater = LayoutInflater.from(context);
	}

	@Override
	// Inflates the view but doesn't bind any of the data.
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutId, parent, false);
	}

	@Override
	// Binds the cursor row to the view and loads the suggestion icon.
	public void bindView(View view, Context context, Cursor cursor) {
		// super.bindView fills the mapped columns first; only the icon is handled here.
		super.bindView(view, context, cursor);
		SimpleDraweeView thumbnailView = view.findViewById(R.id.thumbnail);
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no
		// suggest_icon_1 column; an empty value falls back to the account drawable.
		String url = cursor.getString( cursor.getColumnIndexOrThrow( "suggest_icon_1" ) );
		if(!url.isEmpty()){
			thumbnailView.setImageURI(url);
		}else{
			thumbnailView.setImageResource(R.drawable.ic_account_circle_black);
		}
	}
}
