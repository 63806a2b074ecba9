/*
 * Shows details of one video: its description with tappable tags, and a multi-line summary of
 * author, ids, date, counters and music. It also offers buttons to copy the share link and to open
 * the item by its aweme id. onCreate builds everything once from the AwemeList passed in, and each
 * user action is forwarded to VideoInfoListener before the dialog closes. Sections whose source
 * object is null are left out, and within the author and music sections, null or empty fields are
 * skipped.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Author;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.AwemeList;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Music;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Statistics;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.TextExtra;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

public class VideoInfoDialog extends Dialog {
    private final VideoInfoListener listener;
    private final AwemeList video;
    /**
     * Kept as a field so the anonymous link listener below can hide it when there is no
     * description.
     */
    private TextView description;

    public VideoInfoDialog(Context context, AwemeList video, VideoInfoListener listener) {
        super(context);
        this.video = video;
        this.listener = listener;
    }

    public interface VideoInfoListener {
        void onTextExtraClicked(TextExtra textExtra);

        void onUrlCopied(String shareUrl);

        void onAwemeOpened(String awemeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_info);
        description = findViewById(R.id.description);
        TextView info = findViewById(R.id.info);
        AppCompatButton copyVideoUrl = findViewById(R.id.copyVideoUrl);
        AppCompatButton openTiktok = findViewById(R.id.openTikTok);
        // VideoUtils decides how the text and its links are laid out; this class only reacts to
        // the two callbacks.
        VideoUtils.setDescriptionWithLinks(video, description, new VideoUtils.TextLinkListener() {
            @Override
            public void onNoDescription() {
                description.setVisibility(View.GONE);
            }

            @Override
            public void onTagClick(TextExtra textExtra) {
                listener.onTextExtraClicked(textExtra);
                dismiss();
            }
        });

        // Each present item becomes a "Label : value" line ending in a newline. For instance, an
        // author with only a nickname yields just a Nickname line before the Aweme ID line.
        StringBuilder infoText = new StringBuilder();
        if (video.author!=null){
            Author author=video.author;
            if (author.nickname!=null && !author.nickname.isEmpty()){
                infoText.append("Nickname : ").append(author.nickname).append("\n");
            }
            if (author.shortId!=null&& !author.shortId.isEmpty()){
                infoText.append("Short ID : ").append(author.shortId).append("\n");
            }

            if (author.uid!=null&& !author.uid.isEmpty()){
                infoText.append("UID : ").append(author.uid).append("\n");
            }
            if (author.uniqueId!=null&& !author.uniqueId.isEmpty()){
                infoText.append("Unique ID : ").append(author.uniqueId).append("\n");
            }
        }

        // The Aweme ID and creation date lines are written whatever the author section contains.
        infoText.append("Aweme ID : ").append(video.awemeId).append("\n");
        infoText.append("Create : ").append(AppUtils.formatDate(video.createTime)).append("\n");
        // All three counters are written whenever the statistics object exists, including zero
        // values.
        if (video.statistics!=null){
            Statistics statistics=video.statistics;
            infoText.append("Comment : ").append(statistics.commentCount).append("\n");
            infoText.append("Digg : ").append(statistics.diggCount).append("\n");
            infoText.append("Share : ").append(statistics.shareCount).append("\n");
        }

        if (video.music!=null){
            Music music=video.music;
            if (music.title!=null && !music.title.isEmpty()){
                infoText.append("Music Title : ").append(music.title).append("\n");
                // The music author line is tried only when a title exists. It uses author first,
                // falls back to ownerNickname, and writes nothing if both are null or empty.
                if (music.author!=null && !music.author.isEmpty()){
                    infoText.append("Music Author : ").append(music.author).append("\n");
                }else if (music.ownerNickname!=null && !music.ownerNickname.isEmpty()){
                    infoText.append("Music Author : ").append(music.ownerNickname).append("\n");
                }
            }
        }
        info.setText(infoText.toString());
        // Without a share URL the copy button gets no listener and is made unclickable, so
        // onUrlCopied is never called with a null or empty value.
        if (video.shareUrl == null || video.shareUrl.isEmpty()){
            copyVideoUrl.setClickable(false);
        }else {
            copyVideoUrl.setOnClickListener(this::onCopyUrlClicked);
        }
        openTiktok.setOnClickListener(this::onOpenTikTokClicked);
    }

    private void onCopyUrlClicked(View v) {
        listener.onUrlCopied(video.shareUrl);
        dismiss();
    }

    private void onOpenTikTokClicked(View v) {
        listener.onAwemeOpened(video.awemeId);
        dismiss();
    }
}
