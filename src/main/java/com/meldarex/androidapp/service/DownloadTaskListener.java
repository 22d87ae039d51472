package com.meldarex.androidapp.service;

/**
 * 下载任务监听器
 */
public interface DownloadTaskListener {
    /**
     * 下载开始前
     * 
     * @param task
     */
    public void preDownload(DownloadTask task);

    /**
     * 更新进度
     * 
     * @param task
     */
    public void updateProcess(DownloadTask task);

    /**
     * 处理下载结束
     * 
     * @param task
     */
    public void finishDownload(DownloadTask task);

    /**
     * 处理错误
     * 
     * @param task
     * @param error
     */
    public void errorDownload(DownloadTask task, Throwable error);
}
