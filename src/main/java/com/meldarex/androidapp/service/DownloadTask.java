/*
 * Downloads one URL into a temporary file on an AsyncTask worker thread, resuming from the
 * temporary file's length with an HTTP Range request, and renames the file to the target when the
 * download completes. The listener gets preDownload before the work starts and updateProcess each
 * time the whole-number percent changes. When the work ends it gets either errorDownload with the
 * exception caught in doInBackground or finishDownload, all on the UI thread. The worker writes
 * mDownloadSize and mTotalSize, and getDownloadPercent reads them, so listeners can poll progress
 * from their callbacks.
 */
package com.meldarex.androidapp.service;

import android.os.AsyncTask;

import com.meldarex.androidapp.error.FileAlreadyExistException;
import com.meldarex.androidapp.error.NoMemoryException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载单个文件的任务，先写入临时文件，下载完成后改名
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 30000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final String mUrl;
    private final File mFile;
    private final File mTempFile;
    private final DownloadTaskListener mListener;

    // 已下载的字节数（包括临时文件里已有的部分）
    private long mDownloadSize;
    /**
     * Bytes already kept on disk plus the Content-Length of this response, so the percent covers
     * the whole file even when the download resumes.
     */
    private long mTotalSize;
    /**
     * First exception thrown by doInBackground; null means success, and this decides which
     * listener method onPostExecute calls.
     */
    private Throwable mError;

    public DownloadTask(String url, File file, File tempFile, DownloadTaskListener listener) {
        mUrl = url;
        mFile = file;
        mTempFile = tempFile;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 下载进度，0-100
     */
    public int getDownloadPercent() {
        // Multiplies in long before the cast, so large files do not overflow: 512000 of 2048000
        // bytes gives 51200000 / 2048000 = 25. The result stays 0 until a total is known.
        return mTotalSize > 0 ? (int) (mDownloadSize * 100 / mTotalSize) : 0;
    }

    @Override
    protected void onPreExecute() {
        mListener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile out = null;
        try {
            // A target that already exists becomes an error before any network access, and the
            // temporary file is left untouched.
            if (mFile.exists()) {
                throw new FileAlreadyExistException("File already exists: " + mFile.getAbsolutePath());
            }
            File dir = mFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 断点续传：从临时文件的长度继续下载
            mDownloadSize = mTempFile.exists() ? mTempFile.length() : 0;
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            if (mDownloadSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + mDownloadSize + "-");
            }
            // A 200 reply to a Range request carries the whole file, so the count restarts at 0
            // and the temporary file is truncated below to match.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // 服务器没有按Range返回，从头开始下载
                mDownloadSize = 0;
            }
            long remainSize = conn.getContentLength();
            mTotalSize = mDownloadSize + remainSize;
            // Only the bytes still to come are compared with the free space in the target's
            // directory.
            if (remainSize > dir.getUsableSpace()) {
                throw new NoMemoryException("Not enough space for " + remainSize + " bytes in " + dir.getAbsolutePath());
            }
            is = conn.getInputStream();
            out = new RandomAccessFile(mTempFile, "rw");
            // Truncates the file to the bytes being kept, dropping stale data past the resume
            // point or the whole file on a restart, and seek appends the new bytes right after it.
            out.setLength(mDownloadSize);
            out.seek(mDownloadSize);
            byte[] buf = new byte[BUFFER_SIZE];
            // Starts from the resumed percent so that only real changes are published, which gives
            // at most one update per percent step rather than one per buffer.
            int lastPercent = getDownloadPercent();
            int n;
            // Cancellation is checked before every read, and a cancelled task skips the rename and
            // keeps the partial temporary file, so a later task can resume from it.
            while (!isCancelled() && (n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
                mDownloadSize += n;
                int percent = getDownloadPercent();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            // The file is closed before the rename, and setting out to null stops the finally
            // block from closing it a second time.
            out.close();
            out = null;
            if (!isCancelled() && !mTempFile.renameTo(mFile)) {
                throw new IOException("Rename failed: " + mTempFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Every failure above, including the two custom exceptions, ends here, and the task
            // still returns the byte count reached so far.
            mError = e;
        } finally {
            close(is);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return mDownloadSize;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.updateProcess(this);
    }

    /**
     * AsyncTask calls onCancelled instead of this method for a cancelled task, so a cancelled
     * download reaches neither listener method.
     */
    @Override
    protected void onPostExecute(Long result) {
        if (mError != null) {
            mListener.errorDownload(this, mError);
        } else {
            mListener.finishDownload(this);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
