/*
 * Extends File with an extension, a size and a time that finders fill in while matching, and each
 * setter returns the object for chaining. These fields start at null or zero and are never read
 * from disk here, so getFileSize returns 0 unless a finder has set it, unlike length().
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.support.annotation.NonNull;

import java.io.File;
import java.net.URI;

public class ExtFile extends File {
	private String extension;
	private long fileSize;
	private long fileTime;

	public ExtFile(@NonNull String pathname) {
		super(pathname);
	}

	public ExtFile(String parent, @NonNull String child) {
		super(parent, child);
	}

	public ExtFile(File parent, @NonNull String child) {
		super(parent, child);
	}

	public ExtFile(@NonNull URI uri) {
		super(uri);
	}

	public String getExtension() {
		return extension;
	}

	public ExtFile setExtension(String extension) {
		this.extension = extension;
		return this;
	}

	public long getFileSize(){
		return fileSize;
	}

	public ExtFile setFileSize(long fileSize){
		this.fileSize = fileSize;
		return this;
	}

	public long getFileTime(){
		return fileTime;
	}

	public ExtFile setFileTime(long fileTime){
		this.fileTime = fileTime;
		return this;
	}
}
