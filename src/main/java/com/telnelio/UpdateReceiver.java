/*
 * Watches for completed downloads and, when the finished id matches the one LoadingActivity saved,
 * opens the downloaded package with the system package-archive viewer so the user can install it.
 */
package com.telnelio;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telnelio.tools.Config;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long reference = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE).getLong(Config.PREF_DOWNLOAD_ID, -1);
            // Downloads started by other code carry other ids and are ignored.
            if (reference == downloadId) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dm.getUriForDownloadedFile(downloadId);
                if (downloadFileUri == null)// 下载失败
                    return;
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                // A receiver context is not an activity, so it needs NEW_TASK to start one.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }
    }
}
