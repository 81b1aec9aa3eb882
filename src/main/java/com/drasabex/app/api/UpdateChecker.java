/*
 * Keeps one checker for the process, bound to the application context. startDownload reads
 * downloadUrl, saveDir and apkFileName, which only the package-private chained setters change.
 * saveDir starts as AppConfig.imageDir and the other two start as null, so they must be set before
 * a download. The package is written to saveDir/apkFileName and opened with an ACTION_VIEW install
 * intent.
 */
package com.drasabex.app.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.AppConfig;
import com.drasabex.app.utils.FileDownloader;

import java.io.File;

/**
 * Checks the server for a newer version of the app and downloads its package. A check that finds
 * none sends NO_UPGRADE to the caller's handler; a newer one is offered in a dialog
 * (UpgradeCheckCallback), and the download reports its start and end as UPGRADE_STATUS broadcasts
 * (UpgradeStatusListener) and opens the installer when done.
 */
public class UpdateChecker {
    public static final int NO_UPGRADE = 300;
    /**
     * Created lazily without synchronisation, so the first getInstance call should come from a
     * single thread.
     */
    private static UpdateChecker instance;
    final Context context;
    String apkFileName;
    String saveDir;
    private String downloadUrl;

    /**
     * Told when a download starts and when it has finished.
     */
    interface UpgradeListener {
        void onUpgradeStarted();

        void onUpgradeStopped();
    }

    private UpdateChecker(Context context) {
        // Keeps the application context, not the one passed in, so the singleton does not hold an
        // activity alive.
        this.context = context.getApplicationContext();
        this.saveDir = AppConfig.imageDir;
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    /**
     * dialogContext shows the offer; handler gets NO_UPGRADE when the app is up to date.
     */
    public void checkUpdate(int currentVersion, Context dialogContext, Handler handler) {
        ApiClient.getInstance(context).checkVersion(new UpgradeCheckCallback(this, currentVersion, dialogContext, handler));
    }

    UpdateChecker setDownloadUrl(String url) {
        this.downloadUrl = url;
        return this;
    }

    UpdateChecker setSaveDir(String dir) {
        this.saveDir = dir;
        return this;
    }

    UpdateChecker setFileName(String name) {
        this.apkFileName = name;
        return this;
    }

    void startDownload() {
        final UpgradeListener listener = new UpgradeStatusListener(this);
        // The file is built once, so the download target and the install intent use the same path.
        final File apk = new File(saveDir, apkFileName);
        listener.onUpgradeStarted();
        FileDownloader.download(context, downloadUrl, apk.getAbsolutePath(), new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(Object result) {
                // The listener is told of the stop only here. A failed download shows a toast and
                // does not call onUpgradeStopped.
                listener.onUpgradeStopped();
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK is needed because the application context, not an activity, starts the
                // installer.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }

            @Override
            public void onFailure(Object result) {
                Toast.makeText(context, R.string.prompt_download_app_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
