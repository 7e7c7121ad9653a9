/*
 * Checks two dialog fragments against a Caller fragment set as their target. WCodeDialogFragment
 * takes a typed code, stores it in Constant.code, derives Constant.safe from it and Constant.date,
 * and reports OK through the target's onActivityResult. CodeDialogFragment then shows that code
 * and the user from Constant.USERNAME, and cancelling it reports cancel. The Constant fields are
 * static, so the first dialog's results are what the second one reads.
 */
package com.evvizo.newtiku.fragment;

import static com.evvizo.newtiku.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WCodeDialogFragmentTest {

    /** A caller of the dialogs: keeps the choice they return. */
    public static class Caller extends Fragment {
        /**
         * Holds the "CodeDialog.RESULT" extra of the last result, or 0 when the extra is absent.
         * The tests compare it with android.R.string ids.
         */
        int choice;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Expects a non-null data intent, since getIntExtra is called on it without a check.
            choice = data.getIntExtra("CodeDialog.RESULT", 0);
        }
    }

    private static AlertDialog show(DialogFragment dialog, Caller caller) {
        // Caller ignores the request code; setting it as the target is what lets the dialog
        // deliver its result back to it.
        dialog.setTargetFragment(caller, 3);
        dialog.show(caller.getFragmentManager(), "code");
        return (AlertDialog) waitForDialog();
    }

    @Test
    public void theEnteredCodeIsStoredSignedAndConfirmed() throws Exception {
        // USERNAME is static and is read by the confirm dialog for its "激活用户:" line.
        Constant.USERNAME = PHONE;
        FragmentManager manager = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Caller caller = new Caller();
        // commitNow attaches Caller at once, so it has a FragmentManager before show uses it.
        manager.beginTransaction().add(caller, "caller").commitNow();

        AlertDialog enter = show(new WCodeDialogFragment(), caller);
        ((EditText) enter.findViewById(R.id.et_code)).setText("KJ2024-8816");
        enter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.R.string.ok, caller.choice);
        assertEquals("KJ2024-8816", Constant.code);
        // Constant.safe must be the lowercase MD5 hex of the decimal text of 23 + 2 ×
        // Constant.date followed by the code. For example, a date of 5 would hash "33KJ2024-8816".
        // The %032x format keeps the leading zeros that BigInteger would drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ((23 + 2 * Long.parseLong(Constant.date)) + "KJ2024-8816").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), Constant.safe);

        AlertDialog confirm = show(new CodeDialogFragment(), caller);
        assertEquals("KJ2024-8816", ((TextView) confirm.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("激活用户:" + PHONE, ((TextView) confirm.findViewById(R.id.tv_user)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(android.R.string.cancel, caller.choice);
    }
}
