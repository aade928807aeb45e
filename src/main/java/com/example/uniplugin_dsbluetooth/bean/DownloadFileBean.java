/*
 * Holds one saved-file path in a mutable field, which stays null until setDownload_path is called.
 */
package com.example.uniplugin_dsbluetooth.bean;

/**
 * Where a downloaded file was saved.
 */
public class DownloadFileBean {
    private String download_path;

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }
}
