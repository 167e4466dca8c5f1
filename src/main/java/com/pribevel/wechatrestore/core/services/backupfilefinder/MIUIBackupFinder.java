/*
 * Finds app backup archives under the device's MIUI AllBackup folder and unpacks a chosen one into
 * a directory. listBackupFiles looks in each subfolder of the backup root for a file with one
 * fixed name, and wraps each hit in a BackupFileItem holding the folder's name and modification
 * time. getNewestBackup picks the item with the latest modification time from that list.
 * processBackupFile runs two steps in order: it converts the .bak file to a tar in the unzip
 * directory, then extracts that tar into a sibling folder. The help paths point into the app's
 * bundled assets.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.FileComparator;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.TarUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MIUIBackupFinder implements IBackupFinder{

    @Override
    public BackupFileItem getNewestBackup(){
        List<BackupFileItem> files = listBackupFiles();
        // If the root is missing or no folder holds the backup file, the list is empty, so null is
        // returned instead of an item.
        if(files.size() == 0){
            return null;
        }else{
            Collections.sort(files, new Comparator<BackupFileItem>() {
                @Override
                public int compare(BackupFileItem o1, BackupFileItem o2) {
                    // The arguments are swapped so the sort is descending and index 0 is the
                    // newest; for example, times 200 and 100 put 200 first.
                    return Long.compare(o2.getLastModified(), o1.getLastModified());
                }
            });
            return files.get(0);
        }
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        String backupRootDir = EnvironmentUtil.getSDPath() + "/MIUI/backup/AllBackup/";
        File rootDir = new File(backupRootDir);
        if(!rootDir.exists()){
            return new ArrayList<>();
        }else{
            // Each entry is treated as one backup folder; any plain file in it has listFiles
            // return null and is skipped below. A root that cannot be listed holds none.
            File[] backupDirs = rootDir.listFiles();
            if(backupDirs == null){
                backupDirs = new File[0];
            }
            // The folders are ordered by FileComparator before the loop, so the returned list
            // keeps that order.
            Arrays.sort(backupDirs,new FileComparator());
            List<BackupFileItem> bfs = new ArrayList<>();
            for(File f: backupDirs){
                File[] bkfs = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.equals("微信(com.tencent.mm).bak");
                    }
                });
                // Only the first match is used, and folders without the file add nothing.
                if(bkfs != null && bkfs.length > 0){
                    BackupFileItem bf = new BackupFileItem(f.getName(), f.lastModified(),bkfs[0].getAbsolutePath());
                    bfs.add(bf);
                }
            }
            return bfs;
        }
    }

    @Override
    public File processBackupFile(String backupFile) {
        File unpackedDir = null;
        try {
            File bakfile = new File(backupFile);
            // A failure in either step is printed and leaves the result null, because unpackedDir
            // is assigned only after both steps return.
            File tarfile = unpackBak2Tar(bakfile);
            unpackedDir = unpackTar2Dir(tarfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unpackedDir;
    }


    private String getAssetRootPath(String relativePath) {
        // Turns a path inside the bundled assets into a file URL in the platform's android_asset
        // form.
        String PREFIX = "file:///android_asset/";
        return PREFIX + relativePath;
    }
    @Override
    public String getHelpIndexPath() {
        return getAssetRootPath("help/miui/index.html");
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/miui");
    }

    private File unpackBak2Tar(File bakFile){
        // The tar is named after the backup, so X.bak becomes X.bak.tar in the unzip directory.
        String tarFile = PathUtil.getWxBackupUnzipDir() + File.separator  + bakFile.getName() + ".tar";
        TarUtil.unpackBak2Tar(bakFile.getAbsolutePath(),tarFile);
        return new File(tarFile);
    }

    private File unpackTar2Dir(File tarFile){
        // The output folder sits next to the tar and has a fixed name, so every unpack writes into
        // the same folder; mkdirs creates it when it is absent.
        File dir = new File(tarFile.getParentFile().getAbsoluteFile() + File.separator + "weixintar_unpacks");
        dir.mkdirs();
        // Only the entries listed in shouldCopyFileNames are handed to extraction.
        TarUtil.unpackTar2Dir(tarFile.getAbsolutePath(),dir.getAbsolutePath(), BackupFileNames.shouldCopyFileNames);
        return dir;
    }



}
