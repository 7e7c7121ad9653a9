/*
 * Drives the feedback screen end to end: each test builds a fresh AdviceActivity, fills in the
 * advice, phone and email fields, and taps submit. It then reads the latest toast, so the email
 * given is the only input that differs between the accepted case and the refused one.
 */
package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static org.junit.Assert.*;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.AdviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdviceFragmentTest {

    private static String submit(String email) {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        type(advice, R.id.advice, "希望增加错题导出功能");
        type(advice, R.id.phone, PHONE);
        type(advice, R.id.email, email);
        click(advice, R.id.submit);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filledInFeedbackIsAcknowledged() {
        assertEquals("提交成功，感谢您的反馈", submit("user@example.com"));
    }

    @Test
    public void anInvalidEmailIsRefused() {
        // An address with nothing after the @ must be refused with the email prompt instead of the
        // success toast.
        assertEquals("请输入正确的邮箱", submit("user@"));
    }
}
