/*
 * Shows a list of either favourited or wrongly answered questions, depending on the string
 * argument stored under SELECT_FRAGMENT_KEY. newInstance packs that argument, and onCreateView
 * inflates the layout and reads it back. onCreateView then calls loadQuestions before initToolbar,
 * because loadQuestions sets the title the toolbar shows. loadQuestions builds a
 * KeyedQuestionStore whose key joins NewVideo.categoryCode with a suffix for the chosen list. It
 * also registers a callback that either fills the ListView with a QuestionListAdapter or hides the
 * list and shows the no-data text.
 */
package com.evvizo.newtiku.tiku.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.callback.QuestionListCallback;
import com.evvizo.newtiku.fragment.BaseFragment;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.adapter.QuestionListAdapter;
import com.evvizo.newtiku.tiku.store.KeyedQuestionStore;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：收藏或错题记录的题目列表显示
 * SELECT_FRAGMENT_KEY参数：1-收藏，2-错题记录
 */

public class CuoTiFragment extends BaseFragment {
    public static final String SELECT_FRAGMENT_KEY = "select_fragment";
    private QuestionListAdapter adapter;
    //选择的Fragment
    private String selectType;

    private ListView listView;
    private TextView emptyView;
    private String title;
    private RelativeLayout rootLayout;
    //配置数据
    private PreferenceStore config;
    private List<Question> questions = new ArrayList<>();
    private LoadingView loadingView;
    private KeyedQuestionStore dataLoader;

    /**
     * Puts the list type into the fragment arguments; onCreateView reads the type from these
     * arguments, so it expects them to be set here.
     */
    public static CuoTiFragment newInstance(String selectType) {
        Bundle args = new Bundle();
        args.putString(SELECT_FRAGMENT_KEY, selectType);
        CuoTiFragment fragment = new CuoTiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cuo_ti, container, false);
        config = PreferenceStore.getInstance();
        selectType = getArguments().getString(SELECT_FRAGMENT_KEY);
        rootLayout = view.findViewById(R.id.rr_main);
        listView = view.findViewById(R.id.item);
        emptyView = view.findViewById(R.id.tv_nodata);
        // Must run before initToolbar, because the switch in loadQuestions is what assigns title;
        // in the other order the toolbar would get the field's initial null.
        loadQuestions(); //加载的数据
        initToolbar(view, title, R.id.toolbar);
        return view;
    }

    /**
     * Chooses the title, the store key and the adapter mode from selectType; a value other than
     * "1" or "2" matches no case, which leaves title and dataLoader null and attaches no adapter.
     */
    private void loadQuestions() {
        switch (selectType) {
            case "1": // 收藏数据
                title = getString(R.string.collect);
                // The store key is the current category code plus "_collect" (category code 12
                // gives "12_collect"), so each category keeps its own favourites.
                dataLoader = new KeyedQuestionStore(getActivity(), NewVideo.categoryCode + "_collect");
                //设置回调函数
                dataLoader.setCallback(new QuestionListCallback() {
                    @Override
                    public void onQuestionsLoaded(List<Question> questions) {
                        // The adapter mode 1 marks this as the favourites list; the error-record
                        // branch passes 2 instead.
                        adapter = new QuestionListAdapter(getActivity(), questions, 1);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onEmpty() {
                        // With no stored questions the list is removed from layout and the no-data
                        // text shown; nothing in this fragment switches them back.
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case "2": // 错题数据
                title = getString(R.string.record);
                // Same flow as the favourites case, but the key ends in "_errorsubj", so wrong
                // answers are stored apart from favourites of the same category.
                dataLoader = new KeyedQuestionStore(getActivity(), NewVideo.categoryCode + "_errorsubj");
                dataLoader.setCallback(new QuestionListCallback() {
                    @Override
                    public void onQuestionsLoaded(List<Question> questions) {
                        adapter = new QuestionListAdapter(getActivity(), questions, 2);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onEmpty() {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }

    @Override
    public void initToolbar(View rootView, String title, int toolbarId) {
        super.initToolbar(rootView, title, toolbarId);
    }
}
