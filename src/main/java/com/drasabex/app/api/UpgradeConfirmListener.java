/*
 * Click handler for the upgrade prompt's confirm button. It names the APK after the offered
 * version, configures the UpdateChecker download, starts it and then closes the dialog.
 */
package com.drasabex.app.api;

import android.content.DialogInterface;

import com.drasabex.app.entity.Upgrade;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeCheckCallback owner;
    final Upgrade info;

    UpgradeConfirmListener(UpgradeCheckCallback owner, Upgrade info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Version 42 gives "zzqs42.apk". The name is stored on the manager as well as passed to
        // setFileName.
        owner.manager.apkFileName = "zzqs" + info.getVersion() + ".apk";
        String url = info.getUrl();
        owner.manager.setDownloadUrl(url)
                .setSaveDir(owner.manager.saveDir)
                .setFileName(owner.manager.apkFileName)
                .startDownload();
        dialog.dismiss();
    }
}
