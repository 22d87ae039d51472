package com.meldarex.androidapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class DownloadService extends Service {

    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = new DownloadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction().equals("com.meldarex.download.services.IDownloadService")) {
            int type = intent.getIntExtra("type", -1);
            // 2 = manage, 3 = pause, 4 = delete, 5 = continue, 6 = add, 7 = close
            switch (type) {
                case 2:
                    if (!mDownloadManager.isRunning()) {
                        mDownloadManager.startManage();
                    } else {
                        mDownloadManager.reBroadcastAddAllTask();
                    }
                    break;
                case 6:
                    String apkUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(apkUrl) && !mDownloadManager.hasTask(apkUrl)) {
                        mDownloadManager.addTask(apkUrl);
                    }
                    break;
                case 4:
                    String deleteApkUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(deleteApkUrl)) {
                        mDownloadManager.deleteTask(deleteApkUrl);
                    }
                    break;
                case 3:
                    String pauseApkUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(pauseApkUrl)) {
                        mDownloadManager.pauseTask(pauseApkUrl);
                    }
                    break;
                case 5:
                    String continueApkUrl = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(continueApkUrl)) {
                        mDownloadManager.continueTask(continueApkUrl);
                    }
                    break;
                case 7:
                    mDownloadManager.close();
                    break;
                default:
                    break;
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
