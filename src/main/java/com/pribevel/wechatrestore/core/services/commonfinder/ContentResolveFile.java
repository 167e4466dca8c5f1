/*
 * Holds one file record found through the media content provider: name, path, content Uri, size,
 * modification time and extension. Each setter returns the object, so a record can be built in one
 * chained expression. The class can be passed between components as a Parcelable.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContentResolveFile implements Serializable, Parcelable {

    private String fileName;//文件名字

    private String filePath;

    private Uri uri;

    private long fileSize;//文件大小

    /**
     * When FileByContentResolverFinder fills this field, it holds the provider's DATE_MODIFIED
     * value, which is in seconds rather than milliseconds.
     */
    private long fileTime;//最后修改时间

    private String fileExtension;

    public ContentResolveFile(){

    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would put values into the wrong fields.
     */
    public ContentResolveFile(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        fileSize = in.readLong();
        fileTime = in.readLong();
        fileExtension = in.readString();
    }

    public String getFileName() {
        return fileName;
    }

    public ContentResolveFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public ContentResolveFile setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public ContentResolveFile setUri(Uri uri) {
        this.uri = uri;
        return  this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public ContentResolveFile setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getFileTime() {
        return fileTime;
    }

    public ContentResolveFile setFileTime(long fileTime) {
        this.fileTime = fileTime;
        return this;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public ContentResolveFile setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        // The Uri is written as a nested Parcelable, and the reading constructor restores it with
        // Uri's class loader.
        dest.writeParcelable(uri, flags);
        dest.writeLong(fileSize);
        dest.writeLong(fileTime);
        dest.writeString(fileExtension);
    }

    /**
     * Required by the Parcelable contract: createFromParcel rebuilds a record through the Parcel
     * constructor, and newArray supplies typed arrays when lists of records are unparceled.
     */
    public static final Creator<ContentResolveFile> CREATOR = new Creator<ContentResolveFile>() {
        @Override
        public ContentResolveFile createFromParcel(Parcel in) {
            return new ContentResolveFile(in);
        }

        @Override
        public ContentResolveFile[] newArray(int size) {
            return new ContentResolveFile[size];
        }
    };
}
