/*
 * Drives the question-bank screens through TikuSteps against server data. Practising a bank grades
 * the picked options, lets a fill-in question be self-graded, saves progress as "n/total" on its
 * directory row, and marks a wrong pick in the favourites review. Other tests check that a
 * multiple choice needs every right option, that rebuilding the view does not duplicate questions,
 * and that questions StandInServer.putQuestion adds or changes while a bank is open are merged in.
 * Earlier types go first, updates replace the stored question, new ones are appended, and a
 * reading question arrives with its sub-questions.
 */
package com.evvizo.newtiku.tiku.fragment;

import static com.evvizo.newtiku.tiku.fragment.TikuSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.tiku.activity.AnswerActivity;
import com.evvizo.newtiku.tiku.activity.AnswerNextActivity;
import com.evvizo.newtiku.tiku.activity.TopAnswerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerFragmentTest extends TestSupport {

    @Test
    public void practisingABankGradesSelfGradesShowsProgressOnItsRowAndMarksAWrongPickOfAInTheFavourites() {
        MainActivity tab = openTab();
        // Three directory rows lead to the bank, so screens 0 to 2 are directory screens and index
        // 3 is the bank.
        List<ActivityController<? extends Activity>> screens = openBank(tab, "初级会计实务", "第一章 会计概述", "第一节 会计概念与职能", "章节练习（一）");
        Activity bank = screens.get(3).get();
        waitForPage(bank, "1/9");
        assertTrue(screen(bank), screen(bank).contains("单项选择题"));
        // Option 0 (A) is the right answer to question 1.
        assertEquals(R.drawable.answertrue, answer(bank, 0));
        // Row 0's view is reused for option 1, and its mark must be hidden, so a recycled row does
        // not carry the earlier option's mark.
        assertEquals(View.GONE, markWhenRebound(bank, 0, 1));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.answer).getVisibility());
        click(bank, R.id.show_analysis);
        assertTrue(screen(bank).contains("会计的基本职能是会计核算和会计监督。"));
        click(bank, R.id.collect);
        waitForToast("已收藏");
        click(bank, R.id.next);
        waitForPage(bank, "2/9");
        click(bank, R.id.collect); // its answer is B
        for (int page = 3; page <= 6; page++) {
            click(bank, R.id.next);
            waitForPage(bank, page + "/9");
        }
        // Page 6 is the first fill-in question.
        assertTrue(screen(bank), screen(bank).contains("填空题"));
        click(bank, R.id.next);
        // Leaving the fill-in question opens a self-grading dialog, and choosing "right" lets the
        // bank go on to 7/9.
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.right).performClick();
        waitForPage(bank, "7/9");

        // Backing out hands the bank's result to the directory screen, whose row must then show
        // the progress 7/9.
        back(screens.get(2).get(), screens.get(3));
        assertTrue(texts(row(screens.get(2).get(), R.id.second_directory, "章节练习（一）")).contains("7/9"));

        click(tab, R.id.tv_collect);
        tapRow(next(CreateFragmentActivity.class), R.id.item, "属于会计基本假设");
        TopAnswerActivity review = next(TopAnswerActivity.class);
        // The review grades a pick of A as wrong because question 2's answer is B, and row A then
        // shows the false_answer image.
        assertEquals(R.drawable.answerwrong, answer(review, 0));
        ImageView markA = ((AdapterView<?>) review.findViewById(R.id.read)).getChildAt(0).findViewById(R.id.image);
        assertEquals(View.VISIBLE, markA.getVisibility());
        assertEquals(R.drawable.false_answer, shadowOf(markA.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMultipleChoiceAnswerIsRightOnlyWhenComplete() {
        MainActivity tab = openTab();
        // This path has one directory level, so index 1 is the bank.
        Activity bank = openBank(tab, "经济法基础", "第一章 总论 练习").get(1).get();
        waitForPage(bank, "1/3");
        click(bank, R.id.next);
        waitForPage(bank, "2/3");
        // On question 2, picking only A and B is graded wrong. Row 0 reused for option 3 must then
        // hide its mark.
        assertEquals(R.drawable.answerwrong, answer(bank, 0, 1));
        assertEquals(View.GONE, markWhenRebound(bank, 0, 3));
        click(bank, R.id.last);
        waitForPage(bank, "1/3");
        // Going to question 1 and back gives question 2 a fresh attempt, and A, B and C together
        // are graded right.
        click(bank, R.id.next);
        waitForPage(bank, "2/3");
        assertEquals(R.drawable.answertrue, answer(bank, 0, 1, 2));
    }

    @Test
    public void aViewMadeAgainShowsEachQuestionOnce() {
        MainActivity tab = openTab();
        FragmentActivity bank = (FragmentActivity) openBank(tab, "经济法基础", "第一章 总论 练习").get(1).get();
        waitForPage(bank, "1/3");
        Fragment answers = bank.getSupportFragmentManager().getFragments().get(0);
        // Detaching and attaching rebuilds the fragment's view. The page must still read 1/3, so
        // the questions are not added twice (which would read 1/6).
        bank.getSupportFragmentManager().beginTransaction().detach(answers).commitNow();
        bank.getSupportFragmentManager().beginTransaction().attach(answers).commitNow();
        waitForPage(bank, "1/3");
    }

    @Test
    public void questionsOfEarlierTypesTheSyncBringsComeFirst() {
        // Before the bank opens, the server holds one type "2" question, so the bank shows 1/1.
        StandInServer.putQuestion("kj_ex3", "{\"id\":\"7001\",\"identifier\":920001,\"type\":\"2\",\"subject\":\"多选题\","
                + "\"a\":\"甲\",\"b\":\"乙\",\"answer\":\"ab\",\"analysis\":\"\"}");
        MainActivity tab = openTab();
        List<ActivityController<? extends Activity>> screens = openBank(tab, "初级会计实务", "第一章 会计概述", "第二节 会计基本假设", "章节练习（三）");
        waitForPage(screens.get(3).get(), "1/1");
        // A type "1" question is added after the bank was opened, then the bank is reopened
        // through its row to sync it.
        StandInServer.putQuestion("kj_ex3", "{\"id\":\"7002\",\"identifier\":920002,\"type\":\"1\",\"subject\":\"新增单选题\","
                + "\"a\":\"甲\",\"b\":\"乙\",\"answer\":\"a\",\"analysis\":\"\"}");
        back(screens.get(2).get(), screens.get(3));
        tapRow(screens.get(2).get(), R.id.second_directory, "章节练习（三）");
        Activity again = open(AnswerActivity.class).get();
        waitForPage(again, "1/2");
        // The later type "1" question is numbered 1 ahead of the stored type "2" one.
        assertTrue(screen(again), screen(again).contains("1. 新增单选题"));
    }

    @Test
    public void anUpdatedQuestionReplacesTheStoredOneAndNewOnesAreAppended() {
        MainActivity tab = openTab();
        List<ActivityController<? extends Activity>> screens = openBank(tab, "经济法基础", "第一章 总论 练习");
        Activity bank = screens.get(1).get();
        waitForPage(bank, "1/3");
        // Question 6002 is updated and 6004 added while the bank sits at 1/3.
        StandInServer.putQuestion("jjf_ex1", "{\"id\":\"6002\",\"identifier\":910002,\"type\":\"2\",\"subject\":\"新版多选题\","
                + "\"a\":\"甲\",\"b\":\"乙\",\"answer\":\"ab\",\"analysis\":\"新版解析\"}");
        StandInServer.putQuestion("jjf_ex1", "{\"id\":\"6004\",\"identifier\":910004,\"type\":\"2\",\"subject\":\"新增多选题\","
                + "\"a\":\"甲\",\"b\":\"乙\",\"answer\":\"a\",\"analysis\":\"\"}");
        click(bank, R.id.next);
        waitForPage(bank, "2/4");
        // The total becomes 3 + 1 = 4 and page 2 shows the new text, so the update replaced the
        // stored question instead of adding one.
        assertTrue(screen(bank), screen(bank).contains("2. 新版多选题"));

        back(screens.get(0).get(), screens.get(1));
        // The row keeps the progress 2 together with the new total 4.
        assertTrue(texts(row(screens.get(0).get(), R.id.second_directory, "第一章 总论 练习")).contains("2/4"));
        tapRow(screens.get(0).get(), R.id.second_directory, "第一章 总论 练习");
        Activity again = open(AnswerActivity.class).get();
        waitForPage(again, "3/4");
        assertTrue(screen(again), screen(again).contains("3. 新增多选题"));
        click(again, R.id.last);
        waitForPage(again, "2/4");
        assertTrue(screen(again), screen(again).contains("2. 新版多选题"));
    }

    @Test
    public void aReadingQuestionTheSyncBringsIsAddedWithItsSubQuestions() {
        MainActivity tab = openTab();
        Activity bank = openBank(tab, "经济法基础", "第一章 总论 练习").get(1).get();
        waitForPage(bank, "1/3");
        click(bank, R.id.next);
        waitForPage(bank, "2/3");
        // A type "5" reading question with a "subjs" array holding one type "1" sub-question.
        StandInServer.putQuestion("jjf_ex1", "{\"id\":\"6004\",\"identifier\":910004,\"type\":\"5\",\"subject\":\"新增阅读题\","
                + "\"answer\":\"见各小题\",\"analysis\":\"\",\"subjs\":[{\"id\":\"60041\",\"identifier\":910041,"
                + "\"type\":\"1\",\"subject\":\"新增小题\",\"a\":\"甲\",\"b\":\"乙\",\"answer\":\"b\",\"analysis\":\"\"}]}");
        click(bank, R.id.next);
        waitForPage(bank, "3/4");
        click(bank, R.id.next);
        waitForPage(bank, "4/4");
        assertTrue(screen(bank), screen(bank).contains("新增阅读题"));
        tapRow(bank, R.id.read, "新增小题");
        // Option B (index 1) is right in the sub-question screen, matching its answer "b".
        assertEquals(R.drawable.answertrue, answer(next(AnswerNextActivity.class), 1));
    }

    /** The visibility of the answer mark in the row view of option from, once its list binds it to option to. */
    private static int markWhenRebound(Activity screen, int from, int to) {
        AdapterView<?> list = screen.findViewById(R.id.read);
        return list.getAdapter().getView(to, list.getChildAt(from), list).findViewById(R.id.image).getVisibility();
    }
}
