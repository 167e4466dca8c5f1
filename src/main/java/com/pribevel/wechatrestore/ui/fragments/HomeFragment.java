/*
 * onCreateView makes one text button for each ability of the TYPE_DOC_CONVERT_VIP product; nothing
 * is listed until one is picked. selectAbility highlights the pick, puts in a new adapter and a
 * new finder for that ability's source file type, then runs search. search clears the adapter and
 * asks the finder for names matching the keyword, and matches come back one by one through
 * onFileFind into the adapter. adapter and finder stay null until the first pick, which is why
 * search checks finder before using either.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileByContentResolverFinder;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.FileByContentResolverListAdapter;

import java.util.List;

/**
 * The document-conversion tab: one button per ability of the conversion product; picking one lists
 * the files of its source type from MediaStore, and the search box narrows them by name.
 */
public class HomeFragment extends BaseFragment implements FileByContentResolverFinder.FileFindListener {
    private LinearLayout llAbilities;
    private EditText etKeyword;
    private RecyclerView recyclerView;
    /**
     * Both null until an ability is picked; each pick replaces them.
     */
    private FileByContentResolverListAdapter adapter;
    private FileByContentResolverFinder finder;
    /**
     * The highlighted ability button, kept so its look can be reset when another is picked.
     */
    private TextView selectedView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        llAbilities = rootView.findViewById(R.id.llAbilities);
        etKeyword = rootView.findViewById(R.id.etKeyWord);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        for (AbilityEnum ability : AbilityEnum.values()) {
            if (ability.getProductType() == ProductTypeEnum.TYPE_DOC_CONVERT_VIP) {
                addAbilityView(ability);
            }
        }
        rootView.findViewById(R.id.ivSearch).setOnClickListener(v -> search());
        rootView.findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            etKeyword.getText().clear();
            search();
        });

        // Set here and again whenever the tab is shown, because switching tabs hides this fragment
        // instead of recreating its view.
        setToolbarTitle("文档转换");
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle("文档转换");
        }
    }

    private void addAbilityView(AbilityEnum ability) {
        TextView tv = new TextView(getContext());
        tv.setText(ability.getDesc());
        // setPadding takes pixels, so the padding is not scaled by screen density.
        tv.setPadding(24, 16, 24, 16);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        tv.setOnClickListener(v -> selectAbility(tv, ability));
        llAbilities.addView(tv);
    }

    /**
     * Marks the picked ability and lists every file of its source type.
     */
    private void selectAbility(TextView tv, AbilityEnum ability) {
        // Null on the first pick; otherwise the previous button goes back to its plain look.
        if (selectedView != null) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
            selectedView.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        }
        selectedView = tv;
        tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        tv.setTextColor(Color.WHITE);

        // A fresh adapter per pick, so rows from the previous ability disappear and new rows carry
        // the picked ability.
        adapter = new FileByContentResolverListAdapter(getContext(), ability);
        recyclerView.setAdapter(adapter);
        // The finder looks for the ability's source file type and reports to this fragment's
        // onFileFind.
        finder = new FileByContentResolverFinder(ability.getSrcFileType(), getContext()).setFileFinderListener(this);
        search();
    }

    private void search() {
        // Before any pick there is no finder, so a toast asks for a conversion type instead.
        if (finder == null) {
            showToast("请先选择转换类型");
            return;
        }
        // Cleared first so only matches of the current keyword are shown.
        adapter.clear();
        finder.startFindByName(etKeyword.getText().toString());
    }

    @Override
    public void onFileFind(ContentResolveFile file) {
        // Each found file is appended as it arrives, so the list fills while the search runs.
        adapter.addFile(file);
    }

    @Override
    public void onFindComplete(List<ContentResolveFile> files) {
        // files holds every search this finder made, so the list keeps what onFileFind added.
    }
}
