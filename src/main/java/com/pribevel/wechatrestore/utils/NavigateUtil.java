/*
 * Each public go method puts its arguments in a Bundle and passes it to go, which builds the
 * Intent and starts the screen. Enum arguments travel as name() strings, so the receiving screen
 * can rebuild them with valueOf. recovered() gives the shared start for screens that take the
 * recovered flag. showBuyVoiceVipTip starts nothing by itself; only the dialog's positive button
 * opens the buy screen.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.ui.activities.BuyProductActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.DocumentListActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.ImageListActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredVoiceActivity;
import com.pribevel.wechatrestore.ui.activities.VideoListActivity;
import com.pribevel.wechatrestore.ui.activities.VideoViewActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each screen with its arguments as extras; the screens read them back by these names.
 */
public class NavigateUtil {
    /**
     * Receiving screens read extras by these same constants, so changing a value breaks every
     * screen that reads it.
     */
    public static final String EXTRA_RECOVERED = "EXTRA_RECOVERED";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_PATH_LIST = "EXTRA_PATH_LIST";
    public static final String EXTRA_CAN_RECOVER = "EXTRA_CAN_RECOVER";
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    public static final String EXTRA_TALKER = "EXTRA_TALKER";
    public static final String EXTRA_PRODUCT_TYPE = "EXTRA_PRODUCT_TYPE";
    public static final String EXTRA_ABILITY = "EXTRA_ABILITY";
    public static final String EXTRA_CONTENT_FILES = "EXTRA_CONTENT_FILES";

    /**
     * The Bundle is copied into the Intent, then the screen is started from the given context.
     */
    private static void go(Context context, Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        intent.putExtras(extras);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Start of the extras for the screens that need to know whether they show recovered files.
     */
    private static Bundle recovered(boolean isRecovered) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_RECOVERED, isRecovered);
        return b;
    }

    public static void goContactInfoActivity(Context context, String username) {
        Bundle b = new Bundle();
        b.putString(EXTRA_USERNAME, username);
        go(context, ContactInfoActivity.class, b);
    }

    public static void goChatMessageActivity(Context context, String talker) {
        Bundle b = new Bundle();
        b.putString(EXTRA_TALKER, talker);
        go(context, ChatMessageActivity.class, b);
    }

    public static void goImageViewActivity(Context context, String imgpath, boolean isRecovered) {
        Bundle b = recovered(isRecovered);
        b.putString(EXTRA_PATH, imgpath);
        go(context, ImageViewActivity.class, b);
    }

    /**
     * Opens the viewer on imgpath with the whole list to page through.
     */
    public static void goImageViewActivity(Context context, String imgpath, boolean isRecovered, List<File> files) {
        Bundle b = recovered(isRecovered);
        b.putString(EXTRA_PATH, imgpath);
        // Files become absolute path strings because the Bundle carries a string list; the viewer
        // gets both the opened path and the list to page through.
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        b.putStringArrayList(EXTRA_PATH_LIST, paths);
        go(context, ImageViewActivity.class, b);
    }

    public static void goVideoViewActivity(Context context, String videoPath, boolean isRecovered) {
        Bundle b = recovered(isRecovered);
        b.putString(EXTRA_PATH, videoPath);
        go(context, VideoViewActivity.class, b);
    }

    public static void goFileViewActivity(Context context, String filePath, boolean canRecover, boolean isRecovered) {
        Bundle b = recovered(isRecovered);
        b.putString(EXTRA_PATH, filePath);
        // canRecover and isRecovered are separate flags; the task list passes false and true.
        b.putBoolean(EXTRA_CAN_RECOVER, canRecover);
        go(context, FileViewActivity.class, b);
    }

    public static void goBuyProductActivity(Context context, ProductTypeEnum productType) {
        Bundle b = new Bundle();
        // The product type is sent by name, e.g. TYPE_OCR_COMMON, for the buy screen to rebuild
        // with valueOf.
        b.putString(EXTRA_PRODUCT_TYPE, productType.name());
        go(context, BuyProductActivity.class, b);
    }

    public static void goBuyZixunActivity(Context context) {
        // Shortcut to the buy screen with the fixed TYPE_ZIXUN product.
        goBuyProductActivity(context, ProductTypeEnum.TYPE_ZIXUN);
    }

    /**
     * A tip shown when the free plays of a voice are used up; its button leads to the voice
     * recovery product.
     */
    public static void showBuyVoiceVipTip(Context context) {
        // The buy screen opens only from the positive button; the negative button just closes the
        // dialog.
        new MaterialDialog.Builder(context)
                .title("温馨提示")
                .content("免费试听次数已用完，购买语音恢复服务后可无限次播放")
                .positiveText("去购买")
                .onPositive((d, w) -> goBuyProductActivity(context, ProductTypeEnum.TYPE_VOICE_RECOVER))
                .negativeText("取消")
                .show();
    }

    public static void goConvertFileSelectActivity(Context context, AbilityEnum ability, ArrayList<String> paths,
                                                   ArrayList<ContentResolveFile> contentFiles) {
        Bundle b = new Bundle();
        b.putString(EXTRA_ABILITY, ability.name());
        // Carries file paths and MediaStore files side by side; the second list goes in as
        // Parcelables, which the Bundle method's type requires ContentResolveFile to be.
        b.putStringArrayList(EXTRA_PATH_LIST, paths);
        b.putParcelableArrayList(EXTRA_CONTENT_FILES, contentFiles);
        go(context, ConvertFileSelectActivity.class, b);
    }

    public static void goZipImageListActivity(Context context, String zipPath) {
        Bundle b = new Bundle();
        // Uses the key declared by ZipImageListActivity, not one of the constants above.
        b.putString(ZipImageListActivity.EXTRA_ZIP_FILE_PATH, zipPath);
        go(context, ZipImageListActivity.class, b);
    }

    public static void goRecoveredImageActivity(Context context) {
        // The image, video and document list screens are all opened with the recovered flag set to
        // true.
        go(context, ImageListActivity.class, recovered(true));
    }

    public static void goRecoveredVideoActivity(Context context) {
        go(context, VideoListActivity.class, recovered(true));
    }

    public static void goRecoveredDocumentActivity(Context context) {
        go(context, DocumentListActivity.class, recovered(true));
    }

    public static void goRecoveredVoiceActivity(Context context) {
        // An empty Bundle: this screen receives no arguments from here.
        go(context, RecoveredVoiceActivity.class, new Bundle());
    }
}
