package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
    public void theAboutPageLoadsFromTheServerAndItsTelLinkAsksToCallThenDials() {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE); // not asked yet
        MainActivity my = mainTab(4);
        click(my, R.id.about);
        CreateFragmentActivity about = next(CreateFragmentActivity.class);
        WebView web = about.findViewById(R.id.webview);
        assertEquals(StandInServer.start() + "files/page/about.html", ApiClient.ABOUT_URL);
        assertEquals(ApiClient.ABOUT_URL, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        grantPermissions();
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
