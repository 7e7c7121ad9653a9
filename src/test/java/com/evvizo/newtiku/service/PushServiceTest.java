/*
 * Checks the manifest and PushService together. An intent with the action
 * "cn.jiguang.user.service.action", limited to this package, must resolve to exactly one service,
 * PushService. That service must not be exported, and binding it must return a non-null binder.
 */
package com.evvizo.newtiku.service;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /** The push SDK finds the app's service by its action and binds to it. */
    @Test
    public void thePushSdkFindsAndBindsTheService() {
        Intent action = new Intent("cn.jiguang.user.service.action").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(action, 0);
        assertEquals(1, found.size());
        assertEquals(PushService.class.getName(), found.get(0).serviceInfo.name);
        // Not exported means apps other than this one cannot start or bind it.
        assertFalse(found.get(0).serviceInfo.exported);
        assertNotNull(Robolectric.buildService(PushService.class, action).create().get().onBind(action));
    }
}
