/*
 * Describes one file conversion task as reported by the server: the owner, the source file name,
 * the target path, the requested conversion, the status, three timestamps and the size. It also
 * builds the output file names by swapping the source extension for the one the conversion
 * produces.
 */
package com.pribevel.wechatrestore.http.response;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;

import java.text.DecimalFormat;

public class FileTaskData {
    private long id;
    private String username;
    private String filename;
    private String targetPath;
    /**
     * Supplies the extension that getConvertedSavedFileName appends.
     */
    private AbilityEnum ability;
    private FileTaskStatusEnum status;
    private long createTime;//创建时间戳
    private long convertTime;//转换完成时间戳
    private long downloadTime;//下载时间
    private long fileSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public FileTaskData setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getFilename() {
        return filename;
    }

    public FileTaskData setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public FileTaskData setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }

    public FileTaskStatusEnum getStatus() {
        return status;
    }

    public FileTaskData setStatus(FileTaskStatusEnum status) {
        this.status = status;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getConvertTime() {
        return convertTime;
    }

    public void setConvertTime(long convertTime) {
        this.convertTime = convertTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public AbilityEnum getAbility() {
        return ability;
    }

    public FileTaskData setAbility(AbilityEnum ability) {
        this.ability = ability;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Cuts the name at its last dot and appends the extension from the ability, so "a.b.pdf" keeps
     * "a.b". A filename without a dot gives index -1, and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getConvertedSavedFileName() {
        String name = filename.substring(0, filename.lastIndexOf("."));
        return name + ability.getFileExtension();
    }

    /**
     * Used when one conversion yields several files. The index is inserted before the extension,
     * padded to at least two digits: "scan.pdf" with index 3 becomes "scan03"; 123 stays
     * "scan123". The same no-dot rule applies.
     */
    public String getConvertedSavedFileName(int index) {
        DecimalFormat decimalFormat = new DecimalFormat("00");//序号不足2位时以0补足
        String name = filename.substring(0, filename.lastIndexOf(".")) + decimalFormat.format(index);
        return name + ability.getFileExtension();
    }

    @Override
    public String toString() {
        return "FileTaskData{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", filename='" + filename + '\'' +
                ", targetPath='" + targetPath + '\'' +
                ", ability=" + ability +
                ", status=" + status +
                ", createTime=" + createTime +
                ", convertTime=" + convertTime +
                ", downloadTime=" + downloadTime +
                ", fileSize=" + fileSize +
                '}';
    }
}
