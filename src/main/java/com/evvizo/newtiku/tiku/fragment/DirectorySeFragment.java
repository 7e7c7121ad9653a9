/*
 * Shows a second-level list of Directory entries under a toolbar title, both passed in through the
 * fragment arguments by newInstance. onCreateView restores them, sets up the toolbar, binds the
 * ListViewForScrollView and attaches a DirectoryAdapter to it. Each time the fragment resumes, it
 * sets the hosting activity's result to code 1 with an "intents" extra. When a screen started with
 * request code 0 returns, result 1 decrements the shared Constant.indexs before refreshing the
 * adapter, and result 2 only refreshes it.
 */
package com.evvizo.newtiku.tiku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.fragment.BaseFragment;
import com.evvizo.newtiku.tiku.adapter.DirectoryAdapter;
import com.evvizo.newtiku.tiku.model.Directory;
import com.evvizo.newtiku.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.List;

public class DirectorySeFragment extends BaseFragment {
    public static final String DIRECTORY_DATA_KEY = "directory_data";
    public static final String DIRECTORY_TITLE_KEY = "directory_title";
    private DirectoryAdapter adapter;
    private List<Directory> directories;

    private ListViewForScrollView listView;

    private String title;
    public static DirectorySeFragment newInstance(List<Directory> directories, String title) {
        Bundle args = new Bundle();
        // The cast requires the caller's list to be Serializable itself (an ArrayList is),
        // otherwise this line throws ClassCastException; onCreateView casts the stored value back
        // to List<Directory>.
        args.putSerializable(DIRECTORY_DATA_KEY, (Serializable) directories);
        args.putString(DIRECTORY_TITLE_KEY, title);
        DirectorySeFragment fragment = new DirectorySeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sedirectory, container,false);
        directories = (List<Directory>) getArguments().getSerializable(DIRECTORY_DATA_KEY);
        title = getArguments().getString(DIRECTORY_TITLE_KEY);
        initToolbar(view, title, R.id.toolbar);
        //绑定控件
        bindViews(view);
        // Runs after bindViews because it sets the adapter and click listener on listView, which
        // is null until bindViews assigns it.
        setupList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result is set again on every resume, so whenever the activity finishes after this
        // fragment was shown it reports code 1 with this extra, unless something sets another
        // result later.
        Intent intent = new Intent();
        intent.putExtra("intents", "intents");
        getActivity().setResult(1, intent);
    }

    private void setupList() {
        adapter = new DirectoryAdapter(getActivity(), directories);
        listView.setAdapter(adapter);
        //设置ListView的点击事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void bindViews(View root) {
        listView = root.findViewById(R.id.second_directory);
    }

    //处理页面的返回结果，根据结果进行数据的刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled; results for any other request code are passed to the
        // superclass and otherwise ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    // Result 1 lowers the shared counter Constant.indexs by one before the list is
                    // redrawn.
                    Constant.indexs--;
                    adapter.notifyDataSetChanged();
                }
                // Result 2 redraws the list without touching the counter; any other result code
                // does nothing here.
                if (resultCode == 2) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
