/*
 * Robolectric tests of the question-bank tab on the main screen, each driven by the step helpers
 * imported from TikuSteps and TestSupport. The first test goes two levels down the subject tree
 * and back, opens a practice bank, and then opens the record screen. The second, with the network
 * off, checks that the loading overlay is hidden when the tree fails to load. The third checks
 * that after a login-elsewhere server message, an offline retry still shows the HTTP error toast.
 */
package com.evvizo.newtiku.tiku.fragment;

import static com.evvizo.newtiku.tiku.fragment.TikuSteps.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.tiku.activity.AnswerActivity;
import com.evvizo.newtiku.tiku.activity.DirectorySeActivity;
import com.evvizo.newtiku.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XiTiFragmentTest extends TestSupport {

    @Test
    public void theTabListsSubjectsOpensSubDirectoriesAndBanksAndTheBooks() {
        MainActivity tab = openTab();
        assertTrue(screen(tab), screen(tab).contains("经济法基础"));
        // Both the subject name and the 0/0 text must be on the tab's screen before any row is
        // tapped.
        assertTrue(screen(tab), screen(tab).contains("0/0"));

        tapRow(tab, R.id.first_directory, "初级会计实务");
        ActivityController<DirectorySeActivity> chapters = open(DirectorySeActivity.class);
        assertTrue(screen(chapters.get()), screen(chapters.get()).contains("第一章 会计概述"));
        tapRow(chapters.get(), R.id.second_directory, "第一章 会计概述");
        ActivityController<DirectorySeActivity> sections = open(DirectorySeActivity.class);
        assertTrue(screen(sections.get()).contains("第二节 会计基本假设"));
        // Constant.indexs is static state shared across screens. It reads 2 with two directory
        // levels open and 0 once both are closed.
        assertEquals(2, Constant.indexs);
        // The screens close innermost first: each back step names the screen underneath and the
        // controller being closed.
        back(chapters.get(), sections);
        back(tab, chapters);
        assertEquals(0, Constant.indexs);

        tapRow(tab, R.id.first_directory, "经济法基础");
        ActivityController<DirectorySeActivity> law = open(DirectorySeActivity.class);
        tapRow(law.get(), R.id.second_directory, "第一章 总论 练习");
        // A practice row at the second level opens AnswerActivity, not a third directory level.
        open(AnswerActivity.class);

        click(tab, R.id.tv_record);
        CreateFragmentActivity book = next(CreateFragmentActivity.class);
        assertTrue(screen(book), screen(book).contains(tab.getString(R.string.record)));
    }

    @Test
    public void theTreeFailingToLoadTakesAwayTheLoadingOverlay() {
        // The test starts with no stored database and then logs in through the app's own screens.
        forgetDatabase();
        MainActivity main = logInThroughApp(PASSWORD);
        ViewGroup content = main.findViewById(android.R.id.content);
        offline(() -> {
            tab(main, 1);
            // The loop takes the first LoadingView among the content root's direct children and
            // waits until it is GONE. While no LoadingView is attached, the condition stays false
            // and the wait goes on.
            waitFor("the overlay to go", () -> {
                for (int i = 0; i < content.getChildCount(); i++) {
                    if (content.getChildAt(i) instanceof LoadingView) {
                        return content.getChildAt(i).getVisibility() == View.GONE;
                    }
                }
                return false;
            });
        });
    }

    @Test
    public void aNetworkErrorAfterAServerErrorIsShown() throws Exception {
        MainActivity tab = openTab();
        // After this, the bank row's next request gets the login-elsewhere answer that the toast
        // below shows.
        logInOnAnotherPhone();
        tapRow(tab, R.id.first_directory, "经济法基础");
        DirectorySeActivity law = next(DirectorySeActivity.class);
        tapRow(law, R.id.second_directory, "第一章 总论 练习");
        waitForToast("账号在别处登录，请重新登录");
        // The same row is tapped again with the network off. The toast must now be the generic
        // HTTP error string, so the earlier server error does not hide a later network failure.
        offline(() -> {
            tapRow(law, R.id.second_directory, "第一章 总论 练习");
            waitForToast(law.getString(R.string.http_error));
        });
    }
}
