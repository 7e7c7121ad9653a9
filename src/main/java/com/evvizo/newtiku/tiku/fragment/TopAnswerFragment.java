/*
 * Shows one question with its display number. Depending on the type code, it shows single-choice
 * or multiple-choice options, a text-only question, or a reading passage with sub-questions.
 * onCreateView binds the views and click listeners, then reads the question and number from the
 * arguments. renderQuestion resets the reveal state, fills the texts and adapters, titles the
 * toolbar with the type name and parses the answer letters into option positions. A single
 * AnswerToggleListener class serves both buttons: the answer button first calls checkAnswer, which
 * grades a single or multiple choice once per render by setting the right or wrong icon and
 * passing the correct and chosen positions to the adapter, then toggles the answer panel, while
 * the analysis button only toggles the analysis text.
 */
package com.evvizo.newtiku.tiku.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.fragment.BaseFragment;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.adapter.MultiSelectAdapter;
import com.evvizo.newtiku.tiku.adapter.ReadQuestionAdapter;
import com.evvizo.newtiku.tiku.adapter.SingleSelectAdapter;
import com.evvizo.newtiku.tiku.store.ReadingQuestionStore;
import com.evvizo.newtiku.until.BitmapLoader;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class TopAnswerFragment extends BaseFragment {
    public static final String QUESTIONS_KEY = "questions";
    public static final String QUE_NUM_KEY = "que_num";

    private View rootView;
    /**
     * Last icon bitmap loaded by checkAnswer for resultIcon; it is replaced each time a grading
     * runs.
     */
    private Bitmap resultBitmap;

    private TextView questionText, trueAnswerText, analysisText;
    private TextView showAnswerButton, showAnalysisButton;
    private LinearLayout answerLayout;

    private ListViewForScrollView readList;
    private SingleSelectAdapter singleChoiceAdapter;
    private MultiSelectAdapter multiChoiceAdapter;
    //阅读题Adapter
    private ReadQuestionAdapter readingAdapter;

    private Question question;
    //显示的选项数据
    private List<String> options;

    //题目答案判断状态  0--未判断，1--已判断
    private int answerState = 0;
    /**
     * typeName is the toolbar title chosen in renderQuestion; type is the question's raw type
     * code, "1" to "5".
     */
    private String typeName, type;

    /**
     * Refilled by parseCorrectAnswers on every render and read by checkAnswer.
     */
    private List<Integer> correctAnswers = new ArrayList<>(); //题目的正确选项
    //题目的问题序号
    private int questionNumber;
    private ImageView resultIcon;

    private BitmapLoader imageLoader;

    //选项的选项值指示
    private int answerIndex;
    //阅读题的子题目
    private List<Question> subjects;

    /**
     * Stores the question and its display number in the arguments that onCreateView reads back.
     */
    public static TopAnswerFragment newInstance(Question question, int questionNum) {
        Bundle args = new Bundle();
        args.putSerializable(QUESTIONS_KEY, question);
        args.putInt(QUE_NUM_KEY, questionNum);
        TopAnswerFragment fragment = new TopAnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_top_answer, container, false);
        imageLoader = BitmapLoader.getInstance();
        //绑定view
        bindViews(rootView);
        //绑定监听器
        bindClickListeners();
        // Read after the views are bound but before renderQuestion, which needs both the views and
        // question/questionNumber.
        question = (Question) getArguments().getSerializable(QUESTIONS_KEY);
        questionNumber = getArguments().getInt(QUE_NUM_KEY);
        renderQuestion();
        return rootView;
    }

    /**
     * 绑定View点击事件监听器
     */
    private void bindClickListeners() {
        // Both buttons get the same listener type, which tells them apart by view id; bindViews
        // must run first, or these fields are still null.
        showAnswerButton.setOnClickListener(new AnswerToggleListener());
        showAnalysisButton.setOnClickListener(new AnswerToggleListener());
    }

    /**
     * 绑定View
     *
     * @param view 根视图
     */
    private void bindViews(View view) {
        questionText = view.findViewById(R.id.text_que);
        trueAnswerText = view.findViewById(R.id.true_answer);
        analysisText = view.findViewById(R.id.text_analysis);
        showAnalysisButton = view.findViewById(R.id.show_analysis);
        showAnswerButton = view.findViewById(R.id.show_answer);
        answerLayout = view.findViewById(R.id.answer);
        readList = view.findViewById(R.id.read);
        resultIcon = view.findViewById(R.id.right_or_wrong);
    }


    //显示或隐藏答案与解析
    private class AnswerToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each button's current label serves as its toggle state: the show label opens the
            // panel and switches to the close label, and the close label does the reverse.
            switch (v.getId()) {
                case R.id.show_answer:
                    // Runs on every answer click, but checkAnswer returns at once after its first
                    // pass, so only the first reveal grades the chosen options.
                    checkAnswer();
                    if (showAnswerButton.getText().toString().equals(getString(R.string.answer))) {
                        answerLayout.setVisibility(View.VISIBLE);
                        showAnswerButton.setText(getString(R.string.close_answer));
                    } else {
                        answerLayout.setVisibility(View.GONE);
                        showAnswerButton.setText(getString(R.string.answer));
                    }
                    break;
                case R.id.show_analysis:
                    if (showAnalysisButton.getText().toString().equals(getString(R.string.analysis))) {
                        analysisText.setVisibility(View.VISIBLE);
                        showAnalysisButton.setText(getString(R.string.close_analysis));
                    } else {
                        analysisText.setVisibility(View.GONE);
                        showAnalysisButton.setText(getString(R.string.analysis));
                    }
                    break;
            }
        }
    }


    /**
     * 展示题目
     * 重置答案、解析和正误图标的显示状态
     */
    private void renderQuestion() {
        //显示的状态为答题前的状态
        answerState = 0;
        // Labels are reset to the show texts because AnswerToggleListener reads them to decide
        // between opening and closing.
        showAnswerButton.setText(getString(R.string.answer));
        showAnalysisButton.setText(getString(R.string.analysis));
        answerLayout.setVisibility(View.GONE);
        analysisText.setVisibility(View.GONE);

        // The right/wrong icon stays hidden until checkAnswer grades the question.
        resultIcon.setVisibility(View.GONE);

        type = question.getType();
        // Example: number 3 and subject "X" give three tab characters followed by "3. X".
        questionText.setText("\t\t\t" + String.valueOf(questionNumber) + ". " + question.getSubject());
        //设置答案，解析
        trueAnswerText.setText(question.getAnswer());
        analysisText.setText(question.getAnalysis());

        // Types "1" and "2" build the option list and its adapter; "3" and "4" have no options, so
        // the list is hidden and only the two buttons show; any other code matches nothing and
        // leaves typeName as it was.
        switch (type) {  //根据题目类型--展示题目选项
            case "1":
                typeName = "单项选择题";
                loadOptions();
                singleChoiceAdapter = new SingleSelectAdapter(getActivity(), options);
                readList.setAdapter(singleChoiceAdapter);
                break;
            case "2":
                typeName = "多项选择题";
                loadOptions();
                multiChoiceAdapter = new MultiSelectAdapter(getActivity(), options);
                readList.setAdapter(multiChoiceAdapter);
                break;
            case "3":
                typeName = "填空题";
                showAnswerButton.setVisibility(View.VISIBLE);
                showAnalysisButton.setVisibility(View.VISIBLE);
                readList.setVisibility(View.GONE);
                break;
            case "4":
                typeName = "简答题";
                showAnswerButton.setVisibility(View.VISIBLE);
                showAnalysisButton.setVisibility(View.VISIBLE);
                readList.setVisibility(View.GONE);
                break;
            case "5":
                typeName = "阅读题";
                // Reading questions show only their sub-question list; both buttons are hidden, so
                // a GONE button cannot be clicked and checkAnswer is not reached for this type.
                readList.setVisibility(View.VISIBLE);
                showAnswerButton.setVisibility(View.GONE);
                showAnalysisButton.setVisibility(View.GONE);
                // Sub-questions come from the question itself when it holds them; otherwise they
                // are queried by question id from a ReadingQuestionStore keyed by category code,
                // an underscore and the parent abbreviation.
                if (question.getSubjs() == null) {
                    ReadingQuestionStore dataloader = new ReadingQuestionStore(getActivity(), NewVideo.categoryCode + "_" + question.getParentAbb());
                    subjects = dataloader.querySubjects(question.getId());
                    readingAdapter = new ReadQuestionAdapter(getActivity(), subjects, question, "");
                } else {
                    readingAdapter = new ReadQuestionAdapter(getActivity(), question.getSubjs(), question, "");
                }
                readList.setAdapter(readingAdapter);
                break;
        }
        //初始化工具条
        initToolbar(rootView, typeName, R.id.toolbar);
        //解析题目的正确答案
        parseCorrectAnswers(question);
    }

    /**
     * 解析题目表示的正确选项    例如：abcd 返回  0,1,2,3
     *
     * @param question 题目
     */
    private void parseCorrectAnswers(Question question) {
        //清空之前保存的正确答案
        List<String> answers = new ArrayList<>();
        // correctAnswers is shared with checkAnswer, so it is emptied before this question's
        // positions are added.
        correctAnswers.clear();
        // Example: answer "acd" splits into "a", "c", "d" and becomes positions 0, 2, 3, leaving
        // answerIndex at 3, the position of the last letter.
        answers = CommonUtil.splitToChars(question.getAnswer());
        for (String answer : answers) { //选项对应显示的值
            // Only lowercase a to h are mapped; any other character matches no case and appends
            // whatever answerIndex already holds.
            switch (answer) {
                case "a":
                    answerIndex = 0;
                    break;
                case "b":
                    answerIndex = 1;
                    break;
                case "c":
                    answerIndex = 2;
                    break;
                case "d":
                    answerIndex = 3;
                    break;
                case "e":
                    answerIndex = 4;
                    break;
                case "f":
                    answerIndex = 5;
                    break;
                case "g":
                    answerIndex = 6;
                    break;
                case "h":
                    answerIndex = 7;
                    break;
            }
            //正确答案位置
            correctAnswers.add(answerIndex);
        }
    }

    /**
     * 装载选项
     */
    private void loadOptions() {
        // Option types show the list and both buttons, which the text-only types may have hidden
        // on an earlier render.
        readList.setVisibility(View.VISIBLE);
        readList.setFocusable(false);
        showAnswerButton.setVisibility(View.VISIBLE);
        showAnalysisButton.setVisibility(View.VISIBLE);
        // A new list on each call; null or empty options are skipped, so later options move up,
        // e.g. with C empty, D is shown at position 2.
        options = new ArrayList<>();

        //将非空选项添加到options
        if (question.getA() != null && !question.getA().equals("")) {
            options.add(question.getA());
        }
        if (question.getB() != null && !question.getB().equals("")) {
            options.add(question.getB());
        }
        if (question.getC() != null && !question.getC().equals("")) {
            options.add(question.getC());
        }
        if (question.getD() != null && !question.getD().equals("")) {
            options.add(question.getD());
        }
        if (question.getE() != null && !question.getE().equals("")) {
            options.add(question.getE());
        }
        if (question.getF() != null && !question.getF().equals("")) {
            options.add(question.getF());
        }
        if (question.getG() != null && !question.getG().equals("")) {
            options.add(question.getG());
        }
        if (question.getH() != null && !question.getH().equals("")) {
            options.add(question.getH());
        }
    }

    /**
     * 单选题和多选题选择答案后，判断正确与错误
     */
    private void checkAnswer() {
        // Grades only once per render and only types "1" and "2"; renderQuestion sets answerState
        // back to 0.
        if (answerState == 0 && (question.getType().equals("1") || question.getType().equals("2"))) {
            answerState = 1;
        } else {
            return;
        }
        //设置答案状态（正确与错误）
        resultIcon.setVisibility(View.VISIBLE); //显示正误图标
        int checkedNum = 0;
        if (question.getType().equals("1")) {
            // answerIndex holds the position of the last letter parsed, which for a one-letter
            // answer equals correctAnswers.get(0); answer "b" gives 1, so checking the second
            // option counts as right.
            if (singleChoiceAdapter.getCheckedPosition() == answerIndex) {
                // Both branches store the correct position under the true key so the adapter can
                // mark it.
                singleChoiceAdapter.getAnswerIndexes().put(true, correctAnswers.get(0));
                resultBitmap = imageLoader.loadBitmap(R.drawable.answertrue, getActivity());
                resultIcon.setImageBitmap(resultBitmap);
            } else {
                singleChoiceAdapter.getAnswerIndexes().put(true, correctAnswers.get(0));
                // A negative checked position is not stored, so with nothing chosen only the
                // correct option is marked; otherwise the false key holds the user's wrong choice.
                if (singleChoiceAdapter.getCheckedPosition() > -1) {
                    singleChoiceAdapter.getAnswerIndexes().put(false, singleChoiceAdapter.getCheckedPosition());

                }
                resultBitmap = imageLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                resultIcon.setImageBitmap(resultBitmap);
            }
            // Redraws the list so the adapter shows the marks just stored.
            singleChoiceAdapter.notifyDataSetChanged();
        } else if (question.getType().equals("2")) {
            // answerStates becomes the set of correct positions; repeated letters collapse into
            // one key, so its size is the number of distinct correct options used in the
            // comparison below.
            for (int answer : correctAnswers) {
                multiChoiceAdapter.getAnswerStates().put(answer, true);
            }
            // checkedNum counts checked options. A checked option that is not correct shows the
            // wrong icon and ends the loop. The verdict is set when the key equals
            // checkedStates.size() - 1. For example, with answer "ac", checking 0 and 2 gives 2 ==
            // 2, which is right, while checking only 0 gives 1 != 2, which is wrong.
            for (int i : multiChoiceAdapter.getCheckedStates().keySet()) {
                if (multiChoiceAdapter.getCheckedStates().get(i)) { // 用户选择了这个答案
                    checkedNum++;
                    if (!multiChoiceAdapter.getAnswerStates().containsKey(i)) {   //用户选择的答案在正确选项的集合中不存在代表答案错误（选择错误答案）
                        resultBitmap = imageLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                        resultIcon.setImageBitmap(resultBitmap);
                        break;
                    }
                }
                if (i == multiChoiceAdapter.getCheckedStates().size() - 1) { // 遍历到了列表的最后，所有选项都正确时代表本题选择正确
                    if (checkedNum == multiChoiceAdapter.getAnswerStates().size()) {
                        resultBitmap = imageLoader.loadBitmap(R.drawable.answertrue, getActivity());
                        resultIcon.setImageBitmap(resultBitmap);
                    } else {//包含正确答案，但不是所有的选项，仍然是错误的；
                        resultBitmap = imageLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                        resultIcon.setImageBitmap(resultBitmap);
                    }
                }
            }
            // Redraws the list so the adapter shows the correct positions just stored.
            multiChoiceAdapter.notifyDataSetChanged();
        }
    }
}
