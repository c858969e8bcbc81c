/*
 * Serializable record of one download: an id, the source URL, the file name, a total length and a
 * finished count. Serializable lets it travel as an intent extra, which is how DownloadService
 * reads it; only url and fileName have getters.
 */
package com.wellanex.howard.update.entity;

import java.io.Serializable;

/**
 * 下载文件信息
 */
public class FileInfo implements Serializable {

    private int id;
    private String url;
    private String fileName;
    private int length;
    private int finished;

    public FileInfo(int id, String url, String fileName, int length, int finished) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
