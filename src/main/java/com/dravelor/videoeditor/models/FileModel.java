/*
 * A plain holder for one media item. The File constructor serves listings below Android Q, while
 * the empty constructor plus setters fill it from MediaStore columns from Q on. Every value except
 * the File is kept as a String, the content URI included.
 */
package com.dravelor.videoeditor.models;

import java.io.File;

/**
 * One listed media item: a File below Android Q, or the MediaStore columns from Q on.
 */
public class FileModel {
    private File file;
    private String contentUri;
    private String filePath;
    private String fileName;
    /**
     * Starts as "0", so an item whose size is never set returns "0" rather than null.
     */
    private String fileSize = "0";
    private String dateAdded;
    private String dateTaken;
    private String mimeType;
    private String title;

    public FileModel() {
    }

    /**
     * Only the File is set; every string field stays null apart from fileSize.
     */
    public FileModel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
