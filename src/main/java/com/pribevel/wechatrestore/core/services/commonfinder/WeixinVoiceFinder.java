package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

/**
 * Scans only WeChat's voice folders: <sd>/tencent/MicroMsg/<account>/voice2 of every account.
 */
public class WeixinVoiceFinder extends VoiceFinder {

	public WeixinVoiceFinder(String listName) {
		super(listName);
	}

	@Override
	public void startFind() {
		rootDirs.clear();
		File[] accounts = new File(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg").listFiles();
		if(accounts != null) {
			for(File account : accounts) {
				File voiceDir = new File(account, "voice2");
				if(voiceDir.isDirectory()) {
					rootDirs.add(voiceDir.getAbsolutePath());
				}
			}
		}
		startFind(rootDirs);
	}
}
