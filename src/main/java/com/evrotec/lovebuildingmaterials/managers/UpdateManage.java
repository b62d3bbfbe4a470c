/*
 * Downloads an APK from downloadUrl into a fixed file while a non-cancelable dialog shows the
 * percentage, then opens the system installer on it. showDownloadDialog builds the dialog and
 * starts the download. OkHttp runs the request callbacks off the main thread, so every UI update
 * is posted through mainHandler. finish is the single exit: it closes the dialog, starts the
 * installer when given a file and reports RESULT_ERROR or RESULT_INSTALL to the listener.
 */
package com.evrotec.lovebuildingmaterials.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.http.HttpOKClient;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update: downloads the new APK from the url the backend gave, showing the progress in a
 * dialog, then hands it to the package installer. The listener gets RESULT_ERROR when the download
 * fails and RESULT_INSTALL once the installer has been started.
 */
public class UpdateManage {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_INSTALL = 2;

    public interface UpdateListener {
        void onResult(int result);
    }

    private final Activity activity;
    private final String downloadUrl;
    private final UpdateListener listener;
    /**
     * Carries progress and results from OkHttp's callback threads to the main thread, where views
     * may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView tvProgress;

    public UpdateManage(Activity activity, String downloadUrl, UpdateListener listener) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.listener = listener;
    }

    /** Shows the progress dialog and starts the download. */
    public void showDownloadDialog() {
        int padding = BaseUtil.dip2Px(activity, 20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        tvProgress = new TextView(activity);
        tvProgress.setText("0%");
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(tvProgress);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("正在下载新版本")
                .setView(layout)
                .setCancelable(false)
                .create();
        // The user can't cancel the dialog, so only finish closes it.
        dialog.show();
        download();
    }

    private void download() {
        // The file name is fixed, so each download overwrites the previous file.
        final File apkFile = new File(FileUtil.creatBaseFile(), "lovebuildingmaterials.apk");
        Request request;
        try {
            request = new Request.Builder().url(downloadUrl).build();
        } catch (IllegalArgumentException e) {
            finish(RESULT_ERROR, null);
            return;
        }
        HttpOKClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                finish(RESULT_ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as a failed download.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    finish(RESULT_ERROR, null);
                    return;
                }
                // -1 when the server sends no length; the bar then stays at 0 until the final 100.
                long total = body.contentLength();
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(apkFile)) {
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 3,000,000 of 12,000,000 bytes gives 25; sum is a long, so sum * 100
                        // stays in range for any real file size.
                        if (total > 0) {
                            showProgress((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is deleted so it never reaches the installer.
                    apkFile.delete();
                    finish(RESULT_ERROR, null);
                    return;
                } finally {
                    // Closes the response on both the success and the error path.
                    response.close();
                }
                // Sets 100 even when the length was unknown.
                showProgress(100);
                finish(RESULT_INSTALL, apkFile);
            }
        });
    }

    private void showProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                tvProgress.setText(percent + "%");
            }
        });
    }

    /** On the main thread: closes the dialog, starts the installer for a downloaded APK, reports. */
    private void finish(final int result, final File apkFile) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a dialog that is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (apkFile != null) {
                    // The installer starts before the listener hears RESULT_INSTALL.
                    installApk(apkFile);
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    private void installApk(File apkFile) {
        Uri uri = UriUtil.getUri(activity, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and GRANT_READ_URI_PERMISSION lets it
        // read the file through the Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
