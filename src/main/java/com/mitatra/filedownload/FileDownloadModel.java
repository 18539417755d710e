package com.mitatra.filedownload;

/**
 * One file to download: its address and the local path to save it under.
 */
public class FileDownloadModel {

    private String imageUrl;
    private String imageLocalPath;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}
