package com.meldarex.androidapp.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.server.ErrorInfo;
import com.meldarex.androidapp.bean.server.IngoreAppInfo;
import com.meldarex.androidapp.bean.server.InstallInfo;
import com.meldarex.androidapp.bean.server.InstalledAppInfo;
import com.meldarex.androidapp.bean.server.PVInfo;
import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.UrlUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测安装程序&服务器互动
 * 
 */

public class MutualService extends Service {
    private MutualBind mMutualBind;
    private Timer mMutualServerTimer; // 处理互动服务器互动的定时器
    private Timer mNoMediaTimer;
    private Timer mInstalledTimer;

    private DatabaseManager mDBManager;
    private JoyMeRequest<ArrayList<IngoreAppInfo>> ingoreRequest;

    private JoyMeRequest<ArrayList<IngoreAppInfo>> ingoreRequest() {
        if (ingoreRequest == null) {
            ingoreRequest = new JoyMeRequest<ArrayList<IngoreAppInfo>>() {

                @Override
                public void onResponse(ArrayList<IngoreAppInfo> data, String msg, int rs, PageInfo pageInfo) {
                    ingore(data);
                }

                @Override
                public void onError(VolleyError volleyError, ArrayList<IngoreAppInfo> data, String msg, int rs,
                        PageInfo pageInfo) {
                }

                @Override
                public void onTimeout(ArrayList<IngoreAppInfo> data, String msg, int rs, PageInfo pageInfo) {
                }

                @Override
                public void onServerError(ArrayList<IngoreAppInfo> data, String msg, int rs, PageInfo pageInfo) {
                }

                @Override
                public void onNetworkError(ArrayList<IngoreAppInfo> data, String msg, int rs, PageInfo pageInfo) {
                }

            };
        }
        ingoreRequest.fromCache(false);
        ingoreRequest.cached(false);
        return ingoreRequest;
    }

    private void ingore(ArrayList<IngoreAppInfo> data) {
        ActivityManager activityManager = (ActivityManager) JoymeApp.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        PackageManager packageManager = JoymeApp.getContext().getPackageManager();

        HashMap<String, InstalledAppInfo> installedApps = InstalledAppInfo.getInstalledApps(packageManager,
                activityManager);
        if (installedApps != null && data != null) {
            for (IngoreAppInfo app : data) {
                installedApps.remove(app.getPackagename());
            }
        }
        try {
            JoymeApp.getContext().pushInstalledApps(installedApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mMutualBind == null) {
            mMutualBind = new MutualBind();
        }
        return mMutualBind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化变量----->开启定时器
        mDBManager = DatabaseManager.getInstance(JoymeApp.getContext());
        startTimer();
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        if (mNoMediaTimer == null) {
            mNoMediaTimer = new Timer();
        }

        if (mInstalledTimer == null) {
            mInstalledTimer = new Timer();
        }

        if (mMutualServerTimer == null) {
            mMutualServerTimer = new Timer();
        }

        TimerTask noMediaTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (!FileUtils.checkFileExists(Constants.NO_MEDIA_FILE)) {
                    FileUtils.createNomediaFiles(Constants.NO_MEDIA, Constants.NO_MEDIA_FILE);
                }
            }
        };

        TimerTask installTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The ignore list comes first; ingore() then reports the installed apps it does not name.
                ingoreRequest().get(new TypeToken<ArrayList<IngoreAppInfo>>() {
                }.getType(), UrlUtils.USERS_INGORE_INSTALLEDAPP_URL);
            }
        };

        TimerTask mutualServerTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (JoymeApp.getContext().isNetworkConnected()) {
                    sendInstall();
                    sendError();
                    sendPv();
                }
            }
        };

        mNoMediaTimer.schedule(noMediaTimerTask, 10 * 1000);
        // 安装程序的推送
        mInstalledTimer.schedule(installTimerTask, 10 * 1000);
        mMutualServerTimer.scheduleAtFixedRate(mutualServerTimerTask, 20 * 1000, 10 * 60 * 1000);
    }

    private void sendPv() {
        if (mDBManager != null) {
            ArrayList<PVInfo> pvInfos = mDBManager.queryPV();
            if (pvInfos != null && pvInfos.size() > 0) {
                ArrayList<String> pvParams = new ArrayList<String>();
                for (PVInfo info : pvInfos) {
                    pvParams.add(info.getParam());
                }

                boolean isSend = JoymeApp.getContext().pushPVMessage(pvParams.toString());
                if (isSend) {
                    mDBManager.deletePV(pvInfos);
                }
            }
        }
    }

    private void sendError() {
        if (mDBManager != null) {
            ArrayList<ErrorInfo> errorInfos = mDBManager.queryError();
            if (errorInfos != null && errorInfos.size() > 0) {
                for (ErrorInfo info : errorInfos) {
                    boolean isSend = JoymeApp.getContext().pushErrorMessage(info);
                    if (isSend) {
                        mDBManager.deleteError(info);
                    }
                }
            }
        }
    }

    private void sendInstall() {
        if (mDBManager != null) {
            if (!JoymeApp.getContext().isInstall()) {
                ArrayList<InstallInfo> installInfos = mDBManager.queryInstall();
                if (installInfos != null && installInfos.size() > 0) {
                    InstallInfo installInfo = installInfos.get(0);
                    boolean isSend = JoymeApp.getContext().pushInstallMessage(installInfo);
                    if (isSend) {
                        mDBManager.deleteInstall(installInfo);
                    }
                }
            }
        }

    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (mNoMediaTimer != null) {
            mNoMediaTimer.cancel();
            mNoMediaTimer = null;
        }

        if (mInstalledTimer != null) {
            mInstalledTimer.cancel();
            mInstalledTimer = null;
        }

        if (mMutualServerTimer != null) {
            mMutualServerTimer.cancel();
            mMutualServerTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止所有的定时器
        stopTimer();
        // 停止服务的时候关闭数据库
        if (mDBManager != null) {
            mDBManager.close();
        }
    }

    public class MutualBind extends Binder {
        public MutualService getService() {
            return MutualService.this;
        }
    }
}
