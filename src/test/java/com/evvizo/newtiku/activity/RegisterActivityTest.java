/*
 * Exercises RegisterActivity: asking for an SMS code, registering with that code or a wrong one,
 * and requests whose answers arrive after the screen is gone. requestCode reads the issued code
 * back from StandInServer.smsCode, so register can send the real value. close destroys each test's
 * controller.
 */
package com.evvizo.newtiku.activity;

import static org.junit.Assert.*;

import android.widget.Button;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends TestSupport {

    private static final String NEW_PHONE = "13700137000";
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;

    @Before
    public void open() {
        grantPermissions();
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Destroying the controller here keeps a running countdown from carrying over into the
        // next test.
        controller.destroy(); // ends the code button's countdown timer
    }

    private String requestCode() {
        type(activity, R.id.phone, NEW_PHONE);
        click(activity, R.id.getCode);
        waitForToast(activity.getString(R.string.code_send));
        return StandInServer.smsCode(NEW_PHONE);
    }

    private void register(String code) {
        type(activity, R.id.veriCode, code);
        type(activity, R.id.password, "pass99");
        type(activity, R.id.rePassword, "pass99");
        click(activity, R.id.register);
    }

    @Test
    public void registerWithTheSmsCode() {
        String code = requestCode();
        Button getCode = activity.findViewById(R.id.getCode);
        // Once the code is sent, the button text becomes digits only. The button also stops being
        // clickable while that lasts.
        waitFor("the countdown", () -> getCode.getText().toString().matches("\\d+"));
        assertFalse(getCode.isClickable());
        register(code);
        waitForToast(activity.getString(R.string.register_suc));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        String code = requestCode();
        // Picks whichever of "000000" and "111111" differs from the issued code, so the code sent
        // is always wrong.
        register(code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void answersAfterTheScreenIsClosedAreDropped() {
        // A second controller, separate from the one open() built, so it can be destroyed mid-test
        // while close() still destroys the first.
        ActivityController<RegisterActivity> closed = Robolectric.buildActivity(RegisterActivity.class).setup();
        int[] answered = new int[1];
        // Counts every finished request in the app's Volley queue, including those whose answers
        // reach the destroyed activity.
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered[0]++);
        type(closed.get(), R.id.phone, NEW_PHONE);
        type(closed.get(), R.id.veriCode, "000000");
        type(closed.get(), R.id.password, "pass99");
        type(closed.get(), R.id.rePassword, "pass99");
        closed.get().findViewById(R.id.getCode).performClick();
        closed.get().findViewById(R.id.register).performClick();
        closed.destroy();
        // Per the wait label, three requests must finish after destroy: the code, an address and
        // the register request.
        waitFor("the code, address and register answers", () -> answered[0] == 3);
    }
}
