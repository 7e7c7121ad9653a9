package com.evvizo.newtiku.activity;

import static org.junit.Assert.*;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends TestSupport {

    @Test
    public void changeTheForgottenPasswordWithTheSmsCode() {
        grantPermissions();
        // Set to "1" beforehand, so the later assertion of "0" shows that the change reset it.
        PreferenceStore.getInstance().putString("login_id", "1");
        ActivityController<ChangePwdActivity> controller = Robolectric.buildActivity(ChangePwdActivity.class).setup();
        ChangePwdActivity activity = controller.get();
        type(activity, R.id.phone, PHONE);
        click(activity, R.id.code);
        // After this toast the server has issued a code, which smsCode can then read back.
        waitForToast(activity.getString(R.string.code_send));
        type(activity, R.id.veriCode, StandInServer.smsCode(PHONE));
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.rePassword, "newpass1");
        click(activity, R.id.change);
        waitForToast(activity.getString(R.string.change_suc));
        assertEquals("0", PreferenceStore.getInstance().getString("login_id"));
        // Destroyed before logging in, so no timer from this screen runs into the next one.
        controller.destroy(); // ends the code button's countdown timer

        // Succeeds only if the login screen opens MainActivity, which proves the server kept the
        // new password.
        logInThroughApp("newpass1");
    }

    @Test
    public void answersAfterTheScreenIsClosedAreDropped() {
        grantPermissions();
        ActivityController<ChangePwdActivity> controller = Robolectric.buildActivity(ChangePwdActivity.class).setup();
        ChangePwdActivity activity = controller.get();
        // A one-element array, so the listener lambda can increment it.
        int[] answered = new int[1];
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered[0]++);
        type(activity, R.id.phone, PHONE);
        type(activity, R.id.veriCode, "000000");
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.rePassword, "newpass1");
        // Clicked without idle in between, so both requests are queued before destroy runs.
        activity.findViewById(R.id.code).performClick();
        activity.findViewById(R.id.change).performClick();
        controller.destroy();
        // The count is 2: one answer for the code request and one for the change request.
        waitFor("the code and change answers", () -> answered[0] == 2);
    }
}
