/*
 * Downloads an APK through DownloadManager and launches the installer when it finishes.
 * onStartCommand takes the "url" extra and targets Robot.apk in the external or internal files
 * dir. It removes any earlier download stored under "download_id", enqueues the new one, stores
 * its id and registers downloadReceiver. When completion arrives for that id, installation starts,
 * the stored id resets to -2 and the service stops, which unregisters the receiver.
 */
package com.rallarix.robotrs20.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.utils.FileUtils;

import java.io.File;

public class UpdateService extends Service {
    /**
     * Needed because ACTION_DOWNLOAD_COMPLETE fires for every finished download, not only this
     * one.
     */
    private long downloadId;
    private File apkFile;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            // downloadReceiver is never null, but it is registered only after a successful
            // enqueue; unregistering an unregistered receiver throws, which the catch absorbs.
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can restart a started service with a null intent; with no URL to fetch, the
        // service just stops.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(null, flags, startId);
        }

        String apkUrl = intent.getStringExtra("url");
        LogUtils.a( "onStartCommand:" + apkUrl);
        if (TextUtils.isEmpty(apkUrl)) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the APK then
        // goes to internal storage.
        File fileDir = getExternalFilesDir(null);
        if (fileDir == null) {
            apkFile = new File(getFilesDir(), "Robot.apk");
        } else {
            apkFile = new File(fileDir.getAbsolutePath(), "Robot.apk");
        }
        downloadId = downloadApk(apkUrl, apkFile, getString(R.string.app_name),
                getString(R.string.downloading), "application/vnd.android.package-archive");
        // -1 comes only from downloadApk when the DownloadManager service is missing.
        if (downloadId == -1) {
            com.blankj.utilcode.util.g.a(R.string.download_exception);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        SharePreUtil.putLong(this, "download_id", downloadId);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered only after the id is known, so a completion broadcast can
        // always be matched against downloadId.
        registerReceiver(downloadReceiver, intentFilter);
        return super.onStartCommand(intent, flags, startId);

    }



    /**
     * 安装apk
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the file behind the URI returned by FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//增加临时读权限
        intent.setAction(Intent.ACTION_VIEW);
        Uri apkUri = FileUtils.getUriForFile(this, apkFile);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 下载apk
     */
    public long downloadApk(String url, File destinationFile, String title, String description, String mimeType) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(destinationFile));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(mimeType);
        request.allowScanningByMediaScanner();
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }
        // -2 marks "no earlier download". For example, a stored 42 means entry 42 is removed,
        // cancelling it and deleting its file, before the new request is enqueued.
        Long previousId = SharePreUtil.getLong(this, "download_id", -2L);
        if (previousId != -2) {
            downloadManager.remove(previousId);
        }
        return downloadManager.enqueue(request);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra yields 0, which is then compared like any other id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadId == id) {
                    installApk(apkFile);
                    // Reset so the next downloadApk does not remove the finished download while
                    // the installer may still be reading its file.
                    SharePreUtil.putLong(UpdateService.this, "download_id", -2L);
                    stopSelf();
                }
            }
        }
    };


}
