/*
 * Fills the list from the stored first level at once, then asks CommonUtil.loadDirectoryTree to
 * sync and reloads the adapter when that completes; errors show as a toast. Constant.indexs holds
 * the directory depth being browsed: it is reset to 0 here and lowered when a sub-directory screen
 * returns.
 */
package com.evvizo.newtiku.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.fragment.BaseFragment;
import com.evvizo.newtiku.tiku.adapter.DirectoryAdapter;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.ToastUtil;

/**
 * 题库 tab: the first level of the directory tree with progress (loaded and synced by
 * CommonUtil.loadDirectoryTree), and the entries to the favourites and the wrong-answer book.
 */
public class XiTiFragment extends BaseFragment {

    private DirectoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiti, container, false);
        initToolbar(view, getString(R.string.tiku), R.id.toolbar);
        hideBackButton();
        // 本页列出第一级目录
        Constant.indexs = 0;
        // getDao(0) is the first-level table. It is shown before any network reply, so levels
        // stored earlier appear even without a connection.
        adapter = new DirectoryAdapter(getActivity(), CommonUtil.getDao(0).queryAll());
        ((ListView) view.findViewById(R.id.first_directory)).setAdapter(adapter);
        view.findViewById(R.id.tv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook("1");
            }
        });
        view.findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook("2");
            }
        });
        CommonUtil.loadDirectoryTree(getActivity(), new StringCallback() {
            @Override
            public void onComplete() {
                // The callback can arrive after the view is gone; isFragmentInvalid guards the
                // adapter and getActivity.
                if (!isFragmentInvalid()) {
                    adapter.setDirectories(CommonUtil.getDao(0).queryAll());
                }
            }

            @Override
            public void onError(String error) {
                if (!isFragmentInvalid()) {
                    ToastUtil.showToast(getActivity(), error);
                }
            }
        });
        return view;
    }

    /**
     * 收藏 ("1") or 错题 ("2").
     */
    private void openBook(String selectType) {
        Bundle args = new Bundle();
        args.putString(CuoTiFragment.SELECT_FRAGMENT_KEY, selectType);
        CreateFragmentActivity.start(getActivity(), CuoTiFragment.class, args);
    }

    /**
     * Results of the screens DirectoryAdapter opens: 1 back from a sub-directory (one level up),
     * 2 back from a bank (progress changed).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled; results with other codes are ignored.
        if (requestCode == 0) {
            if (resultCode == 1) {
                // Coming back from a sub-directory is one level up: at depth 1, indexs returns to
                // 0.
                Constant.indexs--;
            }
            if (resultCode == 1 || resultCode == 2) {
                // Redraws the rows so progress saved on the other screen shows. The list itself is
                // not reloaded from the table.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
