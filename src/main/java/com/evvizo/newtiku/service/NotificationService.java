/*
 * Schedules a daily wake-up alarm that broadcasts to StartRecivier at the reminder time stored in
 * preferences, but only when the stored open_alarm value is 1. The first trigger is the next
 * occurrence of that hour and minute in GMT+8, and after that it repeats every day.
 */
package com.evvizo.newtiku.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.recevier.StartRecivier;
import com.evvizo.newtiku.until.PreferenceStore;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationService extends IntentService {

    private PreferenceStore preferences;
    private int remindHour;
    private int remindMinute;
    private int alarmOpen;
    private Calendar calendar;

    public NotificationService(String name) {
        super(name);
    }

    public NotificationService() {
        super("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("service", "NotificationService_destroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The reminder time defaults to 20:00 when nothing is stored.
        preferences = PreferenceStore.getInstance();
        remindHour = preferences.getInt("remind_hour", 20);
        remindMinute = preferences.getInt("remind_minute", 0);
        alarmOpen = preferences.getInt("open_alarm");
        if (alarmOpen == 1) {
            Constant.isOpend = 1;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            long times = System.currentTimeMillis();
            Log.e("times", String.valueOf(times));
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The fields set below are read in GMT+8, whatever the device's own zone is.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            calendar.set(Calendar.HOUR_OF_DAY, remindHour);
            calendar.set(Calendar.MINUTE, remindMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // If today's slot has already passed, move to tomorrow: at 21:30 with a 20:00
            // reminder, the first alarm is tomorrow at 20:00.
            if (times > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            Intent intents = new Intent(NotificationService.this, StartRecivier.class);
            intents.setAction("recivier.startRecivier");
            intents.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Request code 0 and the fixed action give an equal PendingIntent on every run, so
            // setRepeating replaces the previous alarm instead of adding another.
            PendingIntent sender = PendingIntent.getBroadcast(NotificationService.this, 0, intents, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        }
    }
}
