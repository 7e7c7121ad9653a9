/*
 * Turns the reminder on for 7:30 in PreferenceStore, runs NotificationService, and checks the
 * alarm it schedules. The alarm must repeat daily and first fire within the coming day at 07:30 in
 * GMT+8. Firing the alarm's PendingIntent must post one "学习提醒" notification whose content intent
 * opens MainActivity.
 */
package com.evvizo.newtiku.service;

import static com.evvizo.newtiku.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.until.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void theDailyAlarmShowsTheReminderThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The three values are stored before the service starts, so they are in place when it
        // schedules the alarm.
        PreferenceStore.getInstance().putInt("open_alarm", 1);
        PreferenceStore.getInstance().putInt("remind_hour", 7);
        PreferenceStore.getInstance().putInt("remind_minute", 30);
        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class))
                .create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor("the alarm", () -> alarms.peekNextScheduledAlarm() != null);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // These bounds allow a trigger later today or tomorrow, but never one in the past.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // Hour and minute are read in GMT+8, so the test expects 07:30 in that zone whatever the
        // JVM's default zone is.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // send() runs what the alarm would fire; the wait then covers the notification being
        // posted.
        alarm.operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reminder", () -> shadowOf(manager).size() == 1);
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("学习提醒", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
