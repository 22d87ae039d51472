/*
 * Checked exception for download failures that carries only a message; there is no constructor
 * taking a cause.
 */
package com.meldarex.androidapp.error;

/**
 * 下载过程中出现的异常的基类，通过 DownloadTaskListener.errorDownload 交给监听器处理
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
