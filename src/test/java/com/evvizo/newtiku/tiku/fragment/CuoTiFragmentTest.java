/*
 * Checks the error book and the favourites opened from the tab. Picking B on jjf_ex1's first
 * question is graded wrong and puts that question in the error book. There it opens in
 * TopAnswerActivity, where A is graded right. The reading question collected on page 3 opens from
 * favourites with its sub-questions. A long press followed by the dialog's negative button deletes
 * an entry, and the book reopens empty with tv_nodata shown.
 */
package com.evvizo.newtiku.tiku.fragment;

import static com.evvizo.newtiku.tiku.fragment.TikuSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.tiku.activity.AnswerNextActivity;
import com.evvizo.newtiku.tiku.activity.TopAnswerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CuoTiFragmentTest extends TestSupport {

    /**
     * Set by answerWrongly and used by book, so answerWrongly must run first in each test.
     */
    private MainActivity tab;

    /** Logs in, opens jjf_ex1 from the tab and answers its single choice question wrongly. */
    private Activity answerWrongly() {
        tab = openTab();
        Activity bank = openBank(tab, "经济法基础", "第一章 总论 练习").get(1).get();
        waitForPage(bank, "1/3");
        // Option index 1 is B; a wrong mark here is what puts the question into the error book.
        assertEquals(R.drawable.answerwrong, answer(bank, 1));
        return bank;
    }

    /**
     * entry is the id of the tab view (tv_record or tv_collect) that opens the matching
     * CreateFragmentActivity list.
     */
    private CreateFragmentActivity book(int entry) {
        click(tab, entry);
        return next(CreateFragmentActivity.class);
    }

    @Test
    public void aWrongAnswerLandsInTheErrorBookAndTheBooksOpenQuestionsAndReadingSubQuestions() {
        Activity bank = answerWrongly();
        click(bank, R.id.next);
        waitForPage(bank, "2/3");
        click(bank, R.id.next);
        waitForPage(bank, "3/3");
        // Question 3 is collected; it is the reading question found later in favourites as
        // "1.阅读题".
        click(bank, R.id.collect);

        CreateFragmentActivity errors = book(R.id.tv_record);
        assertTrue(screen(errors), screen(errors).contains("1.单选题"));
        tapRow(errors, R.id.item, "下列法律渊源中");
        TopAnswerActivity review = next(TopAnswerActivity.class);
        assertTrue(screen(review), screen(review).contains("1. 下列法律渊源中，效力等级最高的是（ ）。"));
        assertEquals(R.drawable.answertrue, answer(review, 0));

        CreateFragmentActivity favourites = book(R.id.tv_collect);
        tapRow(favourites, R.id.item, "1.阅读题");
        TopAnswerActivity reading = next(TopAnswerActivity.class);
        tapRow(reading, R.id.read, "张某的民事行为能力状态是");
        AnswerNextActivity sub = next(AnswerNextActivity.class);
        assertTrue(screen(sub), screen(sub).contains("单项选择题"));
        assertEquals(R.drawable.answerwrong, answer(sub, 1));
    }

    @Test
    public void aLongPressDeletesAQuestionFromTheBook() {
        answerWrongly();
        CreateFragmentActivity errors = book(R.id.tv_record);
        row(errors, R.id.item, "1.单选题").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen(errors), screen(errors).contains("1.单选题"));

        // Opening the book again shows tv_nodata, proving the deletion was stored and not only
        // taken off the shown list.
        CreateFragmentActivity again = book(R.id.tv_record);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_nodata).getVisibility());
    }
}
