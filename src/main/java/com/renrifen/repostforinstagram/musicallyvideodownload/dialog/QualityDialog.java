/*
 * Lets the user pick one entry from a list of quality labels, reports the chosen index through
 * QualityListener and then closes.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;

import java.util.List;

public class QualityDialog extends Dialog {
    private QualityListener listener;
    private Context context;
    private List<String> qualities;

    public QualityDialog(Context context, List<String> qualities,QualityListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
        this.qualities=qualities;
    }

    public interface QualityListener{
        void onSelected(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_video_quality);
        ListView listView = findViewById(R.id.listView);
        // Rows use the platform's single-line item layout and show each string as given, in list
        // order.
        ArrayAdapter<String> adapter=new ArrayAdapter<>(this.context,
                android.R.layout.simple_list_item_1, this.qualities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onQualitySelected);
    }

    private void onQualitySelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is the index into the list passed to the constructor, so the caller must
        // map it back itself; for example, with two labels, tapping the second reports 1.
        this.listener.onSelected(position);
        this.dismiss();
    }
}
