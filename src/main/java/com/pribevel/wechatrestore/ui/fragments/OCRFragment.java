package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.FileByExtensionFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.FileByExtentionListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * The text-recognition tab: the image files on the SD card, narrowed by a name keyword; tapping one
 * opens the convert screen for OCR_COMMON.
 */
public class OCRFragment extends BaseFragment implements FileFinder.FileFindListener {
    private EditText etKeyword;
    private FileByExtentionListAdapter adapter;
    private FileByExtensionFinder finder;
    /**
     * False until the finder hands over its list (first find or completion); filterFiles reads it.
     */
    private boolean hasFiles = false;
    /**
     * A scan runs; a scan asked for meanwhile (scanAgain) starts when it ends, since the finder
     * ignores a start while it runs.
     */
    private boolean scanning = false;
    private boolean scanAgain = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ocr, container, false);
        etKeyword = rootView.findViewById(R.id.etKeyWord);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileByExtentionListAdapter(false, AbilityEnum.OCR_COMMON);
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.ivSearch).setOnClickListener(v -> filter());
        rootView.findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            etKeyword.getText().clear();
            filter();
        });

        finder = new FileByExtensionFinder("ocrimagelist", FileTypeEnum.IMAGE.getFileExtensionWithDot());
        finder.setFileFindListener(this);
        scan();

        setToolbarTitle("文字识别");
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle("文字识别");
        }
    }

    private void scan() {
        scanning = true;
        finder.startFind();
    }

    /**
     * Scans again once storage is granted, since the first scan may have run without it. Before
     * the view is made there is nothing to do: its first scan comes later.
     */
    public void onStorageGranted() {
        if (finder == null) {
            return;
        }
        if (scanning) {
            scanAgain = true;
        } else {
            scan();
        }
    }

    private void filter() {
        if (!hasFiles) {
            showToast("正在查找图片，请稍候");
            return;
        }
        adapter.filterFiles(etKeyword.getText().toString());
    }

    @Override
    public void onFileFind(File file, int number, UnqliteArray files) {
        hasFiles = true;
        adapter.addFiles(files);
    }

    @Override
    public void onFindComplete(UnqliteArray files) {
        hasFiles = true;
        adapter.addFiles(files);
        scanning = false;
        if (scanAgain) {
            scanAgain = false;
            scan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finder.destroy();
    }
}
