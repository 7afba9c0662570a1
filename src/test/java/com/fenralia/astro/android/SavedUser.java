package com.fenralia.astro.android;

import android.content.Context;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.util.FileUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A user saved in the app's files as the setup screen saves it: born 15 May 1980 14:30 in Paris,
 * both estimations, a notification for the first one at 09:00.
 */
public final class SavedUser {

    public static UserInfo save(Context context) {
        UserInfo user = new UserInfo();
        Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        birthDay.clear();
        birthDay.set(1980, Calendar.MAY, 15, 14, 30, 0);
        user.setBirthDay(birthDay);
        user.setTimezoneId("Europe/Paris");
        user.setBirthPlaceAdress("Paris");
        user.setBirthPlaceLatitude(48.85);
        user.setBirthPlaceLongitude(2.35);
        user.setEstimationIds(Arrays.asList(1, 2));
        Calendar nine = Calendar.getInstance();
        nine.set(0, 0, 0, 9, 0, 0);
        user.getEstimationIdsTimeNotification().put(1, nine);
        FileUtils.saveUserInfo(user, context);
        return FileUtils.loadUserInfo(context);
    }

    private SavedUser() {
    }
}
