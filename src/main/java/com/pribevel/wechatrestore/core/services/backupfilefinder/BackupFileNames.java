package com.pribevel.wechatrestore.core.services.backupfilefinder;

import java.util.Arrays;
import java.util.List;

/**
 * The WeChat files a restore needs out of a backup: the message database and the files its key
 * is derived from.
 */
public class BackupFileNames {
    public static List<String> shouldCopyFileNames = Arrays.asList(
            "EnMicroMsg.db",
            "systemInfo.cfg",
            "CompatibleInfo.cfg",
            "auth_info_key_prefs.xml",
            "system_config_prefs.xml");
}
