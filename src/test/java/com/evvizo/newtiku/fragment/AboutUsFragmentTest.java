/*
 * Opens the about page from tab 4 and checks that its WebView loads ApiClient.ABOUT_URL from the
 * StandInServer base address. A tel: link must ask for CALL_PHONE and then start a VIEW intent for
 * the number. After a later refusal with a rationale due, a dialog appears whose OK asks again.
 * allow plays the system's permission screen by sending its result back to the activity.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest extends TestSupport {

    @Test
    public void theAboutPageLoadsFromTheServerAndItsTelLinkAsksToCallThenDialsAlsoAfterARefusal() {
        logIn();
        // Denying first means the first tel: tap must ask for the permission instead of dialing at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE); // not asked yet
        MainActivity my = mainTab(4);
        click(my, R.id.about);
        CreateFragmentActivity about = next(CreateFragmentActivity.class);
        WebView web = about.findViewById(R.id.webview);
        assertEquals(StandInServer.start() + "files/page/about.html", ApiClient.ABOUT_URL);
        assertEquals(ApiClient.ABOUT_URL, shadowOf(web).getLastLoadedUrl());

        // true means the page's client handles tel: itself rather than letting the WebView load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        allow(about);
        Intent dial = shadowOf(about).getNextStartedActivity();
        // The dial uses ACTION_VIEW with the tel: data, not ACTION_CALL.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // refused once: the app explains, and on OK asks again; the answer reaches the fragment
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // With a rationale due, the next tap must show the explanation dialog instead of asking at
        // once.
        shadowOf(about.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
        ((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        allow(about);
        assertEquals("tel:4008001234", shadowOf(about).getNextStartedActivity().getDataString());
    }

    /** The user allows the call on the system's permission screen; its answer comes back as the system sends it. */
    private static void allow(Activity activity) {
        // The first idle lets the request post the permission screen, which Robolectric records as
        // a started activity.
        idle();
        grantPermissions();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED});
        // Answers that recorded permission screen with the same extras the system's result
        // carries, granting CALL_PHONE.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
        // The final idle lets the granted result reach the fragment and start the dial before the
        // caller checks for it.
        idle();
    }
}
