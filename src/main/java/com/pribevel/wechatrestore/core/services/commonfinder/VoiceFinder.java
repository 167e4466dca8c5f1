package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scans the whole SD card for voice files; each match gets its extension as written.
 */
public class VoiceFinder extends FileFinder {

	static List<String> voiceExts = Arrays.asList(".amr",".mp3",".wav",".m4a",".aac",".ogg",".silk",".slk");

	public VoiceFinder(String listName) {
		super(listName);
	}

	public void startFind() {
		rootDirs.clear();
		rootDirs.add(EnvironmentUtil.getSDPath()+"/");
		startFind(rootDirs);
	}

	/**
	 * The recovered voices and the converted copies made for playing are not scanned again.
	 */
	@Override
	public List<String> getExcludeDirs() {
		List<String> dirs = new ArrayList<>(super.getExcludeDirs());
		dirs.add(PathUtil.getRecoveredVoiceDir());
		dirs.add(PathUtil.getVoiceFileUnzipDir());
		return dirs;
	}

	@Override
	public boolean filterFile(ExtFile f) {
		// Files under 10 bytes hold no sound and are skipped.
		if(f.length()<10) {
			return false;
		}
		String ext = FileUtil.getFileExtension(f.getAbsolutePath());
		if(voiceExts.contains(ext.toLowerCase())) {
			f.setExtension(ext);
			return true;
		}
		return false;
	}
}
