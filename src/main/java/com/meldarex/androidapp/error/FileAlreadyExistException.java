package com.meldarex.androidapp.error;

public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
