/*
 * Shows a bank's questions one at a time and keeps them in step with the server while the user
 * moves between them. onCreateView copies the shared per-type map (keys 1 to 5) into five lists,
 * flattens them into pageQuestions, and starts a server check of the question at currentPage. Each
 * server reply can replace, delete or append questions; new questions are saved through the stores
 * before the lists are merged again and loadQuestionData displays the page. Choice answers are
 * checked against letters parsed from the stored answer, and wrong ones go into the error store.
 * Page, list and type are kept in the fragment arguments so onResume can restore them.
 */
package com.evvizo.newtiku.tiku.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.callback.SizeCallback;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.fragment.BaseFragment;
import com.evvizo.newtiku.model.ChangeResult;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.NewSubj;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.model.SubjResult;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.tiku.adapter.MultiSelectAdapter;
import com.evvizo.newtiku.tiku.adapter.ReadQuestionAdapter;
import com.evvizo.newtiku.tiku.adapter.SingleSelectAdapter;
import com.evvizo.newtiku.tiku.store.BankQuestionStore;
import com.evvizo.newtiku.tiku.store.KeyedQuestionStore;
import com.evvizo.newtiku.tiku.store.ReadingQuestionStore;
import com.evvizo.newtiku.until.BitmapLoader;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up once in bindViews and reused for every question. The per-type lists start
 * from questionsByType and grow as server replies add questions, so pageQuestions must be rebuilt
 * with mergeQuestionLists after each change.
 */
public class AnswerFragment extends BaseFragment {
    private TextView questionText;
    private TextView trueAnswerText;
    private TextView analysisText;
    private TextView answerToggle;
    private TextView analysisToggle;
    private LinearLayout answerLayout;
    private RelativeLayout shortAnswerLayout;
    private ListViewForScrollView optionList;
    private SingleSelectAdapter singleChoiceAdapter;
    private MultiSelectAdapter multiChoiceAdapter;
    private ReadQuestionAdapter readingAdapter;
    private Button lastButton;
    private Button nextButton;
    private Button collectButton;
    private ImageView resultImage;
    private Question currentQuestion;
    private List<String> options;
    /**
     * One entry per character of the current answer, filled by parseAnswer; only lower-case a to h
     * are turned into option indexes.
     */
    private List<String> answerLetters = new ArrayList<>();
    /**
     * Index of the last answer letter parsed, so for a single-choice answer "c" it is 2;
     * checkAnswer compares the checked option with it.
     */
    private int selectedIndex;
    /**
     * 0 until checkAnswer marks the current choice question, so the result icon and error entry
     * are produced once per display; displayQuestion puts it back to 0.
     */
    private int answerState = 0;
    private BankQuestionStore questionStore;
    private ReadingQuestionStore readingStore;
    private KeyedQuestionStore collectStore;
    private KeyedQuestionStore errorStore;
    private PreferenceStore appHelper;
    private Window dialogWindow;
    private Button wrongButton;
    private Button rightButton;
    private AlertDialog resultDialog;
    /**
     * Set to "1" by updateLastFlag inside requestSubject, sent with the request, and read by
     * handleChangeResult to decide whether new questions may follow.
     */
    private String isLastOfType = "0"; //0:不是最后一个,1:最后一个
    /**
     * Filled by errorCallback and read by messageHandler and volleyErrorListener; an empty value
     * means no server error is pending.
     */
    private String errorMessage = "";
    /**
     * Result code of the last server error, kept as a string so messageHandler can compare it with
     * fixed codes.
     */
    private String errorCode = "";
    private BitmapLoader bitmapLoader;
    private Bitmap answerBitmap;

    /**
     * Runs when the server reports an error result: the message and code are stored in fields and
     * message 1 is posted, so the toast and the follow-up step run in messageHandler on the
     * handler's thread.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", String.valueOf(result.getResult()));
            errorMessage = result.getResult();
            errorCode = String.valueOf(result.getResultCode());
            messageHandler.sendEmptyMessage(1);
        }
    }; //错误信息回调
    /**
     * On a network failure, when the fragment is attached and no server error is pending, shows
     * the HTTP error twice (ToastUtil and a long Toast) and falls back to displaying the current
     * page from the local list.
     */
    private Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null && isAdded()) {
                // errorMessage is assigned by errorCallback just before this listener fires for the
                // same request, so that error is not reported twice. It is cleared below, so a
                // later network error is handled.
                if (errorMessage.equals("")) {
                    ToastUtil.showToast(getActivity(), getActivity().getString(R.string.http_error));
                    Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                    Log.e("volley", error.toString());
                    // The page index has already been moved by the click, so the local question at
                    // the new page is shown even though the server check failed.
                    loadQuestionData();
                }

            }
            errorMessage = "";

        }
    }; //网络错误监听器
    private String questionType = "";
    private View rootView;
    /**
     * Read by the wrong and right buttons of the result dialog to find the question just left: one
     * page ahead of currentPage for "last", one behind for "next".
     */
    private String navigationDirection = ""; //导航方向,last:上一题,next:下一题
    private String typeName = ""; //顶部标题
    private ScrollView scrollView;
    /**
     * Index into pageQuestions. ButtonClickListener moves it before any request is made, and
     * restoreFromBundle overwrites it from saved state.
     */
    private int currentPage = 0;
    /**
     * Derived from the bank argument; it names the bank's stores and is passed along when
     * questions are added to the collect or error stores.
     */
    private String bankKey;
    private List<Integer> answerIndexes = new ArrayList<>();
    /**
     * All questions in type order 1 to 5, rebuilt by mergeQuestionLists. The page counter,
     * progress and updateLastFlag all count positions in this list.
     */
    private List<Question> pageQuestions = new ArrayList<>();
    private List<Question> singleQuestions = new ArrayList<>();
    private List<Question> multiQuestions = new ArrayList<>();
    private List<Question> blankQuestions = new ArrayList<>();
    private List<Question> shortQuestions = new ArrayList<>();
    private List<Question> readingQuestions = new ArrayList<>();

    /**
     * Shared map from NewVideo, read once in onCreateView; when it is null no question is loaded
     * and no click listener is bound.
     */
    private Map<Integer, List<Question>> questionsByType;

    /**
     * Only the questions from the latest addSubjects call; they are saved to the question store
     * before the pages are merged again.
     */
    private List<Question> receivedQuestions = new ArrayList<>();

    /**
     * Keys for the creation arguments and for the saved-state bundle. pageKey holds a long in the
     * arguments and an int in the separate saved-state bundle, so the two never collide.
     */
    public static final String questionDataKey = "question_data";
    public static final String directoryKey = "directory";
    public static final String pageKey = "page";
    public static final String typeKey = "type";
    public static final String directoryMapsKey = "directory_maps";
    public static final String questionsKey = "questions";
    public static final String identifierKey = "identifier";
    /**
     * Types before the first page's type, built in showCurrentQuestion and passed on to
     * handleChangeResult.
     */
    private String typePath = "";
    /**
     * Last state bundle built, also stored in the arguments under INTERNAL_SAVED_VIEW_STATE_TAG so
     * it outlives the view.
     */
    private Bundle savedViewState;

    /**
     * The page argument is unboxed by putLong, so it must not be null. It only takes effect when
     * it is below the number of merged questions.
     */
    public static AnswerFragment newInstance(String bankAbbreviate, String sectionTitle, long identifier, Long page) {
        Bundle args = new Bundle();
        args.putString(questionDataKey, bankAbbreviate);
        args.putString(directoryKey, sectionTitle);
        args.putLong(identifierKey, identifier);
        args.putLong(pageKey, page);
        AnswerFragment fragment = new AnswerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar is set up before views are bound because setTitle and showMenu, used on
        // every display, rely on it.
        rootView = inflater.inflate(R.layout.fragment_answerque, container, false);
        initToolbar(rootView, "", R.id.toolbar);
        appHelper = PreferenceStore.getInstance();
        bitmapLoader = BitmapLoader.getInstance();
        bindViews(rootView);
        questionsByType = NewVideo.questionsByType;
        if (questionsByType != null) {
            bankKey = CommonUtil.identity(getArguments().getString(questionDataKey));
            // Error and collect stores are named per category and shared by all banks; the
            // question and reading stores are named per category and bank.
            errorStore = new KeyedQuestionStore(getActivity(), NewVideo.categoryCode + "_errorsubj");
            collectStore = new KeyedQuestionStore(getActivity(), NewVideo.categoryCode + "_collect");
            questionStore = new BankQuestionStore(getActivity(), NewVideo.categoryCode + "_" + bankKey);
            readingStore = new ReadingQuestionStore(getActivity(), NewVideo.categoryCode + "_" + bankKey);
            // A view made again for this fragment refills the lists, so they are emptied first.
            for (List<Question> typeList : Arrays.asList(singleQuestions, multiQuestions, blankQuestions, shortQuestions, readingQuestions)) {
                typeList.clear();
            }
            // A missing type key leaves that list empty, and its questions are simply absent from
            // pageQuestions.
            if (questionsByType.get(1) != null) {
                singleQuestions.addAll(questionsByType.get(1));
            }
            if (questionsByType.get(2) != null) {
                multiQuestions.addAll(questionsByType.get(2));
            }
            if (questionsByType.get(3) != null) {
                blankQuestions.addAll(questionsByType.get(3));
            }
            if (questionsByType.get(4) != null) {
                shortQuestions.addAll(questionsByType.get(4));
            }
            if (questionsByType.get(5) != null) {
                readingQuestions.addAll(questionsByType.get(5));
            }
            // The order matters: the merge sets currentPage, showCurrentQuestion reads it, and
            // listeners are bound last, once every view and store exists.
            mergeQuestionLists();
            showCurrentQuestion();
            bindClickListeners();
        } else {
            Log.e("question", "没有题库信息");
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        restoreViewState();
    }

    protected void reset() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Besides the framework's bundle, the state is also written into the arguments, which is
        // where restoreViewState reads it back.
        super.onSaveInstanceState(outState);
        saveViewState();
    }

    /**
     * Key for the state bundle nested inside the fragment arguments.
     */
    private static final String INTERNAL_SAVED_VIEW_STATE_TAG = "internalSavedViewState8954201239547";

    /**
     * A fresh bundle is built only while the view exists; otherwise the last bundle kept, if any,
     * is written again.
     */
    private void saveViewState() {
        if (getView() != null) {
            savedViewState = buildViewState();
        }

        if (savedViewState != null) {
            getArguments().putBundle(AnswerFragment.INTERNAL_SAVED_VIEW_STATE_TAG, savedViewState);
        }
    }

    private Bundle buildViewState() {
        Bundle bundle = new Bundle();
        saveToBundle(bundle);
        return bundle;
    }

    /**
     * Returns whether a saved bundle was found; onResume does not use the result.
     */
    private boolean restoreViewState() {
        savedViewState = getArguments().getBundle(INTERNAL_SAVED_VIEW_STATE_TAG);
        if (savedViewState != null) {
            applySavedState();
            return true;
        }
        return false;
    }

    private void applySavedState() {
        if (savedViewState != null) {
            restoreFromBundle(savedViewState);
        }
    }

    /**
     * 从Bundle中恢复状态信息
     *
     * @param savedInstanceState 状态信息
     */
    protected void restoreFromBundle(Bundle savedInstanceState) {
        // The page is always taken from the bundle, defaulting to 0 when the key is missing.
        currentPage = savedInstanceState.getInt(pageKey, 0);
        // The saved list is used only when no questions are loaded, so a list already built in
        // onCreateView is not replaced with an older copy.
        if (pageQuestions.size() == 0) {
            pageQuestions = (List<Question>) savedInstanceState.getSerializable(questionsKey);
        }

        // The saved type fills questionType only when none has been displayed yet.
        if (questionType.equals("")) {
            questionType = savedInstanceState.getString(typeKey);
        }

    }

    /**
     * 保存信息到Bundle
     *
     * @param savedInstanceState 状态信息
     */
    protected void saveToBundle(Bundle savedInstanceState) {
        savedInstanceState.putInt(pageKey, currentPage);
        // The cast works because pageQuestions is created as an ArrayList, which is Serializable.
        savedInstanceState.putSerializable(questionsKey, (Serializable) pageQuestions);
        savedInstanceState.putString(typeKey, questionType);
    }


    /**
     * Finds every view the fragment changes, once per inflated layout; the ids must exist in
     * fragment_answerque or later calls fail on null.
     */
    private void bindViews(View rootView) {
        questionText = (TextView) rootView.findViewById(R.id.text_que);
        trueAnswerText = (TextView) rootView.findViewById(R.id.true_answer);
        analysisText = (TextView) rootView.findViewById(R.id.text_analysis);
        analysisToggle = (TextView) rootView.findViewById(R.id.show_analysis);
        answerToggle = (TextView) rootView.findViewById(R.id.show_answer);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.answer);
        optionList = (ListViewForScrollView) rootView.findViewById(R.id.read);
        lastButton = (Button) rootView.findViewById(R.id.last);
        nextButton = (Button) rootView.findViewById(R.id.next);
        collectButton = (Button) rootView.findViewById(R.id.collect);
        resultImage = (ImageView) rootView.findViewById(R.id.right_or_wrong);
        shortAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.jianda);
        divideImage = (ImageView) rootView.findViewById(R.id.divide);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);

    }

    /**
     * Divider between options and the answer area, hidden for types 3 and 4 (see displayQuestion).
     */
    private ImageView divideImage;

    /**
     * Flattens the per-type lists in type order 1 to 5. updateLastFlag relies on this order. The
     * first call sets currentPage to the page passed to newInstance, or to 0 when that page is
     * past the end (with 10 questions, page 12 becomes 0); later calls (new questions received)
     * keep the current page.
     */
    private void mergeQuestionLists() {
        // The list is cleared and refilled rather than appended to, so calling this again after a
        // list grows causes no duplicates.
        pageQuestions.clear();
        if (singleQuestions != null) {
            pageQuestions.addAll(singleQuestions);
        }
        if (multiQuestions != null) {
            pageQuestions.addAll(multiQuestions);
        }
        if (blankQuestions != null) {
            pageQuestions.addAll(blankQuestions);
        }
        if (shortQuestions != null) {
            pageQuestions.addAll(shortQuestions);
        }
        if (readingQuestions != null) {
            pageQuestions.addAll(readingQuestions);
        }
        if (currentQuestion != null) {
            return;
        }
        int pageIndex = (int) getArguments().getLong(pageKey);
        if (pageIndex < pageQuestions.size()) {
            currentPage = pageIndex;
        } else {
            currentPage = 0;
        }
    }


    /**
     * Each button gets its own listener instance, but all of them dispatch on the clicked view id,
     * so behaviour is the same.
     */
    private void bindClickListeners() {
        answerToggle.setOnClickListener(new ButtonClickListener());
        analysisToggle.setOnClickListener(new ButtonClickListener());
        lastButton.setOnClickListener(new ButtonClickListener());
        nextButton.setOnClickListener(new ButtonClickListener());
        nextButton.setOnClickListener(new ButtonClickListener());
        collectButton.setOnClickListener(new ButtonClickListener());
    }


    /**
     * Does not display anything itself: it starts a server check for the question at currentPage,
     * and the reply decides when loadQuestionData shows it.
     */
    private void showCurrentQuestion() {
        if (pageQuestions != null && pageQuestions.size() != 0) {
            currentQuestion = pageQuestions.get(currentPage);
            Log.e("question-id", String.valueOf(currentQuestion.getId()));
            // The first page gets a combined request for earlier types only when its type is above
            // 1, since type 1 has nothing before it.
            if (currentPage == 0) {
                if (!currentQuestion.getType().equals("1")) {
                    // 拼接当前题型之前的所有题型,如 "1_2"
                    int index = Integer.parseInt(currentQuestion.getType());
                    // For type "4" the loop builds "_3", then "_2_3", then "_1_2_3", and the
                    // substring below turns it into "1_2_3".
                    typePath = "";
                    while (index > 1) {
                        typePath = "_" + String.valueOf(index - 1) + typePath;
                        index--;
                    }
                    // Drops the leading underscore; the type is above 1 here, so the loop has
                    // added at least one part.
                    typePath = typePath.substring(1, typePath.length());
                    requestSubjectWithType(typePath, currentQuestion);
                } else {
                    requestSubject(currentQuestion);
                }

            } else {
                requestSubject(currentQuestion);
            }
        }
    }

    /**
     * Points the question store at the current question's identifier, asks for a count
     * asynchronously and reports it as progress, then displays the current page at once without
     * waiting for the count.
     */
    private void loadQuestionData() {

        questionStore.setIdentifier(String.valueOf(pageQuestions.get(currentPage).getIdentifier()));
        questionStore.queryCount(new SizeCallback() {
            @Override
            public void onSizeChanged(long position) {
                Log.e("getnum", String.valueOf(position));
                // The count is passed on with the total page count, so a count of 7 in a
                // 20-question list is saved as 7 of 20.
                reportProgress(position, Constant.indexs);
            }
        });
        if (isAttached()) {
            displayQuestion(pageQuestions.get(currentPage));
        }
    }

    /**
     * Saves progress for the bank argument through the DAO picked by level from
     * CommonUtil.daoList; nothing is saved when the fragment is detached.
     */
    public void reportProgress(long size, int level) {
        if (isAttached()) {
            Log.e("QUESTIONDATA", getArguments().getString(questionDataKey));
            CommonUtil.daoList.get(level).saveProgress(getArguments().getString(questionDataKey), size, pageQuestions.size());
        }
    }


    /**
     * Resets the answer state and toggles, sets the last/next buttons for the page's position,
     * fills the texts, sets up the option list for the question's type, saves the page state and
     * finally parses the answer.
     */
    private void displayQuestion(Question question) {

        Log.e("pages", String.valueOf(currentPage));
        answerState = 0;

        answerToggle.setText(getActivity().getString(R.string.answer));
        analysisToggle.setText(getActivity().getString(R.string.analysis));
        answerLayout.setVisibility(View.GONE);
        analysisText.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        // Page 0 is checked first, so on page 0 only next is shown even when it is also the last
        // page; the last page shows only previous, and any other page shows both.
        if (currentPage == 0) {
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPage == pageQuestions.size() - 1) {
            nextButton.setVisibility(View.GONE);
            lastButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            lastButton.setVisibility(View.VISIBLE);
        }
        questionType = question.getType();
        // Three tabs, then the 1-based page number: page index 4 shows as "5. " followed by the
        // subject.
        questionText.setText("\t\t\t" + String.valueOf(currentPage + 1) + ". " + question.getSubject());
        trueAnswerText.setText(question.getAnswer());
        analysisText.setText(question.getAnalysis());

        // Types 1 and 2 use option lists built from A to H, types 3 and 4 use the short-answer
        // area, and type 5 lists its sub-questions; any other type leaves the previous layout in
        // place.
        switch (questionType) {
            case "1":
                typeName = "单项选择题";
                buildOptions();
                singleChoiceAdapter = new SingleSelectAdapter(getActivity(), options);
                optionList.setAdapter(singleChoiceAdapter);
                break;
            case "2":
                typeName = "多项选择题";
                buildOptions();
                multiChoiceAdapter = new MultiSelectAdapter(getActivity(), options);
                optionList.setAdapter(multiChoiceAdapter);
                break;
            case "3":
                typeName = "填空题";
                answerToggle.setVisibility(View.VISIBLE);
                analysisToggle.setVisibility(View.VISIBLE);
                optionList.setVisibility(View.GONE);
                shortAnswerLayout.setVisibility(View.VISIBLE);
                divideImage.setVisibility(View.GONE);
                break;
            case "4":
                typeName = "简答题";
                answerToggle.setVisibility(View.VISIBLE);
                analysisToggle.setVisibility(View.VISIBLE);
                optionList.setVisibility(View.GONE);
                shortAnswerLayout.setVisibility(View.VISIBLE);
                divideImage.setVisibility(View.GONE);
                break;

            case "5":
                typeName = "阅读题";
                optionList.setVisibility(View.VISIBLE);
                answerToggle.setVisibility(View.GONE);
                analysisToggle.setVisibility(View.GONE);
                shortAnswerLayout.setVisibility(View.GONE);
                // The sub-questions come from the reading store by the question's id, not from the
                // question object.
                readingSubjects = readingStore.querySubjects(question.getId());
                readingAdapter = new ReadQuestionAdapter(getActivity(), readingSubjects, question, bankKey);
                optionList.setAdapter(readingAdapter);
                break;

        }
        // Same content as buildViewState. It is written on every display so the arguments always
        // hold the page most recently shown.
        if (getView() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(pageKey, currentPage);
            bundle.putSerializable(questionsKey, (Serializable) pageQuestions);
            bundle.putString(typeKey, questionType);
            savedViewState = bundle;
        }

        if (savedViewState != null) {
            getArguments().putBundle(INTERNAL_SAVED_VIEW_STATE_TAG, savedViewState);
        }

        setTitle(typeName);
        // Header counter, 1-based: page index 2 of 20 shows as "3/20".
        showMenu().setText(currentPage + 1 + "/" + pageQuestions.size());
        // Must come last: parseAnswer also re-enables the navigation buttons that the click
        // handler disabled.
        parseAnswer(question);

    }

    /**
     * Turns the answer text into option indexes for checkAnswer. An answer "acd" gives [0, 2, 3]
     * and leaves selectedIndex at 3. Only lower-case a to h match; any other character keeps the
     * previous selectedIndex, which is appended again.
     */
    private void parseAnswer(Question question) {

        answerLetters.clear();
        answerIndexes.clear();

        answerLetters.addAll(CommonUtil.splitToChars(question.getAnswer()));

        for (String s : answerLetters) {
            switch (s) {
                case "a":
                    selectedIndex = 0;
                    break;
                case "b":
                    selectedIndex = 1;
                    break;
                case "c":
                    selectedIndex = 2;
                    break;
                case "d":
                    selectedIndex = 3;
                    break;
                case "e":
                    selectedIndex = 4;
                    break;
                case "f":
                    selectedIndex = 5;
                    break;
                case "g":
                    selectedIndex = 6;
                    break;
                case "h":
                    selectedIndex = 7;
                    break;
            }

            answerIndexes.add(selectedIndex);
        }
        // Navigation stays disabled from the click until a question is displayed here, so a second
        // tap cannot move the page while a request is pending.
        setNavigationEnabled(true);
        // The jump and then the smooth scroll both go to y = 20, bringing the new question to the
        // top of the scroll view.
        scrollView.scrollTo(0, 20);
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * Collects the non-empty options A to H in order. A list position matches its letter only
     * while no earlier option is empty: with B empty, C sits at position 1.
     */
    private void buildOptions() {
        optionList.setVisibility(View.VISIBLE);
        optionList.setFocusable(false);
        answerToggle.setVisibility(View.VISIBLE);
        analysisToggle.setVisibility(View.VISIBLE);
        shortAnswerLayout.setVisibility(View.GONE);
        options = new ArrayList<>();
        // Read from currentPage rather than taken as a parameter; displayQuestion is always given
        // that same page's question.
        optionQuestion = pageQuestions.get(currentPage);

        if (optionQuestion.getA() != null && !optionQuestion.getA().equals("")) {
            options.add(optionQuestion.getA());
        }
        if (optionQuestion.getB() != null && !optionQuestion.getB().equals("")) {
            options.add(optionQuestion.getB());
        }
        if (optionQuestion.getC() != null && !optionQuestion.getC().equals("")) {
            options.add(optionQuestion.getC());
        }
        if (optionQuestion.getD() != null && !optionQuestion.getD().equals("")) {
            options.add(optionQuestion.getD());
        }
        if (optionQuestion.getE() != null && !optionQuestion.getE().equals("")) {
            options.add(optionQuestion.getE());
        }
        if (optionQuestion.getF() != null && !optionQuestion.getF().equals("")) {
            options.add(optionQuestion.getF());
        }
        if (optionQuestion.getG() != null && !optionQuestion.getG().equals("")) {
            options.add(optionQuestion.getG());

        }
        if (optionQuestion.getH() != null && !optionQuestion.getH().equals("")) {
            options.add(optionQuestion.getH());
        }
    }


    /**
     * Besides setting clickability, each call sets the activity result to code 2 with no data.
     */
    private void setNavigationEnabled(Boolean ifClick) {
        lastButton.setClickable(ifClick);
        nextButton.setClickable(ifClick);
        getActivity().setResult(2, null);
    }


    /**
     * Asks the user to grade a fill-in or short answer themselves. The dialog cannot be cancelled,
     * so one of the two buttons must be pressed before navigation continues. Its layout is set on
     * the window after show(), once the dialog has installed its own content, so it is not
     * replaced.
     */
    private void showResultDialog() {
        resultDialog = new AlertDialog.Builder(getActivity()).create();
        resultDialog.setCancelable(false);
        resultDialog.show();
        dialogWindow = resultDialog.getWindow();
        dialogWindow.setContentView(R.layout.result_dialog);
        resultDialog.setCancelable(false);
        wrongButton = (Button) dialogWindow.findViewById(R.id.wrong);
        rightButton = (Button) dialogWindow.findViewById(R.id.right);
        wrongButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
    }


    /**
     * One handler for every button, dialog buttons included, told apart by view id.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.last:
                    // The page moves before anything is shown. For types 3 and 4 the dialog runs
                    // first; otherwise "last" displays the local question directly, while "next"
                    // goes through a server check.
                    setNavigationEnabled(false);
                    currentPage--;
                    // questionType still holds the type of the question being left, because it
                    // changes only when the next question is displayed.
                    if (questionType.equals("3") || questionType.equals("4")) {
                        navigationDirection = "last";
                        showResultDialog();
                    } else {

                        loadQuestionData();
                    }

                    break;
                case R.id.next:
                    setNavigationEnabled(false);
                    currentPage++;
                    if (questionType.equals("3") || questionType.equals("4")) {
                        navigationDirection = "next";
                        showResultDialog();
                    } else {
                        showCurrentQuestion();
                    }

                    break;
                case R.id.collect:
                    if (collectStore != null) {
                        // Adds the displayed question together with its bank key; adding it twice
                        // is handled by the store, not here.
                        collectStore.addQuestion(pageQuestions.get(currentPage), bankKey);
                        ToastUtil.showToast(getActivity(), "已收藏");
                    }

                    break;
                case R.id.wrong:
                    resultDialog.dismiss();
                    // Since currentPage has already moved, the graded question is one page away.
                    // From page 5, next moves to 6, and "wrong" stores page 5.
                    if (navigationDirection.equals("last")) {
                        errorStore.addQuestion(pageQuestions.get(currentPage + 1), bankKey);
                        loadQuestionData();
                    } else if (navigationDirection.equals("next")) {
                        errorStore.addQuestion(pageQuestions.get(currentPage - 1), bankKey);
                        showCurrentQuestion();
                    }
                    break;
                case R.id.right:
                    resultDialog.dismiss();
                    if (navigationDirection.equals("last")) {
                        loadQuestionData();
                    } else if (navigationDirection.equals("next")) {
                        showCurrentQuestion();
                    }

                    break;
                // The answer is checked before the toggle, so the result is marked the first time
                // the answer is opened, and later toggles only show or hide it.
                case R.id.show_answer:
                    checkAnswer();

                    // The toggle state is read from the label text, so the labels set here and in
                    // displayQuestion must stay the same strings.
                    if (answerToggle.getText().toString().equals(getString(R.string.answer))) {
                        answerLayout.setVisibility(View.VISIBLE);
                        answerToggle.setText(getString(R.string.close_answer));
                    } else {
                        answerLayout.setVisibility(View.GONE);
                        answerToggle.setText(getString(R.string.answer));
                    }

                    break;
                case R.id.show_analysis:
                    if (analysisToggle.getText().toString().equals(getString(R.string.analysis))) {
                        analysisText.setVisibility(View.VISIBLE);
                        analysisToggle.setText(getString(R.string.close_analysis));
                    } else {
                        analysisText.setVisibility(View.GONE);
                        analysisToggle.setText(getString(R.string.analysis));
                    }

                    break;
            }
        }
    }

    /**
     * Runs once per display and only for choice types 1 and 2. For a single choice, the correct
     * position is marked under true and any wrong checked position under false, and a mismatch
     * adds the question to the error store.
     */
    private void checkAnswer() {
        if (answerState == 0 && (pageQuestions.get(currentPage).getType().equals("1") || pageQuestions.get(currentPage).getType().equals("2"))) {
            answerState = 1;
            resultImage.setVisibility(View.VISIBLE);
            if (pageQuestions.get(currentPage).getType().equals("1")) {
                if (singleChoiceAdapter.getCheckedPosition() == selectedIndex) {
                    singleChoiceAdapter.getAnswerIndexes().put(true, answerIndexes.get(0));
                    answerBitmap = bitmapLoader.loadBitmap(R.drawable.answertrue, getActivity());
                    resultImage.setImageBitmap(answerBitmap);
                } else {
                    singleChoiceAdapter.getAnswerIndexes().put(true, answerIndexes.get(0));
                    // A checked position of -1 means nothing was chosen; then only the correct
                    // option is marked.
                    if (singleChoiceAdapter.getCheckedPosition() > -1) {
                        singleChoiceAdapter.getAnswerIndexes().put(false, singleChoiceAdapter.getCheckedPosition());
                    }
                    answerBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                    resultImage.setImageBitmap(answerBitmap);
                    errorStore.addQuestion(pageQuestions.get(currentPage), bankKey);
                }
                singleChoiceAdapter.notifyDataSetChanged();
            } else if (pageQuestions.get(currentPage).getType().equals("2")) {
                Log.e("多选", String.valueOf(pageQuestions.get(currentPage).getId()));
                // Each correct index is marked true in the adapter's answer states, so the number
                // of its keys is the number of correct options.
                for(int m:answerIndexes){
                    multiChoiceAdapter.getAnswerStates().put(m, true);
                }
                int multiSelectedTrue = 0;
                // Counts checked options and stops at the first checked option that is not
                // correct. At the key equal to size - 1 it compares the count with the number of
                // correct options. For answer "ac" with checks {0: true, 1: false, 2: true}, key 2
                // is reached with count 2, which equals 2, so the answer is right.
                for(int k:multiChoiceAdapter.getCheckedStates().keySet()) {
                    if(multiChoiceAdapter.getCheckedStates().get(k)) {
                        multiSelectedTrue++;
                        if(!multiChoiceAdapter.getAnswerStates().containsKey(k)) {
                            answerBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                            resultImage.setImageBitmap(answerBitmap);
                            errorStore.addQuestion(pageQuestions.get(currentPage), bankKey);
                            break;
                        }
                    }
                    
                    if(k== multiChoiceAdapter.getCheckedStates().size()-1) {
                        if(multiSelectedTrue==multiChoiceAdapter.getAnswerStates().size()) {
                            answerBitmap = bitmapLoader.loadBitmap(R.drawable.answertrue, getActivity());
                            resultImage.setImageBitmap(answerBitmap);
                        } else {
                            answerBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                            resultImage.setImageBitmap(answerBitmap);
                            errorStore.addQuestion(pageQuestions.get(currentPage), bankKey);
                        }
                        
                    }
                        
                }
                multiChoiceAdapter.notifyDataSetChanged();
                return;
               
            }
        }

    }

    /**
     * Resets the flag, lets updateLastFlag set it, then chooses the request. Types below 5 on the
     * last page ask for every later type, and types below 5 followed by a gap in types ask for the
     * skipped types. Everything else is a plain update check. All replies end in
     * handleSubjectResult.
     */
    private void requestSubject(final Question question) {
        isLastOfType = "0";
        Response.Listener<SubjResult> startListener = new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(SubjResult response) {
                handleSubjectResult(response, question);
            }
        };
        updateLastFlag(question);
        if (Integer.valueOf(question.getType()) < 5) {
            String lastType = "";
            if (currentPage + 1 == pageQuestions.size()) {
                // Last page, type 3: the loop adds 4, 5 and 6, giving "4_5_6".
                int nexttype = Integer.parseInt(question.getType());
                while (nexttype < 6) {
                    lastType = lastType + "_" + String.valueOf(nexttype + 1);
                    nexttype++;
                }
                lastType = lastType.substring(1, lastType.length());
                AppManager.getInstance().getDataStore().updateEmptySubject(lastType, String.valueOf(question.getId()), String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), isLastOfType, createSubjectListener(question), volleyErrorListener, errorCallback);
            } else if (Integer.valueOf(question.getType()) + 1 < Integer.valueOf(pageQuestions.get(currentPage + 1).getType())) {
                int nexttype = Integer.parseInt(question.getType());
                while (nexttype < Integer.parseInt(pageQuestions.get(currentPage + 1).getType()) - 1) {
                    lastType = lastType + "_" + String.valueOf(nexttype + 1);
                    nexttype++;
                }
                lastType = lastType.substring(1, lastType.length());
                AppManager.getInstance().getDataStore().updateEmptySubject(lastType, String.valueOf(question.getId()), String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), isLastOfType, createSubjectListener(question), volleyErrorListener, errorCallback);
            } else {
                AppManager.getInstance().getDataStore().updateSubject(String.valueOf(question.getId()), String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), isLastOfType, startListener, volleyErrorListener, errorCallback);
            }

        } else {
            AppManager.getInstance().getDataStore().updateSubject(String.valueOf(question.getId()), String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), isLastOfType, startListener, volleyErrorListener, errorCallback);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that creates the fragment. Message 1
     * follows a server error; message 2 carries a Question in obj and displays it.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isAttached()) {
                        ToastUtil.showToast(getActivity(), errorMessage);
                        // These two codes clear the shared token and send a broadcast; any other
                        // error just shows the local question for the current page.
                        if (errorCode.equals("900011") || errorCode.equals("900017")) {
                            Constant.TOKENS = "";
                            Intent intent = new Intent();
                            intent.setAction("action_demo_delete2");
                            getActivity().sendBroadcast(intent);
                        } else {
                            loadQuestionData();
                        }
                    }

                    break;

                case 2:
                    Question question = (Question) msg.obj;
                    displayQuestion(question);
                    break;
            }
        }
    };

    /**
     * Acts only on result code "200". Status "n" goes on to handleChangeResult, "u" first stores
     * the updated question, and "d" displays the local page. Any other code or status returns
     * without displaying a question.
     */
    private void handleSubjectResult(final SubjResult subjResult, final Question question) {
        if (subjResult.getResultcode().equals("200")) {
            if (subjResult.getResult().getStatus().equals("n")) {
                handleChangeResult(typePath, subjResult.getResult(), question.getType());
            } else if (subjResult.getResult().getStatus().equals("u")) {
                // Only the first entry of the update list is stored and used for replacement.
                questionStore.updateQuestion(subjResult.getResult().getUpdate().get(0), new StringCallback() {
                    @Override
                    public void onComplete() {
                        // A copy is needed because pageQuestions is cleared and refilled from it.
                        // The updated question takes the place of the one with the same
                        // identifier, here and in its type's list (which later merges read).
                        snapshot = new ArrayList<>();
                        snapshot.clear();
                        snapshot.addAll(pageQuestions);
                        pageQuestions.clear();
                        for (Question sub : snapshot) {
                            if (sub.getIdentifier() == subjResult.getResult().getUpdate().get(0).getIdentifier()) {
                                pageQuestions.add(subjResult.getResult().getUpdate().get(0));
                                for (List<Question> typeList : Arrays.asList(singleQuestions, multiQuestions, blankQuestions, shortQuestions, readingQuestions)) {
                                    Collections.replaceAll(typeList, sub, subjResult.getResult().getUpdate().get(0));
                                }
                            } else {
                                pageQuestions.add(sub);
                            }

                        }
                        handleChangeResult(typePath, subjResult.getResult(), question.getType());
                    }

                    @Override
                    public void onError(String msg) {
                        Log.e("error", msg);
                        ToastUtil.showToast(getActivity(), msg);
                    }
                });
            } else if (subjResult.getResult().getStatus().equals("d")) {
                loadQuestionData();
            }

        }
    }

    /**
     * Question whose options buildOptions last collected.
     */
    Question optionQuestion;

    /**
     * First-page request covering all earlier types. It always sends "0" as the flag, while
     * handleChangeResult later reads the isLastOfType field as the last requestSubject left it
     * ("0" on a new fragment).
     */
    private void requestSubjectWithType(String type, final Question question) {
        Response.Listener<SubjResult> listener = new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(SubjResult response) {
                handleSubjectResult(response);
            }

            // Both branches end in the same outer handler. beforetype only decides whether lists
            // are extended, the new questions stored and the pages merged again first.
            private void handleSubjectResult(final SubjResult response) {
                if (response.getResultcode().equals("200")) {
                    if (response.getResult().getBeforetype() == null) {
                        AnswerFragment.this.handleSubjectResult(response, question);
                    } else {
                        // The earlier types are appended to their lists and saved first, so the
                        // merge puts them ahead of the current question before the reply is
                        // handled.
                        addSubjects(response.getResult().getBeforetype());
                        questionStore.saveQuestions(receivedQuestions,
                                new StringCallback() {
                                    @Override
                                    public void onComplete() {
                                        mergeQuestionLists();
                                        AnswerFragment.this.handleSubjectResult(response, question);
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                    }

                }
            }
        };
        AppManager.getInstance().getDataStore().updateFirstSubject(type, String.valueOf(question.getId()), String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), "0", listener, volleyErrorListener, errorCallback);
    }

    /**
     * Same as the listener built inside requestSubject, used by its two empty-subject branches.
     */
    private Response.Listener<SubjResult> createSubjectListener(final Question question) {
        return new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(SubjResult response) {
                handleSubjectResult(response, question);
            }
        };
    }

    /**
     * The flag "1" means the current question was the last of its type. Then any new questions are
     * saved first and applyChange is told whether that happened. With "0" the current page is
     * simply displayed.
     */
    private void handleChangeResult(final String typePath, final ChangeResult changeResult, final String type) {
        if (isLastOfType.equals("1")) {
            if (changeResult.getNewsubject() == null) {
                applyChange(type, false, changeResult);
            } else {
                if (changeResult.getNewsubject() != null) {
                    questionStore.saveQuestions(changeResult.getNewsubject(), new StringCallback() {
                        @Override
                        public void onComplete() {
                            applyChange(type, true, changeResult);
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });

                } else {
                    if (changeResult.getBeforetype() == null) {

                    }
                }

            }
        } else if (isLastOfType.equals("0")) {
            loadQuestionData();
        }

    }

    /**
     * With saved false, later-type questions, if any, are appended, saved and merged before
     * display. With saved true, they are saved the same way (reading sub-questions too) before the
     * new questions join the current type's list through addTypeQuestions, which merges and
     * displays.
     */
    private void applyChange(final String type, Boolean saved, final ChangeResult changeResult) {
        if (!saved) {
            if (changeResult.getNexttype() == null) {
                loadQuestionData();
            } else {
                addSubjects(changeResult.getNexttype());
                // receivedQuestions holds only what addSubjects just received, so only those are
                // written.
                questionStore.saveQuestions(receivedQuestions,
                        new StringCallback() {
                            @Override
                            public void onComplete() {
                                mergeQuestionLists();
                                loadQuestionData();
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
            }
        } else {
            if (changeResult.getNexttype() == null) {
                addTypeQuestions(type, changeResult.getNewsubject());
            } else {
                addSubjects(changeResult.getNexttype());
                questionStore.saveQuestions(receivedQuestions,
                        new StringCallback() {
                            @Override
                            public void onComplete() {
                                // addSubjects appends in type order 1 to 5, so reading questions,
                                // if any arrived, are at the end; checking the last one detects
                                // them.
                                if (receivedQuestions.get(receivedQuestions.size() - 1).getType().equals("5")) {
                                    List<Question> readings = new ArrayList<>();
                                    for (Question question : receivedQuestions) {
                                        readings.addAll(question.getSubjs());
                                    }
                                    readingStore.saveSubjects(readings,
                                            new StringCallback() {
                                                @Override
                                                public void onComplete() {
                                                    addTypeQuestions(type, changeResult.getNewsubject());
                                                }

                                                @Override
                                                public void onError(String msg) {

                                                }
                                            });
                                } else {
                                    addTypeQuestions(type, changeResult.getNewsubject());
                                }

                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });


            }
        }
    }

    /**
     * Appends received questions to the matching per-type lists and collects just these into
     * receivedQuestions, in type order. It does not re-merge pageQuestions; callers must call
     * mergeQuestionLists.
     */
    private void addSubjects(NewSubj newSubj) {
        // Cleared first, so the list holds only this reply's questions and saving it does not
        // write earlier ones again.
        receivedQuestions.clear();
        if (newSubj.getType1() != null) {
            singleQuestions.addAll(newSubj.getType1());
            receivedQuestions.addAll(newSubj.getType1());
        }

        if (newSubj.getType2() != null) {
            multiQuestions.addAll(newSubj.getType2());
            receivedQuestions.addAll(newSubj.getType2());
        }
        if (newSubj.getType3() != null) {
            blankQuestions.addAll(newSubj.getType3());
            receivedQuestions.addAll(newSubj.getType3());
        }
        if (newSubj.getType4() != null) {
            shortQuestions.addAll(newSubj.getType4());
            receivedQuestions.addAll(newSubj.getType4());
        }
        if (newSubj.getType5() != null) {
            readingQuestions.addAll(newSubj.getType5());
            receivedQuestions.addAll(newSubj.getType5());
        }
    }

    /**
     * Adds the questions to the list for the given type, merges and displays. For type 5 the
     * sub-questions are saved to the reading store first, and the merge waits for that. Any other
     * type does nothing.
     */
    private void addTypeQuestions(String type, List<Question> questions) {
        switch (type) {
            case "1":
                singleQuestions.addAll(questions);
                mergeQuestionLists();
                loadQuestionData();
                break;
            case "2":
                multiQuestions.addAll(questions);
                mergeQuestionLists();
                loadQuestionData();
                break;
            case "3":
                blankQuestions.addAll(questions);
                mergeQuestionLists();
                loadQuestionData();
                break;
            case "4":
                shortQuestions.addAll(questions);
                mergeQuestionLists();
                loadQuestionData();
                break;
            case "5":
                readingQuestions.addAll(questions);
                List<Question> readings = new ArrayList<>();
                for (Question question : questions) {
                    readings.addAll(question.getSubjs());
                }
                readingStore.saveSubjects(readings, new StringCallback() {
                    @Override
                    public void onComplete() {
                        mergeQuestionLists();
                        loadQuestionData();
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
                break;

        }
    }

    /**
     * Works because pageQuestions is in type order: the last page of a type is the sum of the list
     * sizes up to that type, minus 1. With 10 single and 5 multiple choice questions, a type 2
     * question is last at page 14. It only sets "1"; requestSubject resets it to "0" beforehand.
     */
    private void updateLastFlag(Question question) {
        switch (question.getType()) {
            case "1":
                if (currentPage == singleQuestions.size() - 1) {
                    isLastOfType = "1";
                }
                break;
            case "2":
                if (currentPage == singleQuestions.size() + multiQuestions.size() - 1) {
                    isLastOfType = "1";
                }
                break;
            case "3":
                if (currentPage == singleQuestions.size() + multiQuestions.size() + blankQuestions.size() - 1) {
                    isLastOfType = "1";
                }
                break;
            case "4":
                if (currentPage == singleQuestions.size() + multiQuestions.size() + blankQuestions.size() + shortQuestions.size() - 1) {
                    isLastOfType = "1";
                }
                break;
            case "5":
                if (currentPage == pageQuestions.size() - 1) {
                    isLastOfType = "1";
                }
                break;
        }


    }

    /**
     * True when the fragment has an activity or is added; used as the guard before UI work and
     * progress saving.
     */
    private boolean isAttached() {
        return getActivity() != null || isAdded();
    }

    /**
     * Copy of pageQuestions taken in the update callback before the list is refilled.
     */
    List<Question> snapshot;
    /**
     * Sub-questions of the displayed reading question, as given to ReadQuestionAdapter.
     */
    private List<Question> readingSubjects;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
