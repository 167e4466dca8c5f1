package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.List;

/**
 * Finds a phone maker's backups of WeChat, unpacks one, and points at the help on making one.
 */
public interface IBackupFinder {
    /**
     * The latest backup, or null when there is none.
     */
    BackupFileItem getNewestBackup();

    List<BackupFileItem> listBackupFiles();

    /**
     * Unpacks the backup file; the folder holding WeChat's files, or null on failure.
     */
    File processBackupFile(String backupFile);

    /**
     * URL of the help page on making a backup.
     */
    String getHelpIndexPath();

    /**
     * The help's images, one list per step.
     */
    List<List<String>> getHelpImagePaths();
}
