/*
 * On each broadcast it receives, loads the saved user profile and reschedules the daily alarms
 * from its per-id times; with no saved profile nothing is scheduled.
 */
package com.fenralia.astro.android.service.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.util.FileUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        UserInfo userInfo = FileUtils.loadUserInfo(context);
        if (userInfo != null) {

            DayStatusAlarmReceiver dayStatusAlarmReceiver = new DayStatusAlarmReceiver();
            // A fresh receiver instance is enough, since setUpAlarms keeps no state.
            dayStatusAlarmReceiver.setUpAlarms(context, userInfo.getEstimationIdsTimeNotification());
        }
    }

}
