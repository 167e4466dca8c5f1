package com.pribevel.wechatrestore.core.beans;

/**
 * One backup found on the device: its folder name, the folder's time and the backup file's path.
 */
public class BackupFileItem {
    private String name;
    private long lastModified;
    private String filePath;

    public BackupFileItem(String name, long lastModified, String filePath) {
        this.name = name;
        this.lastModified = lastModified;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getFilePath() {
        return filePath;
    }
}
