/*
 * Keeps download tasks for APK URLs in two lists and reports their state through broadcast
 * intents. Tasks in the downloading list are started on the AsyncTask thread pool by startManage;
 * one shared listener turns their progress, completion and errors into broadcasts and drops
 * finished or failed tasks. Because an AsyncTask runs only once, pausing and closing cancel the
 * running task and put a fresh one for the same URL in its place, which startManage runs later.
 * Each URL maps to a file in Constants.APK_CACHE named after its last path segment, plus a ".tmp"
 * file beside it.
 */
package com.meldarex.androidapp.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldarex.androidapp.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理下载任务，并把任务的状态广播出去
 */
public class DownloadManager {

    /**
     * Action of every broadcast sent here; receivers filter on it and read the "type" extra to
     * tell the kinds apart.
     */
    private static final String BROADCAST_ACTION = "com.meldarex.download.services.DownloadBroadcast";
    private static final String TEMP_SUFFIX = ".tmp";

    // 广播的类型
    private static final int TYPE_PROCESS = 0;
    private static final int TYPE_COMPLETE = 1;
    private static final int TYPE_ADD = 6;
    private static final int TYPE_ERROR = 9;

    /**
     * Used only to send broadcasts.
     */
    private final Context mContext;
    // 正在下载或等待下载的任务
    private final List<DownloadTask> mDownloadingTasks = new ArrayList<DownloadTask>();
    // 暂停的任务（尚未执行的新任务，继续时执行）
    private final List<DownloadTask> mPausingTasks = new ArrayList<DownloadTask>();
    /**
     * Set by startManage, cleared by close; only read through isRunning and never gates a method
     * here.
     */
    private boolean mRunning;

    /**
     * Shared by every task; finish and error take the task out of mDownloadingTasks, so close and
     * startManage never touch it again.
     */
    private final DownloadTaskListener mListener = new DownloadTaskListener() {

        @Override
        public void preDownload(DownloadTask task) {
            broadcastProcess(task);
        }

        @Override
        public void updateProcess(DownloadTask task) {
            broadcastProcess(task);
        }

        @Override
        public void finishDownload(DownloadTask task) {
            mDownloadingTasks.remove(task);
            Intent intent = newIntent(TYPE_COMPLETE, task.getUrl());
            mContext.sendBroadcast(intent);
        }

        @Override
        public void errorDownload(DownloadTask task, Throwable error) {
            mDownloadingTasks.remove(task);
            Intent intent = newIntent(TYPE_ERROR, task.getUrl());
            // error.getMessage() may be null, in which case the extra is null.
            intent.putExtra("error_info", error.getMessage());
            mContext.sendBroadcast(intent);
        }
    };

    public DownloadManager(Context context) {
        mContext = context;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * 开始执行队列里所有等待的任务
     */
    public void startManage() {
        mRunning = true;
        for (DownloadTask task : mDownloadingTasks) {
            // An AsyncTask runs only once and executing a started one throws, so only never-run
            // tasks are started and running ones are left alone.
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Sends an add broadcast for every task, downloading ones with is_paused false and paused ones
     * with true, so a receiver can rebuild its whole list.
     */
    public void reBroadcastAddAllTask() {
        for (DownloadTask task : mDownloadingTasks) {
            broadcastAddTask(task, false);
        }
        for (DownloadTask task : mPausingTasks) {
            broadcastAddTask(task, true);
        }
    }

    public boolean hasTask(String url) {
        return findTask(mDownloadingTasks, url) != null || findTask(mPausingTasks, url) != null;
    }

    /**
     * Does not look for an existing task with this URL; hasTask answers that.
     */
    public void addTask(String url) {
        DownloadTask task = newDownloadTask(url);
        mDownloadingTasks.add(task);
        broadcastAddTask(task, false);
        startManage();
    }

    /**
     * 删除任务以及已下载的文件
     */
    public void deleteTask(String url) {
        DownloadTask task = findTask(mDownloadingTasks, url);
        if (task != null) {
            task.cancel(true);
            mDownloadingTasks.remove(task);
        }
        task = findTask(mPausingTasks, url);
        if (task != null) {
            mPausingTasks.remove(task);
        }
        // Both files are deleted even when no task was found; a missing file only makes delete
        // return false.
        getFile(url).delete();
        getTempFile(url).delete();
    }

    /**
     * 暂停任务，保留临时文件
     */
    public void pauseTask(String url) {
        DownloadTask task = findTask(mDownloadingTasks, url);
        if (task != null) {
            task.cancel(true);
            mDownloadingTasks.remove(task);
            // A cancelled AsyncTask cannot run again, so a fresh task for the same URL and files
            // is parked instead. A URL not in the downloading list is ignored.
            mPausingTasks.add(newDownloadTask(url));
        }
    }

    /**
     * 继续暂停的任务，从临时文件的长度开始下载
     */
    public void continueTask(String url) {
        DownloadTask task = findTask(mPausingTasks, url);
        // Nothing happens for a URL that is not paused.
        if (task != null) {
            mPausingTasks.remove(task);
            mDownloadingTasks.add(task);
            startManage();
        }
    }

    /**
     * 停止所有下载，再次startManage时继续
     */
    public void close() {
        mRunning = false;
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            DownloadTask task = mDownloadingTasks.get(i);
            task.cancel(true);
            // The same index keeps the order, and the fresh pending task is what startManage runs
            // next; paused tasks are left untouched.
            mDownloadingTasks.set(i, newDownloadTask(task.getUrl()));
        }
    }

    private DownloadTask newDownloadTask(String url) {
        return new DownloadTask(url, getFile(url), getTempFile(url), mListener);
    }

    private static DownloadTask findTask(List<DownloadTask> tasks, String url) {
        for (DownloadTask task : tasks) {
            // First match wins; a null url matches nothing since equals(null) is false.
            if (task.getUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 文件名取URL最后一个"/"之后的部分
     */
    private static File getFile(String url) {
        // e.g. a URL ending in "/files/game.apk" gives game.apk; with no "/" lastIndexOf is -1, so
        // the whole URL becomes the name.
        return new File(Constants.APK_CACHE, url.substring(url.lastIndexOf("/") + 1));
    }

    private static File getTempFile(String url) {
        // e.g. game.apk becomes game.apk.tmp in the same folder.
        return new File(getFile(url).getPath() + TEMP_SUFFIX);
    }

    private Intent newIntent(int type, String url) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        return intent;
    }

    private void broadcastProcess(DownloadTask task) {
        Intent intent = newIntent(TYPE_PROCESS, task.getUrl());
        // The percent is read from the task at the moment of the call.
        intent.putExtra("process_progress", task.getDownloadPercent());
        mContext.sendBroadcast(intent);
    }

    private void broadcastAddTask(DownloadTask task, boolean isPaused) {
        Intent intent = newIntent(TYPE_ADD, task.getUrl());
        intent.putExtra("is_paused", isPaused);
        mContext.sendBroadcast(intent);
    }
}
