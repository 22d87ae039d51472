package com.meldarex.androidapp.error;

public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public NoMemoryException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
