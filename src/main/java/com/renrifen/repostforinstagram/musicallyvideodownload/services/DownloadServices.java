/*
 * Downloads a stored video record in the background when started with a START intent carrying a
 * dlid, and reports each step as a broadcast. onStartCommand looks the dlid up in DownloadStore,
 * registers a DownloadTask in activeTasks and starts its thread, which only enqueues an OkHttp
 * GET. The response callback checks status, length, type and body, then streams the bytes into a
 * Storage Access Framework document or a plain file. Every state change is written to the store
 * and then passed to broadcastProgress. A finished download then shows a notification and goes to
 * the media scanner.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.renrifen.repostforinstagram.musicallyvideodownload.R;
import com.renrifen.repostforinstagram.musicallyvideodownload.activity.SplashScreen;
import com.renrifen.repostforinstagram.musicallyvideodownload.database.DownloadStore;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlData;
import com.renrifen.repostforinstagram.musicallyvideodownload.model.DlProgress;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.AppUtils;
import com.renrifen.repostforinstagram.musicallyvideodownload.utility.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadServices extends Service {
    /**
     * ACTION_START is the only intent action this service acts on, and ACTION_UPDATE is the action
     * of every broadcast it sends; RUNNING, FINISH, FAILED and INITIALING are values of
     * DlProgress.state carried inside those broadcasts.
     */
    public static String ACTION_RUNNING = "DOWNLOAD_RUNNING";
    public static String ACTION_FINISH = "DOWNLOAD_FINISH";
    public static String ACTION_FAILED = "DOWNLOAD_FAILED";
    public static String ACTION_START = "DOWNLOAD_START";
    public static String ACTION_UPDATE = "DOWNLOAD_UPDATE";

    public static String ACTION_INITIALING = "DOWNLOAD_INITIALING";
    /**
     * Keyed by dlid. While an id is in the map, a further start for that id is ignored. The id is
     * put in before its task starts and removed once FINISH or FAILED is broadcast, so only a
     * running download blocks a start. Tasks remove ids from OkHttp's threads.
     */
    private ConcurrentHashMap<String, DownloadTask> activeTasks;
    /**
     * Gives the DlData for a dlid, and receives each DlProgress just before that progress is
     * broadcast.
     */
    private DownloadStore store;

    private Context context;

    private Gson gson;
    /**
     * Decoded once in onCreate and reused as the large icon of every finish notification.
     */
    private Bitmap logoBitmap;

    private StorageHelper storageHelper;

    private static void onDocumentScanned(String path, Uri uri) {

    }

    private static void onFileScanned(String path, Uri uri) {

    }

    private void scanDownloadedFile(DlData data) {
        if (data.isUri == 1) {
            Uri fileUri = storageHelper.getChildUri(data.savePath, data.filename);

            Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            broadcastIntent.setData(fileUri);
            context.sendBroadcast(broadcastIntent);


            MediaScannerConnection.scanFile(context, new String[]{fileUri.toString()}, null, (path, scannedUri) -> DownloadServices.this.onDocumentScanned(path, scannedUri));
        } else {
            final Uri uri = Uri.parse("file://" + data.savePath + "/" + data.filename);
            // Before KitKat a media-mounted broadcast for the file Uri asks for the rescan; from
            // KitKat on, the per-file scan broadcast and scanFile are used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);

                context.sendBroadcast(intent);

            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                context.sendBroadcast(intent);

                MediaScannerConnection.scanFile(context, new String[]{uri.toString()}, null, (path, scannedUri) -> onFileScanned(path, scannedUri));
            }
        }
    }

    /**
     * Receivers get the progress as Gson JSON in the "progress" extra and parse it back into
     * DlProgress. Once a download has ended, its dlid no longer blocks a later start.
     */
    private void broadcastProgress(DlProgress progress) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("progress", gson.toJson(progress));
        sendBroadcast(intent);
        if (ACTION_FINISH.equals(progress.state) || ACTION_FAILED.equals(progress.state))
            activeTasks.remove(progress.dlid);
    }

    /**
     * Binding is refused; the service is driven only by start intents handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // All shared fields are set here, before the system delivers any start intent, so
        // onStartCommand and the tasks use them without null checks.
        super.onCreate();

        this.context = this;
        this.storageHelper = new StorageHelper(this);
        this.store = new DownloadStore(this);
        this.gson = new Gson();
        this.logoBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
        activeTasks = new ConcurrentHashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent is dropped with no broadcast when it is null, has no action, has a missing or
        // empty dlid, has an action other than START, names a dlid absent from the store, or names
        // a dlid whose task is still in activeTasks.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            String dlid = intent.getStringExtra("dlid");
            if (dlid != null && !dlid.isEmpty()) {
                if (action.equals(ACTION_START)) {
                    DlData data = this.store.getDownloadData(dlid);

                    // The int extra "action" defaults to 0 and is not read by this service; it is
                    // copied into progress.action so receivers get it back with every update of
                    // this download.
                    int shareTo = intent.getIntExtra("action", 0);
                    if (data != null && activeTasks.get(dlid) == null) {
                        DownloadTask task = new DownloadTask(data, shareTo);
                        // The id is registered before the thread starts, so a repeated start
                        // intent arriving while this download runs fails the activeTasks check
                        // above.
                        activeTasks.put(dlid, task);

                        task.start();
                    }
                }
            }
        }

        // START_NOT_STICKY: if the process is killed the system does not restart the service, so
        // downloads in flight are not resumed on their own.
        return START_NOT_STICKY;
    }

    private void showFinishNotification(final String dlid) {

        // The record is read again from the store by dlid; its filename becomes the title and its
        // size, formatted and followed by " Finish", the subtext.
        DlData data = this.store.getDownloadData(dlid);
        // The current time in milliseconds, cut to int, serves as both notification id and
        // PendingIntent request code, so finishes at different moments get separate notifications
        // and separate PendingIntents.
        int notificationId = (int) System.currentTimeMillis();

        Intent intent = new Intent(this.context, SplashScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The component is replaced with the package's launch activity, so a tap opens the app
        // through its launcher entry.
        intent.setComponent(this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName()).getComponent());

        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, notificationId, intent, 0);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("download", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification when it is tapped; the channel id "download"
        // matches the channel created above on API 26 and later.
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this.context, "download").setOngoing(false).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setLargeIcon(this.logoBitmap).setSmallIcon(R.drawable.logo).setContentTitle(data.filename).setContentText("video/mp4").setSubText(AppUtils.formatFileSize(data.size) + " Finish").setContentIntent(pendingIntent).build());
    }

    /**
     * One download for one DlData. Its thread, named after the dlid, only builds and enqueues the
     * request; reading and writing then happen on OkHttp's callback thread, so run() returns long
     * before the download ends.
     */
    private class DownloadTask implements Runnable {
        private final DlData data;
        private final int action;

        private final Thread thread;

        private DownloadTask(DlData data, int action) {
            this.data = data;
            this.action = action;

            this.thread = new Thread(this, data.dlid);
        }

        public void start() {
            if (this.thread != null)
                this.thread.start();
        }

        @Override
        public void run() {
            // A new client for each download, so tasks share no connection pool or dispatcher.
            OkHttpClient httpclient = new OkHttpClient();
            httpclient.newCall(new Request.Builder().url(this.data.url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DlProgress progress = new DlProgress();
                    progress.dlid = DownloadTask.this.data.dlid;
                    progress.state = ACTION_FAILED;
                    progress.action = DownloadTask.this.action;
                    progress.msg = e.getMessage();

                    DownloadServices.this.store.updateProgress(progress);
                    DownloadServices.this.broadcastProgress(progress);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // This one DlProgress object is mutated and resent for the rest of the
                    // callback, so fields set earlier, such as size, stay in every later update;
                    // every outcome below begins with this INITIALING update.
                    DlProgress progress = new DlProgress();
                    progress.dlid = DownloadTask.this.data.dlid;
                    progress.state = ACTION_INITIALING;
                    progress.action = DownloadTask.this.action;
                    DownloadServices.this.store.updateProgress(progress);
                    DownloadServices.this.broadcastProgress(progress);

                    // Any status outside 200–299 ends as FAILED without reading the body.
                    if (!response.isSuccessful()) {
                        progress.state = ACTION_FAILED;
                        progress.msg = "Response unsuccess";

                        DownloadServices.this.store.updateProgress(progress);
                        DownloadServices.this.broadcastProgress(progress);
                        return;
                    }
                    String headerContentLength = response.header("Content-Length");
                    // Without Content-Length no percentage can be computed, so the download fails
                    // before any file is created.
                    if (headerContentLength == null) {
                        progress.state = ACTION_FAILED;
                        progress.msg = "contentLength null";

                        DownloadServices.this.store.updateProgress(progress);
                        DownloadServices.this.broadcastProgress(progress);

                    } else {
                        // The header is parsed as a decimal long; 0 is rejected as well, since
                        // this value is the divisor of the percentage.
                        Long contentLength = Long.parseLong(headerContentLength);
                        if (contentLength == 0L) {
                            progress.state = ACTION_FAILED;
                            progress.msg = "size 0";

                            DownloadServices.this.store.updateProgress(progress);
                            DownloadServices.this.broadcastProgress(progress);
                        } else {
                            // size is stored and broadcast before the content type is checked, so
                            // a receiver can see the size of a download that then fails.
                            progress.size = contentLength;
                            DownloadServices.this.store.updateProgress(progress);
                            DownloadServices.this.broadcastProgress(progress);

                            String headerContentType = response.header("Content-Type");
                            // The type must equal "video/mp4" exactly; a missing header or any
                            // other value, including one with parameters after a semicolon, leads
                            // to the "invalid content Type" failure at the end.
                            if (headerContentType != null && headerContentType.equals("video/mp4")) {
                                ResponseBody body = response.body();
                                if (body == null) {
                                    progress.state = ACTION_FAILED;
                                    progress.msg = "Response Body null";
                                    DownloadServices.this.store.updateProgress(progress);
                                    DownloadServices.this.broadcastProgress(progress);
                                } else {
                                    InputStream inputStream = body.byteStream();
                                    if (inputStream == null) {
                                        progress.state = ACTION_FAILED;
                                        progress.msg = "InputStream null";
                                        DownloadServices.this.store.updateProgress(progress);
                                        DownloadServices.this.broadcastProgress(progress);
                                    } else {
                                        // Loop state shared by both branches: 8 KB reads, a
                                        // running byte count, and the last percent sent, which
                                        // starts at 0 so no percent update goes out until the
                                        // rounded value reaches 1.
                                        byte[] buffer = new byte[8192];
                                        Long downloaded = 0L;
                                        int lastPercent = 0;
                                        File outputFile;
                                        OutputStream outputStream;
                                        RandomAccessFile randomAccessFile = null;
                                        // Storage Access Framework tree: create the file as a child document
                                        if (DownloadTask.this.data.isUri == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            try {

                                                // savePath holds a tree Uri string here; the
                                                // children Uri of its root document is the parent in
                                                // which createDocument makes a new document named
                                                // data.filename with MIME type
                                                // application/octet-stream.
                                                Uri saveUri = Uri.parse(DownloadTask.this.data.savePath);
                                                saveUri = DocumentsContract.buildChildDocumentsUriUsingTree(saveUri, DocumentsContract.getTreeDocumentId(saveUri));
                                                ContentResolver resolver = getContentResolver();

                                                Uri fileUri = DocumentsContract.createDocument(resolver, saveUri, "application/octet-stream", DownloadTask.this.data.filename);
                                                outputStream = resolver.openOutputStream(fileUri);
                                                progress.state = ACTION_RUNNING;
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);
                                                while (true) {
                                                    int count = inputStream.read(buffer);
                                                    // read returns -1 at end of stream; 0 also stops the
                                                    // loop, which InputStream.read only returns for a
                                                    // zero-length buffer.
                                                    if (count <= 0) break;
                                                    downloaded += count;
                                                    progress.downloaded = downloaded;
                                                    outputStream.write(buffer, 0, count);

                                                    // Rounded to nearest: with contentLength 1,000,000,
                                                    // 8,192 bytes read give 0.8192 + 0.5 = 1.3192, so 1;
                                                    // 4,096 bytes give 0.9096, so 0. Since an update
                                                    // goes out only when this value changes, a download
                                                    // sends about one RUNNING update per percent rather
                                                    // than one per read.
                                                    int percent = (int) ((double) downloaded * 100.0D / (double) contentLength + 0.5D);
                                                    if (lastPercent != percent) {
                                                        lastPercent = percent;
                                                        progress.percent = percent;

                                                        DownloadServices.this.store.updateProgress(progress);
                                                        DownloadServices.this.broadcastProgress(progress);
                                                    }
                                                }

                                                // The stream is closed before FINISH is reported, so
                                                // receivers hear of the document only after its
                                                // bytes are flushed.
                                                try {
                                                    outputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (randomAccessFile != null) {
                                                    try {
                                                        randomAccessFile.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // FINISH is broadcast before the notification and
                                                // the scan; that broadcast already frees the dlid,
                                                // so a new start for it can run while these two
                                                // steps go on.
                                                progress.state = ACTION_FINISH;
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);

                                                DownloadServices.this.showFinishNotification(DownloadTask.this.data.dlid);
                                                DownloadServices.this.scanDownloadedFile(DownloadTask.this.data);
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                                progress.state = ACTION_FAILED;
                                                progress.msg = ex.getMessage();
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);
                                            }

                                        } else {
                                            // Plain-file branch, also taken when isUri is 1 on
                                            // releases before Lollipop; savePath is then used as a
                                            // directory and joined to filename with a slash.
                                            try {
                                                outputFile = new File(DownloadTask.this.data.savePath + "/" + DownloadTask.this.data.filename);
                                                // "rwd" makes each write reach the storage device
                                                // before it returns. A file cut short keeps every
                                                // byte written so far. "rwd" keeps an existing
                                                // file's bytes, so it is emptied first.
                                                randomAccessFile = new RandomAccessFile(outputFile, "rwd");
                                                randomAccessFile.setLength(0);

                                                progress.state = ACTION_RUNNING;
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);
                                                while (true) {
                                                    int count = inputStream.read(buffer);
                                                    if (count <= 0) break;
                                                    downloaded += count;
                                                    progress.downloaded = downloaded;
                                                    randomAccessFile.write(buffer, 0, count);

                                                    // Same rounding and change-only reporting as in the
                                                    // document branch.
                                                    int percent = (int) ((double) downloaded * 100.0D / (double) contentLength + 0.5D);
                                                    if (lastPercent != percent) {
                                                        lastPercent = percent;
                                                        progress.percent = percent;

                                                        DownloadServices.this.store.updateProgress(progress);
                                                        DownloadServices.this.broadcastProgress(progress);
                                                    }
                                                }

                                                if (randomAccessFile != null) {
                                                    try {
                                                        randomAccessFile.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // As above, the file is closed before FINISH is
                                                // reported, and the notification and scan follow the
                                                // broadcast.
                                                progress.state = ACTION_FINISH;
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);

                                                DownloadServices.this.showFinishNotification(DownloadTask.this.data.dlid);
                                                DownloadServices.this.scanDownloadedFile(DownloadTask.this.data);

                                            } catch (IOException ex) {
                                                // An error opening, emptying, reading or writing the
                                                // file reports FAILED with the exception message.
                                                ex.printStackTrace();
                                                progress.state = ACTION_FAILED;
                                                progress.msg = ex.getMessage();
                                                DownloadServices.this.store.updateProgress(progress);
                                                DownloadServices.this.broadcastProgress(progress);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when Content-Type is absent or not exactly video/mp4;
                                // the body is never read and no file is created.
                                progress.state = ACTION_FAILED;
                                progress.msg = "invalid content Type";
                                store.updateProgress(progress);

                                DownloadServices.this.broadcastProgress(progress);
                            }
                        }
                    }
                }
            });
        }
    }
}
