/*
 * Builds the main screen as a bottom tab bar over four fragments, shown one at a time through
 * BaseActivity.showFragment. AppConfig.MAIN_FUNCTION decides whether the OCR tab or the
 * document-conversion tab comes first. Tab positions index straight into fragmentList, so the list
 * order and the addItem order must stay in step.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui.fragments.HomeFragment;
import com.pribevel.wechatrestore.ui.fragments.MeFragment;
import com.pribevel.wechatrestore.ui.fragments.OCRFragment;
import com.pribevel.wechatrestore.ui.fragments.TaskFragment;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class DocMainActivity extends BaseActivity {
    PageNavigationView bottomTab;
    NavigationController controller;
    HomeFragment homeFragment;
    MeFragment meFragment;
    OCRFragment ocrFragment;
    TaskFragment taskFragment;
    /**
     * Filled in tab order; index i must hold the fragment for tab item i.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(PublicUtil.getAppName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions are requested on M and above with request code 0.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET
            }, 0);
        }
        meFragment = new MeFragment();
        homeFragment = new HomeFragment();
        taskFragment = new TaskFragment();
        ocrFragment = new OCRFragment();

        bottomTab = findViewById(R.id.bottom_tab);
        PageNavigationView.MaterialBuilder materialBuilder = bottomTab.material();

        // With "doc", conversion comes first; e.g. selecting index 1 shows ocrFragment.
        if ("doc".equals(AppConfig.MAIN_FUNCTION)) {
            fragmentList.addAll(Arrays.asList(new BaseFragment[]{homeFragment, ocrFragment, taskFragment, meFragment}));
            materialBuilder
                    .addItem(R.drawable.ic_document_convert, "文档转换")
                    .addItem(R.drawable.ic_ocr, "文字识别")
                    .addItem(R.drawable.ic_dashboard_black_24dp, "我的任务")
                    .addItem(R.drawable.ic_mine, "我的");
        } else if ("ocr".equals(AppConfig.MAIN_FUNCTION)) {

            // With "ocr", the first two entries swap, so index 0 is ocrFragment and index 1 is
            // homeFragment.
            fragmentList.addAll(Arrays.asList(new BaseFragment[]{ocrFragment, homeFragment, taskFragment, meFragment}));
            materialBuilder
                    .addItem(R.drawable.ic_ocr, "文字识别")
                    .addItem(R.drawable.ic_document_convert, "文档转换")
                    .addItem(R.drawable.ic_dashboard_black_24dp, "我的任务")
                    .addItem(R.drawable.ic_mine, "我的");
        } else {

            // Any other value falls back to the "doc" order.
            fragmentList.addAll(Arrays.asList(new BaseFragment[]{homeFragment, ocrFragment, taskFragment, meFragment}));
            materialBuilder
                    .addItem(R.drawable.ic_document_convert, "文档转换")
                    .addItem(R.drawable.ic_ocr, "文字识别")
                    .addItem(R.drawable.ic_dashboard_black_24dp, "我的任务")
                    .addItem(R.drawable.ic_mine, "我的");
        }


        controller = materialBuilder.build();
        controller.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // The selected index picks the fragment, and showFragment hides the previous one.
                showFragment(fragmentList.get(index));
            }

            @Override
            public void onRepeat(int index) {

            }
        });
        // Selects the first tab and shows its fragment; if setSelect also fires onSelected, the
        // second showFragment does nothing because the fragment is already current.
        controller.setSelect(0);
        showFragment(fragmentList.get(0));
    }

    /**
     * The text-recognition tab starts its scan at once, so it scans again when storage is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int i = Arrays.asList(permissions).indexOf(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            ocrFragment.onStorageGranted();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doc_main;
    }
}
