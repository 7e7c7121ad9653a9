/*
 * Opens ZiXunInforActivity with a page URL in "webdata" and checks its WebView in three ways. The
 * page must be loaded by URL rather than from inline data. The WebViewClient must turn a tel: link
 * into an ACTION_VIEW intent. The "AndroidWebView" JavaScript bridge must show the text passed to
 * showInfoFromJs as a toast.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.ZiXunInforActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZiXunInforFragmentTest extends TestSupport {

    @Test
    public void aNewsPageLoadsItsUrlDialsTelLinksAndToastsFromItsScript() throws Exception {
        grantPermissions();
        String url = StandInServer.start() + "files/page/news1.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZiXunInforActivity.class).putExtra("webdata", url);
        ZiXunInforActivity news = Robolectric.buildActivity(ZiXunInforActivity.class, intent).setup().get();
        WebView web = news.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        // Null last-load data shows the page came from loadUrl and not from loadData.
        assertNull(page.getLastLoadData());

        // A true return means the WebView does not load the tel: link itself but leaves it to the
        // started intent.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent dial = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        Object bridge = page.getJavascriptInterface("AndroidWebView");
        // The bridge is fetched only as an Object, so its method is looked up by name, the way
        // page script calls it; setAccessible allows for a non-public bridge class.
        Method fromJs = bridge.getClass().getMethod("showInfoFromJs", String.class);
        fromJs.setAccessible(true);
        fromJs.invoke(bridge, "客服QQ 800012345");
        assertEquals("客服QQ 800012345", ShadowToast.getTextOfLatestToast());
    }
}
