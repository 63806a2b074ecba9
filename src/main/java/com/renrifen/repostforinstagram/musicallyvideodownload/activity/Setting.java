/*
 * Shows and edits three stored settings in init.config. The save folder is chosen with the system
 * document-tree picker and stored as a URI string with a persisted permission. The other two are
 * the watermark flag and an app type picked with two radio buttons. Each control writes to config
 * as soon as it changes, and an interstitial may appear on a source change and on back.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

public class Setting extends BaseActivity {

    private Init init;
    private TextView saveFolderText;
    /**
     * Together with bytemodRadio, this is set from config by updateRadioButtons.
     */
    private RadioButton musicalRadio;
    private RadioButton bytemodRadio;

    /**
     * The radios are set before the group listener is attached, so loading them from config does
     * not run onSourceChanged or show an ad. On a failed Core.app check, the app restarts and no
     * listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.init = new Init(this);

        LinearLayout adView = findViewById(R.id.adView);
        AppCompatButton button = findViewById(R.id.buttonChange);
        this.saveFolderText = findViewById(R.id.saveFolder);
        CheckBox checkboxWatermark = findViewById(R.id.checkboxWatermark);
        TextView kitkatWarning = findViewById(R.id.kitkatWarning);
        RadioGroup tiktokGroup = findViewById(R.id.tiktokGroup);
        this.musicalRadio = findViewById(R.id.tiktokMusical);
        this.bytemodRadio = findViewById(R.id.tiktokBytemod);

        updateRadioButtons();
        if (!Core.app(this)) {
            AppUtils.restartApp(this);
            return;
        }

        this.adController.addAdaptiveBanner(adView);
        this.adController.loadInterstitial();

        // Shows the stored folder value, which after a pick is the tree URI string.
        this.saveFolderText.setText(this.init.config.getSaveFolder());

        // The warning appears only on API 19 exactly, not on newer versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            kitkatWarning.setVisibility(View.VISIBLE);
        }

        button.setOnClickListener(v -> openFolderPicker(v));

        tiktokGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onSourceChanged(radioGroup, checkedId));
        // Set from the stored default before the listener is attached, so opening stores nothing.
        checkboxWatermark.setChecked(this.init.config.isWatermark());
        checkboxWatermark.setOnCheckedChangeListener((compoundButton, checked) -> setWatermark(compoundButton, checked));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Below API 21, nothing happens, because ACTION_OPEN_DOCUMENT_TREE needs Lollipop. An
     * exception while starting the picker is printed and swallowed.
     */
    private void openFolderPicker(final View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 42);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK is handled here, whatever its request code. Only the read and write grant
        // bits from the result are kept and taken as persistable, so the folder stays accessible
        // after a restart. The URI string is then shown and saved.
        if (resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            String treeUriString = treeUri.toString();
            this.saveFolderText.setText(treeUriString);
            this.init.config.setSaveFolder(treeUriString, true);
        }
    }

    @Override
    public void onBackPressed() {
        // As on the search screen, the activity finishes only when no interstitial was shown.
        if (!this.adController.showInterstitial()) {
            this.finish();
            AppUtils.applyExitAnimation(this);
        }
    }

    /**
     * Writes the new state straight to config, with no confirm step.
     */
    private void setWatermark(CompoundButton compoundButton, boolean checked) {
        this.init.config.setWatermark(checked);
    }

    /**
     * An interstitial is attempted on every change. Ids other than the two radios store nothing.
     */
    private void onSourceChanged(RadioGroup radioGroup, int id) {
        this.adController.showInterstitial();
        switch (id) {
            case R.id.tiktokMusical:
                this.init.config.setAppType(VideoUtils.APP_TYPE_MUSICALLY);
                break;
            case R.id.tiktokBytemod:
                this.init.config.setAppType(VideoUtils.APP_TYPE_TIKTOK);
                break;
            default:
                break;
        }
    }

    /**
     * Sets both buttons explicitly, so exactly one is checked whatever the layout's default.
     */
    private void updateRadioButtons() {
        // Any stored value other than VideoUtils.APP_TYPE_MUSICALLY selects the second radio.
        if (this.init.config.getAppType() == VideoUtils.APP_TYPE_MUSICALLY) {
            this.musicalRadio.setChecked(true);
            this.bytemodRadio.setChecked(false);
        } else {
            this.musicalRadio.setChecked(false);
            this.bytemodRadio.setChecked(true);
        }
    }
}
