/*
 * Runs the launch sequence: once the splash animations end, a chain of steps runs, and each step
 * calls the next on success: app check and network, terms acceptance, update query, storage
 * permissions, remote configuration, app type and download folder defaults, cookie fetch, then
 * MainPage. A step that stops shows a non-cancelable dialog through showErrorDialog. Its exit
 * button or back key restarts the app, and its positive button, when there is one, opens the
 * update link or reruns the permission step. The shared state is the Init built in onCreate, whose
 * config holds the terms flag, app type, save folder and downloaded configuration.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Configure;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Init;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.Update;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.post.PostConfig;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Core;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.Endpoints;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.SpinnerHelper;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.VideoUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class SplashScreen extends AppCompatActivity {
    /**
     * Window root view, kept so that onWindowFocusChanged can reapply the immersive flags.
     */
    private View decorView;
    /**
     * Parses the update response in checkUpdate; loadConfig uses its own local Gson.
     */
    private Gson gson;
    /**
     * Built first in onCreate, and every later step reads its context, activity, resources or
     * config, so no dialog or check may run before it exists.
     */
    private Init init;

    static {
        // The static block runs once when the class loads, before onCreate inflates any layout
        // that uses vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Fades the target from transparent to opaque over 500 ms after delay milliseconds, and the
     * caller must start it. For example, a delay of 1700 makes the view fully visible at 2200 ms.
     */
    private ObjectAnimator createFadeAnimator(View target, int delay) {
        ObjectAnimator fader = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        fader.setStartDelay(delay);
        fader.setDuration(500);
        return fader;
    }

    /**
     * The dialog cannot be cancelled or closed by an outside touch, and Exit always restarts the
     * app. mode picks the positive button: 1 opens url, 2 reruns checkPermissions, 3 reruns
     * loadConfig, and any other value, such as 0, leaves Exit as the only way out. url is read
     * only in mode 1.
     */
    private void showErrorDialog(String errorMessage, int mode, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setCancelable(false);
        builder.setOnKeyListener((dialog, keyCode, event) -> onExitKey(dialog, keyCode, event));
        builder.setNegativeButton(this.init.resources.getString(R.string.exit), (dialog, which) -> {
            onExitClick(dialog, which);
        });
        switch (mode) {
            case 1:
                builder.setPositiveButton(this.init.resources.getString(R.string.update), (dialog, which) -> {
                    openUrl(url, dialog, which);
                });
                break;
            case 2:
                builder.setPositiveButton(this.init.resources.getString(R.string.retry), (dialog, which) -> {
                    retryPermissions(dialog, which);
                });
                break;
            case 3:
                builder.setPositiveButton(this.init.resources.getString(R.string.retry), (dialog, which) -> {
                    retryConfig(dialog, which);
                });
                break;
        }
        AlertDialog modal = builder.create();
        // Window features have to be requested before the dialog is shown, so this call comes
        // before show.
        modal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modal.setCanceledOnTouchOutside(false);
        modal.show();
    }

    /**
     * If no app can handle the link, the exception message appears as a toast instead of the
     * activity crashing.
     */
    private void openUrl(String url, DialogInterface dialog, int which) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this.init.context, e.getMessage());
        }
    }

    /**
     * Returns true for every key, so the dialog never handles keys itself. Only the back key
     * dismisses it and restarts the app.
     */
    private boolean onExitKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            AppUtils.restartApp(this.init.activity);
        }
        return true;
    }

    /**
     * Reruns the permission step. When both permissions are already held, this goes straight on to
     * loadConfig, so it also serves as the retry after a failed configuration request.
     */
    private void retryPermissions(DialogInterface dialog, int which) {
        checkPermissions();
    }

    private void retryConfig(DialogInterface dialog, int which) {
        loadConfig();
    }

    /**
     * Handles the terms dialog the same way onExitKey handles the error dialogs: every key is
     * consumed, and back restarts the app.
     */
    private boolean onTosKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            AppUtils.restartApp(this.init.activity);
        }
        return true;
    }

    private void onExitClick(DialogInterface dialog, int which) {
        AppUtils.restartApp(this.init.activity);
    }

    /**
     * Declining leaves tosState at 0, so the terms dialog appears again on the next run of
     * checkTos.
     */
    private void onTosDeclineClick(DialogInterface dialog, int which) {
        AppUtils.restartApp(this.init.activity);
    }

    /**
     * Storing 1 marks the terms as accepted, so checkTos later skips the dialog, and the chain
     * then continues with checkUpdate.
     */
    private void onTosAcceptClick(DialogInterface dialog, int which) {
        this.init.config.setTosState(1);
        checkUpdate();
    }

    /**
     * Only tosState 0 shows the terms dialog, and any other value goes straight to checkUpdate.
     * The dialog's buttons either continue the chain or restart the app.
     */
    private void checkTos() {
        if (this.init.config.getTosState() == 0) {
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_res/raw/tos.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returns false for null and for any URL that is not http or https, so the
                    // WebView loads that URL itself and local pages stay inside the dialog.
                    if ((url == null || !url.startsWith("http://")) && (url == null || !url.startsWith("https://"))) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        SplashScreen.this.init.context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL counts as handled even when starting the activity failed, so the
                    // WebView never opens web pages inside the dialog.
                    return true;
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(webView);
            builder.setPositiveButton(this.init.resources.getString(R.string.accept), (dialog, which) -> {
                onTosAcceptClick(dialog, which);
            });
            builder.setNegativeButton(this.init.resources.getString(R.string.exit), (dialog, which) -> {
                onTosDeclineClick(dialog, which);
            });
            builder.setOnKeyListener((dialog, keyCode, event) -> onTosKey(dialog, keyCode, event));
            builder.setCancelable(false);
            AlertDialog modal = builder.create();
            modal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            modal.setCanceledOnTouchOutside(false);
            modal.show();
            return;
        }
        checkUpdate();
    }

    private void checkUpdate() {
        // A network error continues to the permission check. So does any response that is not
        // parsed into an Update with both msg and url, a body that is not JSON included. Showing
        // the update dialog halts the chain.
        AndroidNetworking.get(Endpoints.getUpdateUrl() + getPackageName()).setUserAgent(AppUtils.getUserAgent(this)).doNotCacheResponse().build().getAsString(new StringRequestListener() {

            @Override
            public void onResponse(String value) {
                Update update;
                boolean updateShown = false;
                // The literal response noupdate skips parsing and goes on to the permission check.
                if (!StringUtils.equals(value, "noupdate"))
                    try {
                        if (!((update = SplashScreen.this.gson.fromJson(value, Update.class)) == null || update.msg == null || update.url == null)) {
                            updateShown = true;
                            // Mode 1 gives the dialog an Update button that opens update.url.
                            SplashScreen.this.showErrorDialog(update.msg, 1, update.url);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                if (!updateShown)
                    SplashScreen.this.checkPermissions();
            }

            @Override
            public void onError(ANError error) {
                SplashScreen.this.checkPermissions();
            }
        });
    }

    private void checkPermissions() {
        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when both are granted. For example, write granted and read denied gives 0 + -1 =
        // -1, which triggers the request. Below Android M the check is skipped, because those
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") + ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) == 0)) {
            loadConfig();
        } else {
            // The result arrives in onRequestPermissionsResult, which looks only at this same
            // request code, 123.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 123);
        }
    }

    /**
     * Sends a signed configuration request; on success it stores the result and continues with
     * initConfigDefaults, and on failure it shows the retry dialog.
     */
    private void loadConfig() {
        // Unix time in whole seconds as a string, for example 12345678 ms becomes "12345". The
        // same string is both signed and sent, so both use this one value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        PostConfig postConfig = new PostConfig();
        postConfig.signature = Core.signature(this, time);
        postConfig.time = time;
        postConfig.client_version = 20;
        postConfig.source = Endpoints.getSourceName();
        final Gson gson = new Gson();
        String configuration = gson.toJson(postConfig);
        // The package name goes into the query string and also into the X-Client-Name header.
        String uri = Endpoints.getConfigUrl() + "?client=" + getPackageName() + "&source=" + Endpoints.getSourceName();
        AndroidNetworking.post(uri).addHeaders("X-Client-Name", getPackageName()).setUserAgent(AppUtils.getUserAgent(this)).doNotCacheResponse().addStringBody(configuration).build().getAsString(new StringRequestListener() {

            @Override
            public void onResponse(String response) {
                boolean configFailed = true;
                // A null or unparsable response, or one with no admob section, counts as a
                // failure. If Gson returns null, reading cfg.admob throws, and the catch treats
                // that as a failure too.
                if (response != null)
                    try {
                        Configure cfg = gson.fromJson(response, Configure.class);
                        if (cfg.admob != null) {
                            configFailed = false;
                            SplashScreen.this.init.config.setConfigure(cfg);
                            SplashScreen.this.initConfigDefaults();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if (configFailed)
                    SplashScreen.this.showErrorDialog(SplashScreen.this.init.resources.getString(R.string.config_failed), 2, null);
            }

            @Override
            public void onError(ANError error) {
                SplashScreen.this.showErrorDialog(SplashScreen.this.init.resources.getString(R.string.config_failed), 2, null);
            }
        });
    }

    /**
     * An app type of -1 means none has been chosen yet, and only then is one set: APP_TYPE_TIKTOK
     * when the package com.ss.android.ugc.trill is installed, otherwise APP_TYPE_MUSICALLY. A type
     * already stored is kept.
     */
    private void initConfigDefaults() {
        int appType;
        if (this.init.config.getAppType() == -1) {
            if (AppUtils.isPackageInstalled(this, "com.ss.android.ugc.trill")) {
                appType = VideoUtils.APP_TYPE_TIKTOK;
            } else {
                appType = VideoUtils.APP_TYPE_MUSICALLY;
            }
            this.init.config.setAppType(appType);
        }
        setupDownloadFolder();
    }

    /**
     * Makes sure DCIM/<package name> exists and continues to startPrerequisites. Otherwise it
     * shows an exit-only dialog naming the folder that could not be created.
     */
    private void setupDownloadFolder() {
        String message;
        String defaultFolder = "";
        File baseFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (baseFolder == null) {
            message = this.init.resources.getString(R.string.folder_fail, defaultFolder);
        } else if (baseFolder.exists() || baseFolder.mkdir()) {
            defaultFolder = baseFolder.getAbsolutePath() + "/" + getPackageName();
            File folder = new File(defaultFolder);
            if (folder.exists() || folder.mkdir()) {
                // A save folder already in config is kept, and only an empty one is replaced with
                // the default.
                if (this.init.config.getSaveFolder().isEmpty()) {
                    this.init.config.setSaveFolder(folder.getAbsolutePath(), false);
                }
                startPrerequisites();
                return;
            }
            message = this.init.resources.getString(R.string.folder_fail, folder.getAbsolutePath());
        } else {
            message = this.init.resources.getString(R.string.folder_fail, baseFolder.getAbsolutePath());
        }
        showErrorDialog(message, 0, null);
    }

    /**
     * The outcome of the cookie fetch does not change the path: both callbacks open the main page.
     */
    private void startPrerequisites() {
        VideoUtils.fetchCookies(this, this.init.config, new VideoUtils.RequestCallback() {
            @Override
            public void onSuccess() {
                SplashScreen.this.openMainPage();
            }

            @Override
            public void onError() {
                SplashScreen.this.openMainPage();
            }
        });
    }

    /**
     * finish removes the splash from the back stack, so pressing back in MainPage does not return
     * here.
     */
    private void openMainPage() {
        Intent intent = new Intent(this, MainPage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_right, R.anim.to_left);
        finish();
    }

    private int getSystemUiFlags() {
        return AppUtils.immersiveUiFlags();
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the splash; like the dialogs' exit paths, it restarts the app.
        AppUtils.restartApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.init = new Init(this);
        this.decorView = getWindow().getDecorView();
        this.gson = new Gson();
        // Timeline: the logo animates at once, the name and spinner fade in from 1700 to 2200 ms,
        // and the version fades in from 2500 to 3000 ms. The checks start only when the version
        // fade ends.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation);
        ImageView app_logo = findViewById(R.id.app_logo);
        app_logo.setAlpha(1.0f);
        app_logo.startAnimation(anim);
        TextView app_name = findViewById(R.id.app_name);
        ImageView loading = findViewById(R.id.loading);
        new SpinnerHelper(loading).show();
        TextView app_version = findViewById(R.id.app_version);
        // Fills the version text with the app name and the fixed string 2.0.
        app_version.setText(this.init.resources.getString(R.string.version, this.init.resources.getString(R.string.app_name), "2.0"));
        createFadeAnimator(app_name, 1700).start();
        createFadeAnimator(loading, 1700).start();
        ObjectAnimator appVersionAnim = createFadeAnimator(app_version, 2500);
        appVersionAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If Core.app fails or there is no network, an exit-only dialog (mode 0) appears;
                // otherwise the chain starts with checkTos.
                if (!Core.app(SplashScreen.this.init.context)) {
                    SplashScreen.this.showErrorDialog(SplashScreen.this.init.resources.getString(R.string.unauthorization), 0, null);
                } else if (AppUtils.isNetworkAvailable(SplashScreen.this.init.context)) {
                    SplashScreen.this.checkTos();
                } else {
                    SplashScreen.this.showErrorDialog(SplashScreen.this.init.resources.getString(R.string.no_inet), 0, null);
                }
            }
        });
        appVersionAnim.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionRejected = false;
        // Only request code 123 is inspected. Other codes and empty results fall through to
        // loadConfig. A single denied entry shows permission_rejected and stops the chain.
        if (requestCode == 123 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showErrorDialog(this.init.resources.getString(R.string.permission_rejected), 2, null);
                    permissionRejected = true;
                    break;
                }
            }
        }
        if (!permissionRejected) {
            loadConfig();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The immersive flags are reapplied each time the window gets focus back, for example
            // after a dialog closes.
            this.decorView.setSystemUiVisibility(getSystemUiFlags());
        }
    }
}
