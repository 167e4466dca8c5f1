/*
 * Selects document and archive files during a scan of external storage. filterFile accepts a file
 * whose extension is in a fixed list. For a name with no extension, it accepts the file when
 * FileUtil detects the content as one of four types. The chosen extension is recorded on the
 * ExtFile.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.Arrays;
import java.util.List;

public class DocumentFinder extends FileFinder {

	static List<String> exts = Arrays.asList(".doc",".docx",".xls",".xlsx",".ppt",".pptx",".pdf",".txt",".wps",".et",".dps",".zip",".rar",".dwg",".rtf");

	public DocumentFinder(String listName) {
		super(listName);
	}

	public void startFind() {
		// Any earlier root list is replaced by the storage root alone before the scan starts.
		rootDirs.clear();
		rootDirs.add(EnvironmentUtil.getSDPath()+"/");
		startFind(rootDirs);
	}

	@Override
	public boolean filterFile(ExtFile f) { 
		boolean matched=false; 
		// Files under 20 bytes are rejected before any extension or content check.
		if(f.length()<20) 
			return false; 
		try {  
			String ext = FileUtil.getFileExtension(f.getAbsolutePath());
			if(exts.contains(ext)) {
				f.setExtension(ext);
				matched=true;
			}
			else if(TextUtils.isEmpty(ext)){
				FileType type= FileUtil.getType(f.getAbsolutePath());
				if(type!=null) {
					switch (type)
					{
						case ZIP:
						case RTF:
						case XLS_DOC:
						case DWG:
							// A detected type is recorded as its lowercase enum name with a dot;
							// for example, XLS_DOC gives ".xls_doc".
							f.setExtension("."+type.name().toLowerCase());
							matched=true;
							break;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
		return matched; 
	}

}
