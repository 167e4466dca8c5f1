/*
 * Selects video files during a scan of external storage. It accepts names with a known video
 * extension, and files with no extension whose content FileUtil identifies as RM, AVI or MOV.
 * Files under 1024 bytes are skipped.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class VideoFinder extends FileFinder {

	final static List<String> imgdirs = Arrays.asList("video");

	final static List<String> videoExts = Arrays.asList(".vob",".ifo",".mpg",".mpeg",".mp4",".3gp",".mov",".rm",".ram",".rmvb",".wmv",".as",".avi",".as");

	public VideoFinder(String listName) {
		super(listName);
	}

	public void startFind() {
		// Replaces any existing roots with the storage root before the scan starts.
		rootDirs.clear();
		rootDirs.add(EnvironmentUtil.getSDPath()+"/");
		startFind(rootDirs);
	}

	@Override
	public boolean filterFile(ExtFile f) {
		boolean matched=false;

		if(f.length()<1024) {
			return false;
		}

		// Unlike the other finders, this read is outside the try, so an exception here reaches
		// FileRunner, which prints it and drops the file.
		String ext = FileUtil.getFileExtension(f.getAbsolutePath());

		// Known extensions are matched in any letter case and stored on the file as written.
		if(videoExts.contains(ext.toLowerCase())) {
			f.setExtension(ext);
			matched=true;
		}else if(TextUtils.isEmpty(ext)){
			try{
				FileType type= FileUtil.getType(f.getAbsolutePath());
				if(type!=null) {
					switch (type)
					{
						case RM:
						case AVI:
						case MOV:
							// The type name is stored with a leading dot, for example ".avi".
							f.setExtension("."+type.name().toLowerCase());
							matched=true;
							break;
						default:
							break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matched; 
	}
}
