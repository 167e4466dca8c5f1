/*
 * Selects files during a scan of external storage when their extension is in a list the caller
 * provides. Files under 20 bytes are skipped. Each match gets its extension and current length
 * recorded on the ExtFile, so listeners can read them.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileByExtensionFinder extends FileFinder {
	private List<String> fileExtensions;

	public FileByExtensionFinder(String listName) {
		super(listName);
		fileExtensions = new ArrayList<>();
	}

	public FileByExtensionFinder(String listName,List<String> fileExts){
		super(listName);
		// The list is stored as passed rather than copied, so later changes to it by the caller
		// change what matches.
		fileExtensions = fileExts;
	}

	public void startFind() {
		rootDirs.clear();
		rootDirs.add(EnvironmentUtil.getSDPath()+"/");
		startFind(rootDirs);
	}

	@Override
	public boolean filterFile(ExtFile f) {
		boolean matched=false;
		if(f.length()<20) {
			return false;
		}

		try {
			String ext = FileUtil.getFileExtension(f.getAbsolutePath());
			// This is plain string equality against the list entries, so letter case counts.
			if(fileExtensions.contains(ext)) {
				f.setExtension(ext);
				// The size is read from a new File for the same path, which fills getFileSize for
				// listeners.
				File file = new File(f.getAbsolutePath());
				f.setFileSize(file.length());
				matched=true;
			}
		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
		return matched; 
	}

}
