/*
 * Drives LoginActivity through its phone, password and login views and checks each outcome: a
 * saved account and the main screen on success, toasts on bad fields, the server's message on a
 * wrong password or an account with no category, and the register and reset links. Each test
 * starts from a fresh activity after grantPermissions.
 */
package com.evvizo.newtiku.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {

    private LoginActivity activity;

    @Before
    public void open() {
        grantPermissions();
        // setup() runs create, start and resume, so the views exist before login types into them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String password) {
        type(activity, R.id.phone, phone);
        type(activity, R.id.password, password);
        click(activity, R.id.login);
    }

    @Test
    public void loginStoresTheAccountAndOpensTheMainScreen() {
        login(PHONE, PASSWORD);
        next(MainActivity.class);
        PreferenceStore prefs = PreferenceStore.getInstance();
        // After a good login, login_id holds "1" and the user object is saved under "userinfos".
        // The token and category code are kept in process-wide statics.
        assertEquals("1", prefs.getString("login_id"));
        UserInfo user = (UserInfo) prefs.readObject(activity, "userinfos");
        assertEquals(PHONE, user.getUsername());
        assertEquals(user.getToken(), Constant.TOKENS);
        assertFalse(Constant.TOKENS.isEmpty());
        assertEquals("abc", NewVideo.categoryCode);
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // The cases follow the order of the field checks: an empty phone, then the malformed
        // "12345", then an empty password. Each one expects its own string resource as the toast.
        login("", PASSWORD);
        waitForToast(activity.getString(R.string.no_phone));
        login("12345", PASSWORD);
        waitForToast(activity.getString(R.string.right_phone));
        login(PHONE, "");
        waitForToast(activity.getString(R.string.no_password));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        login(PHONE, "wrong");
        waitForToast("用户名或密码错误");
        // No activity was started, so a refused login leaves the user on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAccountWithoutCategoryStaysOnLoginAndCanTryAgain() {
        login(NO_CATEGORY_PHONE, PASSWORD);
        waitForToast("暂无分类,请联系客服");
        // The button must be clickable again after the refusal, and the retry with PHONE then
        // reaches MainActivity.
        assertTrue(activity.findViewById(R.id.login).isClickable());
        login(PHONE, PASSWORD);
        next(MainActivity.class);
    }

    @Test
    public void linksOpenRegisterAndPasswordScreens() {
        click(activity, R.id.register);
        next(RegisterActivity.class);
        click(activity, R.id.forget_password);
        next(ChangePwdActivity.class);
    }
}
