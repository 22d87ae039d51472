/*
 * Checks a server for a newer app version, compares it with the installed one, and walks the user
 * through dialogs to a download, progress display and install. A check starts with create followed
 * by update. The request callbacks and the download loop never touch the UI directly. They post
 * codes to mHandler, which shows dialogs or toasts, forwards progress to the UpdateListener, or
 * starts the installer. The APK is streamed into a temporary file, renamed once the stream ends,
 * and handed to the installer only if its package name and signatures match the installed app. The
 * singleton shares its state across calls: the version fields, apkUrl and apkFilePath are written
 * by showData and doDownload and read later by getIntent.
 */
package com.meldarex.androidapp.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.AsyncRequest;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.UpdateAppInfo;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * 新版本下载管理类
 */
public class UpdateManager {
    /**
     * Private codes read only by mHandler. Their numbers overlap the public ones (1 is both
     * STATUS_TO_UPDATE and STATUS_COMPLETE), but the two sets never meet: these go to
     * handleMessage, the public ones to the listener.
     */
    private final int STATUS_TO_UPDATE = 1;
    private final int STATUS_NO_UPDATE = 2;
    private final int STATUS_FAIL_CHECK = 3;
    private final int STATUS_NO_SDCARD = 4;
    private final int STATUE_NO_NET = 5;
    private final int STATUE_INSTALL = 6;
    private final int STATUE_NOTICE_PROGRESS = 7;

    /**
     * These codes are passed to UpdateListener.onAppStatus. STATUS_COMPLETE also clears
     * the Constants.UPDATE_APP_NOTICE_ID notification.
     */
    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_COMPLETE = 1;

    /**
     * Bundle keys for progress messages. doDownload writes the percent and the two formatted sizes
     * under these keys, and handleMessage reads them back for updateProgress.
     */
    private final String pgKey = "progress";
    private final String apkKey = "apkSize";
    private final String tmpKey = "tmpSize";

    /**
     * Set by each update call. When false, the no-update, failed-check, no-SD-card and new-version
     * dialogs and the no-network toast are all skipped, so the check runs silently.
     */
    private boolean isShowMsg = false;

    /**
     * Shared instance made lazily by create. It keeps its Activity reference until that Activity
     * is null or finishing.
     */
    public static UpdateManager updateManager;
    private Activity context;
    private Dialog noticeUpdateDialog;
    private Dialog noticeFailDialog;
    private Dialog noticeNetDialog;

    private UpdateListener mUpdateListener;

    /**
     * Checked after each buffer in doDownload, where true ends the loop. update resets it,
     * setInterceptFlag sets it, and any exception during the download sets it. DoUpdate then
     * passes it to showUpdateBadge.
     */
    private boolean interceptFlag;// 用户取消下载

    private int curVersionCode;
    private String curVersionName;
    /**
     * Version numbers as up to four numeric parts. showData replaces both arrays on each check,
     * and isUpdate compares only the first three parts.
     */
    private int[] mClientVersionNameCode = new int[4];
    private String updateVersionName;
    private int[] mServiceVersionNameCode = new int[4];
    private String updateMsg = "";
    /**
     * apkUrl is stored by showData only when a newer version exists. apkFilePath stays empty until
     * doDownload finds mounted storage, and getIntent later reads it.
     */
    private String apkUrl = "";
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";

    /**
     * Set on create's first call. The one builder is reused for every progress refresh and for the
     * completion notice, so its title, text, intent and auto-cancel settings carry over to later
     * downloads.
     */
    private static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;

    /**
     * Built once and reused. Its callbacks send timeouts and network errors to the no-network
     * code, and other errors to the failed-check code.
     */
    private JoyMeRequest<UpdateAppInfo> mCheckUpdateRequest;

    /**
     * Instances come only from create.
     */
    private UpdateManager() {
    }

    /**
     * The listener must be an Activity, since it is cast to one. The instance is made only on the
     * first call; later calls keep its state and its listener unless that Activity is gone.
     */
    public static UpdateManager create(UpdateListener updateListener) {
        if (updateManager == null) {
            synchronized (UpdateManager.class) {
                updateManager = new UpdateManager();
                updateManager.mUpdateListener = updateListener;
                updateManager.context = (Activity) updateListener;
                updateManager.interceptFlag = false;
                //初始化NotificationManager
                mNotifyManager = (NotificationManager) JoymeApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                //初始化NotificationCompat.Builder对象
                mBuilder = new NotificationCompat.Builder(JoymeApp.getContext());
                // The title is replaced with the APK file name once a download starts refreshing
                // the notification.
                mBuilder.setContentTitle("Update").setSmallIcon(R.drawable.ic_launcher);
            }
        }

        // Later calls only replace the held Activity, which is also the listener, when it is null
        // or finishing, so dialogs are built on an Activity that can still show them and a new
        // screen gets the badge and progress.
        if (updateManager.context == null || updateManager.context.isFinishing()) {
            updateManager.context = (Activity) updateListener;
            updateManager.mUpdateListener = updateListener;
        }

        return updateManager;
    }

    public interface UpdateListener {
        void onAppStatus(int statusCode);

        void onAppUpdate(String apkSize, String tmpSize, int progress);

        void showAppUpdate(boolean flag);
    }

    public void setInterceptFlag(boolean isCancel) {
        this.interceptFlag = isCancel;
    }

    /**
     * Passing false runs a silent check: if a newer version exists, the listener still gets
     * showAppUpdate(true), but no dialog appears. A successful response ends in showData.
     */
    public void update(boolean isShowMsg) {
        this.interceptFlag = false;
        this.isShowMsg = isShowMsg;
        if (!JoymeApp.getContext().isNetworkConnected()) {
            mHandler.sendEmptyMessage(STATUE_NO_NET);
        } else {
            this.checkUpdateRequest().get(UpdateAppInfo.class, UrlUtils.APP_UPDATE_URL);
        }
    }

    private JoyMeRequest<UpdateAppInfo> checkUpdateRequest() {
        if (mCheckUpdateRequest == null) {
            mCheckUpdateRequest = new JoyMeRequest<UpdateAppInfo>() {

                @Override
                public void onResponse(UpdateAppInfo data, String message, int statusCode, PageInfo page) {
                    showData(data);
                }

                @Override
                public void onError(VolleyError error, UpdateAppInfo data, String message, int statusCode, PageInfo page) {
                    mHandler.sendEmptyMessage(STATUS_FAIL_CHECK);
                }

                @Override
                public void onTimeout(UpdateAppInfo data, String message, int statusCode, PageInfo page) {
                    mHandler.sendEmptyMessage(STATUE_NO_NET);
                }

                @Override
                public void onServerError(UpdateAppInfo data, String message, int statusCode, PageInfo page) {
                    mHandler.sendEmptyMessage(STATUS_FAIL_CHECK);
                }

                @Override
                public void onNetworkError(UpdateAppInfo data, String message, int statusCode, PageInfo page) {
                    mHandler.sendEmptyMessage(STATUE_NO_NET);
                }
            };
        }
        // Both caching flags are set to false on every call, including reuse of the existing
        // request.
        mCheckUpdateRequest.cached(false);
        mCheckUpdateRequest.fromCache(false);
        return mCheckUpdateRequest;
    }

    /**
     * Any exception in here is reported as a failed check, for example parseInt throwing on a
     * non-numeric version part. Example: client 1.2.9 and server 1.3.0 leads to STATUS_TO_UPDATE.
     */
    private void showData(UpdateAppInfo updateAppInfo) {
        try {
            if (updateAppInfo == null) {
                mHandler.sendEmptyMessage(STATUS_FAIL_CHECK);
            } else {
                // 有更新则出现提示有新版下载
                mClientVersionNameCode = getCurrentVersion();
                updateVersionName = updateAppInfo.getVersion();
                mServiceVersionNameCode = getVersionArr(updateVersionName);
                if (!isUpdate()) {
                    mHandler.sendEmptyMessage(STATUS_NO_UPDATE);
                } else {
                    // The message and URL are stored only in the newer-version branch, so
                    // otherwise they keep the values from an earlier check.
                    updateMsg = updateAppInfo.getVersion_info();
                    apkUrl = updateAppInfo.getVersion_url();
                    mHandler.sendEmptyMessage(STATUS_TO_UPDATE);
                }
            }
        } catch (Exception ex) {
            mHandler.sendEmptyMessage(STATUS_FAIL_CHECK);
        }
    }

    /**
     * 获取url中apk文件保存到手机
     */
    private void doDownload() {
        // Called from DoUpdate.getData. It reports back only through mHandler, the notification
        // and the fields. It returns after completion, a failed rename, a cancel, missing storage
        // or an exception.
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream tmpFos = null;

        // Server version 2.1.0 gives JoymeApp_2.1.0.apk and JoymeApp_2.1.0.tmp. Bytes go to the
        // .tmp file and are renamed to .apk only when the stream ends, so a partial download never
        // sits under the final name.
        String apkName = "JoymeApp_" + updateVersionName + ".apk";
        String tmpApk = "JoymeApp_" + updateVersionName + ".tmp";
        DecimalFormat df = new DecimalFormat("0.0");
        String apkFileSize = "";
        String tmpFileSize = "";
        try {
            // 获取SD卡目录
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                savePath = Constants.APK_CACHE;

                File dirFile = new File(savePath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                apkFilePath = savePath + File.separator + apkName;
                tmpFilePath = savePath + File.separator + tmpApk;
            }

            // 没有挂载SD卡，无法下载文件
            if (apkFilePath == null || apkFilePath == "") {
                // apkFilePath is filled only in the mounted branch above, so an empty path here
                // means no storage was found in this or any earlier call.
                mHandler.sendEmptyMessage(STATUS_NO_SDCARD);
                return;
            }

            // Files from an earlier download of the same version are removed, so writing starts
            // from an empty temp file and no older APK stays under the final name.
            File apkFile = new File(apkFilePath);
            // 是否已下载更新文件
            if (apkFile.exists()) {
                apkFile.delete();
            }

            File tmpFile = new File(tmpFilePath);
            // 是否已下载更新文件
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            tmpFos = new FileOutputStream(tmpFile);

            url = new URL(apkUrl);
            // 创建连接
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // 获取文件大小
            int length = conn.getContentLength();
            // 创建输入流
            is = conn.getInputStream();

            // 显示文件大小格式：1位小数显示
            apkFileSize = formatSize(df, length);
            // 当前下载文件大小
            int count = 0;
            // 缓存
            byte buf[] = new byte[1024];
            Message msg = null;
            Bundle b = null;
            // Each pass reads up to 1024 bytes, reports progress, then writes the bytes. A read
            // returning zero or less takes the finishing branch. Example: length 2,097,152 and
            // count 1,048,576 give progress 50 with sizes "2.0MB" and "1.0MB".
            do {
                int numread = is.read(buf);
                count += numread;
                // 当前下载文件大小：1位小数显示
                tmpFileSize = formatSize(df, count);
                // 当前下载百分比
                int progress = (int) (((float) count / length) * 100);

                // 更新进度
                if (mHandler != null) {
                    msg = Message.obtain();
                    msg.what = STATUE_NOTICE_PROGRESS;
                    // One Bundle is reused for every progress message, and the handler reads it
                    // later on its own thread.
                    if (b == null) {
                        b = new Bundle();
                    }
                    b.putInt(pgKey, progress);
                    b.putString(apkKey, apkFileSize);
                    b.putString(tmpKey, tmpFileSize);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }

                // The notification is refreshed only when the percent is a multiple of 7 (0, 7, 14
                // and so on up to 98). Several reads landing on the same percent each refresh it
                // again.
                if (progress % 7 == 0) {
                    mBuilder.setContentTitle(apkName);
                    mBuilder.setProgress(100, progress, false);
                    mNotifyManager.notify(Constants.UPDATE_APP_NOTICE_ID, mBuilder.build());
                }

                if (numread > 0) {
                    // 写入到文件中
                    tmpFos.write(buf, 0, numread);
                } else {
                    // When the rename succeeds, the handler is told to install and the
                    // notification becomes a completion notice that opens HomeActivity. When the
                    // rename fails, nothing is installed and the loop still ends.
                    if (tmpFile.renameTo(apkFile)) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(STATUE_INSTALL);
                        }

                        // A maximum of 0 with the indeterminate flag replaces the percent bar with
                        // an indeterminate one.
                        mBuilder.setContentText("下载完成：" + apkFilePath).setProgress(0, 0, true);
                        PendingIntent intent = getPendingIntent();
                        // A null PendingIntent removes the notification instead of posting the
                        // completion notice.
                        if (intent != null) {
                            mBuilder.setContentIntent(intent);
                        } else {
                            mNotifyManager.cancel(Constants.UPDATE_APP_NOTICE_ID);
                            break;
                        }

                        mBuilder.setAutoCancel(true);
                        mNotifyManager.notify(Constants.UPDATE_APP_NOTICE_ID, mBuilder.build());
                    }
                    break;
                }
            } while (!interceptFlag);// 点击取消就停止下载.

        } catch (Exception e) {
            // The failure is not shown to the user. Setting interceptFlag makes DoUpdate leave the
            // update badge on.
            interceptFlag = true;
        } finally {
            // Runs on every exit path, including the early return for missing storage, so both
            // streams are closed.
            FileUtils.closeInputStream(is);
            FileUtils.closeOutputStream(tmpFos);
        }
    }

    /**
     * 文件大小格式：以MB为单位，1位小数显示
     */
    private String formatSize(DecimalFormat df, float fileSize) {
        // Converts bytes to megabytes with one decimal, for example 1,572,864 bytes gives "1.5MB".
        return (df.format(fileSize / 1024 / 1024) + "MB");
    }

    /**
     * getData returns STATUS_COMPLETE whenever doDownload returns, even after a cancel or failure.
     * onResponse then passes that status to updateStatus, which cancels the update notification
     * when a listener is set, and sets the badge from interceptFlag.
     */
    private class DoUpdate extends AsyncRequest<Integer> {

        public DoUpdate() {

        }

        @Override
        public Integer getData() {
            doDownload();
            return STATUS_COMPLETE;
        }

        @Override
        public void onResponse(Integer s) {
            updateStatus(s);
            showUpdateBadge(interceptFlag);
        }

        @Override
        public void onError() {
        }
    }

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that runs
     * create's first call. Every dialog, toast, install and listener call from the request
     * callbacks and the download goes through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 有更新
                case STATUS_TO_UPDATE:
                    if (mUpdateListener != null) {
                        mUpdateListener.showAppUpdate(true);
                    }

                    showNoticeUpdateDialog();
                    break;
                // 当前已是最新版本
                case STATUS_NO_UPDATE:
                    showNoticeFailDialog(STATUS_NO_UPDATE);
                    break;
                // 检查更新失败
                case STATUS_FAIL_CHECK:
                    showNoticeFailDialog(STATUS_FAIL_CHECK);
                    break;
                // 设备无存储卡
                case STATUS_NO_SDCARD:
                    showNoticeFailDialog(STATUS_NO_SDCARD);
                    break;
                // Lack of network shows only a toast, and only for checks started with isShowMsg
                // true.
                case STATUE_NO_NET:
                    if (isShowMsg) {
                        ToastUtil.show(JoymeApp.getContext(), R.string.un_network, 1500);
                    }
                    break;
                case STATUE_INSTALL:
                    installApk();
                    break;
                // Unpacks the Bundle filled by doDownload and hands it to the listener through
                // updateProgress.
                case STATUE_NOTICE_PROGRESS:
                    Bundle b = msg.getData();
                    updateProgress(b.getString(apkKey), b.getString(tmpKey), b.getInt(pgKey));
                    break;

                default:
                    break;
            }
        }
    };

    private void showNoticeFailDialog(int statusCode) {
        // Silent checks show nothing for no-update, failed check or missing storage.
        if (!isShowMsg) {
            return;
        }
        // A new dialog is built only when none is showing, so repeated failures while one is open
        // are dropped.
        if (noticeFailDialog == null || !noticeFailDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (statusCode == STATUS_NO_UPDATE) {
                builder.setMessage("当前已是最新版本");
            } else if (statusCode == STATUS_FAIL_CHECK) {
                builder.setMessage("检查更新失败");
            } else if (statusCode == STATUS_NO_SDCARD) {
                builder.setMessage("无法下载安装文件，请检查SD卡是否挂载");
            }

            builder.setPositiveButton("确定", null);
            noticeFailDialog = builder.create();
            // The dialog is created even while the Activity is finishing, but it is shown only on
            // a live Activity.
            if (context != null && !context.isFinishing()) {
                noticeFailDialog.show();
            }
        }
    }

    // 是否更新软件
    private void showNoticeUpdateDialog() {
        // Silent checks stop here. The listener has already received showAppUpdate(true) from the
        // handler.
        if (!isShowMsg) {
            return;
        }
        if (noticeUpdateDialog == null || !noticeUpdateDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("发现新版本");
            builder.setMessage(updateMsg);
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    int networkType = JoymeApp.getContext().getNetworkType();
                    // Type 0 is handled as no network and Wi-Fi downloads immediately. Every
                    // other type asks the user to confirm the download first.
                    if (networkType == 0) {
                        mHandler.sendEmptyMessage(STATUE_NO_NET);
                    } else if (networkType == Constants.NETTYPE_WIFI) {
                        // The listener gets STATUS_UPDATE before the download request starts.
                        updateStatus(STATUS_UPDATE);
                        new DoUpdate().request();
                    } else {
                        showNoticeNetDialog();
                    }
                }
            });

            builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            noticeUpdateDialog = builder.create();
            if (context != null && !context.isFinishing()) {
                noticeUpdateDialog.show();
            }
        }
    }

    /**
     * Reached only from the new-version dialog on a connection that is neither type 0 nor Wi-Fi.
     * Confirming starts the same download path as the Wi-Fi branch.
     */
    private void showNoticeNetDialog() {
        if (noticeNetDialog == null || !noticeNetDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("下载消耗较多流量");
            builder.setMessage("当前为2G/3G网络，确定要继续下载吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    updateStatus(STATUS_UPDATE);
                    new DoUpdate().request();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            noticeNetDialog = builder.create();
            if (context != null && !context.isFinishing()) {
                noticeNetDialog.show();
            }
        }

    }

    /**
     * 比较本地与服务器版本号的前三位，判断是否需要更新
     */
    private boolean isUpdate() {
        // A null client version, which comes from a failed package lookup, forces an update.
        // Example: client [1,4,2] and server [1,4,10] differ first at the third part, and 2 < 10
        // gives true. Equal first three parts give false.
        if (mClientVersionNameCode == null) {
            return true;
        }
        if (mServiceVersionNameCode == null) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (mClientVersionNameCode[i] < mServiceVersionNameCode[i]) {
                return true;
            }
            if (mClientVersionNameCode[i] > mServiceVersionNameCode[i]) {
                return false;
            }
        }
        return false;
    }

    /**
     * 返回当前程序版本
     */
    private int[] getCurrentVersion() {
        // Also records curVersionName, and returns null when the package lookup throws
        // NameNotFoundException.
        int[] versionArr = null;
        try {
            PackageInfo info = JoymeApp.getContext().getPackageManager().
                    getPackageInfo(JoymeApp.getContext().getPackageName(), 0);
            curVersionName = info.versionName;
            versionArr = getVersionArr(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionArr;
    }

    /**
     * 获取版本号
     */
    private int[] getVersionArr(String versionName) {
        // An empty name counts as 0.0.0.0. Splitting with limit 4 keeps at most four parts, and
        // missing parts stay 0, so "3.2" gives [3,2,0,0]. With five parts, as in "1.2.3.4.5", the
        // last element is "4.5", and parseInt throws NumberFormatException.
        if (StringUtils.isEmpty(versionName)) {
            versionName = "0.0.0.0";
        }
        int[] versionArr = new int[4];
        String[] verStrArr = versionName.split("\\.", 4);
        for (int i = 0; i < verStrArr.length; i++) {
            versionArr[i] = Integer.parseInt(verStrArr[i]);
        }

        return versionArr;
    }

    /**
     * 安装新版本
     */
    private void installApk() {
        // Called on the handler after the rename. Nothing starts if getIntent rejects or cannot
        // find the file.
        Intent intent = getIntent();
        if (intent != null) {
            JoymeApp.getContext().startActivity(intent);
        }
    }

    /**
     * Opens HomeActivity when the completion notification is tapped, using request code 0 and no
     * flags.
     */
    private PendingIntent getPendingIntent() {
        //实例化Intent
        Intent notificationIntent = new Intent(JoymeApp.getContext(), HomeActivity.class);
        //创建PendingIntent
        return PendingIntent.getActivity(JoymeApp.getContext(), 0, notificationIntent,
                0);
    }

    private Intent getIntent() {
        // A missing file yields null. A file whose package name or signatures differ from the
        // installed app is deleted, so only an APK signed like this app reaches the installer.
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return null;
        }
        if (!isSignedLikeInstalledApp(apkfile)) {
            apkfile.delete();
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because startActivity is called on the application Context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 校验安装包与当前程序的包名和签名是否一致
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        // Missing or empty archive signatures, a different package name, or a failed lookup each
        // return false.
        PackageManager pm = JoymeApp.getContext().getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(JoymeApp.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || !installedInfo.packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            // Arrays.equals compares element by element, so both signature arrays must match in
            // length and in order.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Forwards sizes and percent only when a listener is set.
     */
    private void updateProgress(String apkSize, String tmpSize, int progress) {
        if (mUpdateListener != null) {
            mUpdateListener.onAppUpdate(apkSize, tmpSize, progress);
        }
    }

    /**
     * STATUS_COMPLETE cancels the update notification, but only when a listener is set, since both
     * steps sit inside the null check.
     */
    private void updateStatus(int statusCode) {
        if (mUpdateListener != null) {
            if (statusCode == STATUS_COMPLETE) {
                mNotifyManager.cancel(Constants.UPDATE_APP_NOTICE_ID);
            }
            mUpdateListener.onAppStatus(statusCode);
        }
    }

    // 显示更新标识
    private void showUpdateBadge(boolean flag) {
        // true tells the listener to show the update badge, false to hide it.
        if (mUpdateListener != null) {
            mUpdateListener.showAppUpdate(flag);
        }
    }

}
